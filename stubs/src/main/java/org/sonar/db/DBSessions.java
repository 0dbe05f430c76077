package org.sonar.db;

/** Stands in for the larger program's module org.sonar.db: opens sessions. */
public interface DBSessions {

  DbSession openSession(boolean batch);

  ReaderDbSession openReadOnlySession();

  void enableCaching();

  void disableCaching();
}
