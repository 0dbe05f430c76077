package org.sonar.db;

import javax.sql.DataSource;

/** Stands in for the larger program's module org.sonar.db: a database reached through a data source. */
public interface Database {

  DataSource getDataSource();
}
