/*
 * Runs a PostgreSQL 17 container for the shared container test DB, using the schema resource name
 * given at construction.
 */
package org.sonar.db.testfixtures;

import org.testcontainers.containers.JdbcDatabaseContainer;
import org.testcontainers.containers.wait.strategy.Wait;
import org.testcontainers.postgresql.PostgreSQLContainer;

public class PostgresContainerTestDb extends AbstractContainerTestDb {
  private final String schema;

  public PostgresContainerTestDb(String schema) {
    this.schema = schema;
  }

  @Override
  protected JdbcDatabaseContainer<?> createContainer() {
    // The container counts as ready as soon as its mapped port accepts connections.
    return new PostgreSQLContainer("postgres:17").waitingFor(Wait.forListeningPort());
  }

  @Override
  protected String getSchema() {
    return schema;
  }
}
