package org.sonar.db;

import java.sql.Connection;

/** Stands in for the larger program's module org.sonar.db: a session that may write. */
public class DbSession extends ReaderDbSession {

  DbSession(Connection connection) {
    super(connection);
  }
}
