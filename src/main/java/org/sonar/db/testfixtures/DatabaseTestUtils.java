/*
 * Static JDBC helpers over a Hikari pool that list, create and empty the schema's tables. Each
 * call borrows its own connection and returns it on exit. Metadata and schema failures become
 * IllegalStateException, while truncation passes SQLException on to its caller.
 */
package org.sonar.db.testfixtures;

import com.google.common.io.Resources;
import com.zaxxer.hikari.HikariDataSource;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;

import org.apache.commons.dbutils.handlers.ColumnListHandler;

import static java.nio.charset.StandardCharsets.UTF_8;

final class DatabaseTestUtils {

  static Collection<String> loadTableNames(HikariDataSource ds) {
    // Only type TABLE in the connection's current schema is listed, so views and other schemas'
    // tables are left out.
    try (Connection connection = ds.getConnection();
      ResultSet rs = connection.getMetaData().getTables(null, connection.getSchema(), null, new String[] {"TABLE"})) {
      return new ColumnListHandler<String>("TABLE_NAME").handle(rs);
    } catch (SQLException e) {
      throw new IllegalStateException("Fail to load table names", e);
    }
  }

  static void executeSchema(HikariDataSource ds, String schemaResource) {
    try (Connection connection = ds.getConnection(); Statement statement = connection.createStatement()) {
      // The resource is read as UTF-8 and cut at each semicolon. The blank piece after a final
      // semicolon is skipped, so "create a; create b;" runs two statements.
      for (String sql : Resources.toString(Resources.getResource(schemaResource), UTF_8).split(";")) {
        if (!sql.isBlank()) {
          statement.execute(sql);
        }
      }
    } catch (IOException | SQLException e) {
      throw new IllegalStateException("Fail to execute schema " + schemaResource, e);
    }
  }

  static void truncateTables(HikariDataSource ds, Collection<String> tableNames) throws SQLException {
    try (Connection connection = ds.getConnection(); Statement statement = connection.createStatement()) {
      for (String table : tableNames) {
        // Tables are truncated one at a time in the collection's order, on one connection. An
        // empty collection runs nothing.
        statement.execute("TRUNCATE TABLE " + table);
      }
    }
  }
}
