/*
 * Hands out a connection, and its close throws no checked exception.
 */
package org.sonar.db.testfixtures;

import java.sql.Connection;
import java.sql.SQLException;

public interface ConnectionSupplier extends AutoCloseable {

  Connection get() throws SQLException;

  @Override
  void close();
}
