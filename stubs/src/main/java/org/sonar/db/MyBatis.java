package org.sonar.db;

import java.sql.Connection;
import java.sql.SQLException;

/** Stands in for the larger program's module org.sonar.db. A batch session keeps its writes in a transaction. */
public class MyBatis {
  private final Database database;

  public MyBatis(Database database) {
    this.database = database;
  }

  public DbSession openSession(boolean batch) {
    return new DbSession(connect(false, !batch));
  }

  public ReaderDbSession openReadOnlySession() {
    return new ReaderDbSession(connect(true, true));
  }

  private Connection connect(boolean readOnly, boolean autoCommit) {
    try {
      Connection connection = database.getDataSource().getConnection();
      connection.setReadOnly(readOnly);
      connection.setAutoCommit(autoCommit);
      return connection;
    } catch (SQLException e) {
      throw new IllegalStateException("Fail to open session", e);
    }
  }
}
