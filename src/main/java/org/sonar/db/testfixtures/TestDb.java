package org.sonar.db.testfixtures;

import org.sonar.db.Database;

/**
 * Provide a database for DB tests. It must be started before all tests
 * ({@link #start()}) and shut down after all tests ({@link #stop()}). Each database implementation
 * brings its own behaviors like wiping and truncating data.
 */
public interface TestDb {

  void start();

  /**
   * Shared implementations may keep the database running after stop().
   */
  void stop();

  Database getDatabase();

  /**
   * Removes the data of the database tables.
   */
  void truncateTables();
}
