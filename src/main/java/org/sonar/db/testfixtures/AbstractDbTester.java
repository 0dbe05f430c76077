/*
 * Wraps a test database as a JUnit 5 extension. Each test runs after the database is started and
 * every table is truncated, and the database is stopped after the test. The query helpers run SQL
 * on the connection a ConnectionSupplier gives and then close that supplier.
 */
package org.sonar.db.testfixtures;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.MapListHandler;
import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/** A JUnit 5 extension that starts its {@link TestDb} and empties its tables before each test. */
public abstract class AbstractDbTester<T extends TestDb> implements BeforeEachCallback, AfterEachCallback {
  protected final T db;

  protected AbstractDbTester(T db) {
    this.db = db;
  }

  @Override
  public void beforeEach(ExtensionContext context) {
    db.start();
    // Start comes first because truncation needs a running database.
    db.truncateTables();
  }

  @Override
  public void afterEach(ExtensionContext context) {
    db.stop();
  }

  public int countRowsOfTable(String tableName, ConnectionSupplier connectionSupplier) {
    return countSql("select count(1) from " + tableName, connectionSupplier);
  }

  public int countSql(String sql, ConnectionSupplier connectionSupplier) {
    // Reads the first column of the first row. Casting to Number covers drivers that return a
    // count as Long or as BigDecimal. An empty result fails at get(0).
    return ((Number) select(sql, connectionSupplier).get(0).values().iterator().next()).intValue();
  }

  public List<Map<String, Object>> select(String selectSql, ConnectionSupplier connectionSupplier) {
    // The supplier is closed when the query ends, whether the query succeeds or throws.
    try (connectionSupplier) {
      return new QueryRunner().query(connectionSupplier.get(), selectSql, new MapListHandler());
    } catch (SQLException e) {
      throw new IllegalStateException("Fail to execute sql: " + selectSql, e);
    }
  }
}
