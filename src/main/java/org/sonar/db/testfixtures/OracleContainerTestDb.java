/*
 * Runs an Oracle Free container for the shared container test DB, using the schema resource name
 * given at construction.
 */
package org.sonar.db.testfixtures;

import org.testcontainers.containers.JdbcDatabaseContainer;
import org.testcontainers.containers.wait.strategy.Wait;
import org.testcontainers.oracle.OracleContainer;

public class OracleContainerTestDb extends AbstractContainerTestDb {
  private final String schema;

  public OracleContainerTestDb(String schema) {
    this.schema = schema;
  }

  @Override
  protected JdbcDatabaseContainer<?> createContainer() {
    // The container counts as ready only once the ready message first appears in its log.
    return new OracleContainer("gvenzl/oracle-free:slim")
      .waitingFor(Wait.forLogMessage(".*DATABASE IS READY TO USE!.*\\n", 1));
  }

  @Override
  protected String getSchema() {
    return schema;
  }
}
