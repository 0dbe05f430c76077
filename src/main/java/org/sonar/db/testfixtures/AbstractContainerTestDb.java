package org.sonar.db.testfixtures;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.sonar.db.DataSourceDatabase;
import org.sonar.db.Database;
import org.testcontainers.containers.JdbcDatabaseContainer;

/**
 * A testcontainers-based {@link TestDb} backed by a server-side DBMS (e.g. PostgreSQL, Oracle).
 * Concrete subclasses only provide the container and the schema resource name; the rest is shared.
 */
public abstract class AbstractContainerTestDb implements TestDb {

  /** Identifies a shared database by test DB class and schema. */
  private record DbKey(Class<?> type, String schema) {
  }

  /**
   * These maps are static, so all instances with the same subclass and schema share one container,
   * pool and Database for the JVM's lifetime.
   */
  private static final Map<DbKey, HikariDataSource> DATA_SOURCES = new ConcurrentHashMap<>();
  private static final Map<DbKey, DataSourceDatabase> DATABASES = new ConcurrentHashMap<>();

  protected abstract JdbcDatabaseContainer<?> createContainer();

  protected abstract String getSchema();

  private DbKey key() {
    return new DbKey(getClass(), getSchema());
  }

  /** The list of application tables to truncate between tests. Override to load with database-specific SQL. */
  protected Collection<String> getTableNames(HikariDataSource ds) {
    return DatabaseTestUtils.loadTableNames(ds);
  }

  @Override
  public void start() {
    DbKey key = key();
    // This is a lock-free fast path. The check is repeated under the lock so that only one thread
    // creates the container. The class-wide lock also serializes starts for different keys.
    if (DATA_SOURCES.containsKey(key)) {
      return;
    }
    synchronized (AbstractContainerTestDb.class) {
      if (DATA_SOURCES.containsKey(key)) {
        return;
      }
      JdbcDatabaseContainer<?> container = createContainer();
      container.start();

      HikariConfig config = new HikariConfig();
      config.setJdbcUrl(container.getJdbcUrl());
      config.setUsername(container.getUsername());
      config.setPassword(container.getPassword());
      HikariDataSource ds = new HikariDataSource(config);

      // The schema is applied before the pool is published, so the fast path never returns a data
      // source without tables.
      DatabaseTestUtils.executeSchema(ds, getSchema());

      DataSourceDatabase database = new DataSourceDatabase(ds);
      database.start();
      DATABASES.put(key, database);
      DATA_SOURCES.put(key, ds);
    }
  }

  @Override
  public void truncateTables() {
    try {
      // The data source exists only after start() has run for this class and schema.
      HikariDataSource ds = DATA_SOURCES.get(key());
      DatabaseTestUtils.truncateTables(ds, getTableNames(ds));
    } catch (SQLException e) {
      throw new IllegalStateException("Fail to truncate db tables", e);
    }
  }

  @Override
  public void stop() {
    // containers and data sources are shared and kept running
  }

  @Override
  public Database getDatabase() {
    // Returns null until start() has run for this class and schema.
    return DATABASES.get(key());
  }
}
