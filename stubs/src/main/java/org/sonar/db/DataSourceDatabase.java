package org.sonar.db;

import javax.sql.DataSource;

/** Stands in for the larger program's module org.sonar.db: a {@link Database} over the pool it is given. */
public class DataSourceDatabase implements Database {
  private final DataSource dataSource;

  public DataSourceDatabase(DataSource dataSource) {
    this.dataSource = dataSource;
  }

  public void start() {
    // the pool it is given is already started
  }

  @Override
  public DataSource getDataSource() {
    return dataSource;
  }
}
