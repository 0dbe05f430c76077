package org.sonar.db;

import java.sql.Connection;
import java.sql.SQLException;

/** Stands in for the larger program's module org.sonar.db: a session on one connection, closed with it. */
public class ReaderDbSession implements AutoCloseable {
  private final Connection connection;

  ReaderDbSession(Connection connection) {
    this.connection = connection;
  }

  public Connection getConnection() {
    return connection;
  }

  @Override
  public void close() throws SQLException {
    connection.close();
  }
}
