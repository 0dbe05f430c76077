/*
 * Exercises the pluggable tester end to end. A registered provider builds a
 * PostgresContainerTestDb from schema.sql, and the tester is registered as an extension on each
 * test instance. Tests write through a session and read back through the tester's helpers. They
 * also check that tables are emptied between tests, that databases are shared per schema resource,
 * and that the provider lookup rejects anything but a single provider.
 */
package org.sonar.db.testfixtures;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.sonar.db.BaseMyBatisConfExtension;
import org.sonar.db.Database;
import org.sonar.db.DbSession;
import org.sonar.db.MyBatis;
import org.sonar.db.ReaderDbSession;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class DbTesterTest {

  // the caller's example: a provider listed in META-INF/services, and a tester
  public static class Provider implements TestDbProvider {
    @Override
    public TestDb create() {
      return new PostgresContainerTestDb("schema.sql");
    }

    @Override
    public MyBatis createMyBatis(Database db, Collection<BaseMyBatisConfExtension> conf) {
      return new MyBatis(db);
    }
  }

  static class DbTester extends AbstractPluggableDbTester {
    TestDBSessions sessions() {
      // Builds the MyBatis with an empty list of configuration extensions.
      return new TestDBSessions(createMyBatis(List.of()));
    }
  }

  @RegisterExtension
  final DbTester dbTester = new DbTester();

  private static void insertRows(DbSession session) throws Exception {
    // One execute carries two inserts separated by a semicolon, adding one row to items and one to
    // tags.
    session.getConnection().createStatement().execute("insert into items values (1, 'one'); insert into tags values ('t')");
  }

  @Test
  void rows_written_in_a_session_are_read_through_an_open_read_only_session() throws Exception {
    TestDBSessions sessions = dbTester.sessions();
    // a batch session would hold its rows back from the reader
    try (DbSession session = sessions.openSession(true); ReaderDbSession reader = sessions.openReadOnlySession()) {
      insertRows(session);
      assertThat(dbTester.countRowsOfTable(reader, "tags")).isOne();
      assertThat(dbTester.countSql(reader, "select count(*) from items")).isOne();
      // Each row is a map from column label to value, so the single row is id 1 with name one.
      assertThat(dbTester.select(reader, "select * from items")).containsExactly(Map.of("id", 1, "name", "one"));
      // A query on a table that does not exist surfaces as IllegalStateException, not as
      // SQLException.
      assertThatThrownBy(() -> dbTester.countSql(reader, "select count(*) from missing")).isInstanceOf(IllegalStateException.class);
      // Checks that the helpers left the reader's connection open after using it.
      assertThat(reader.getConnection().isClosed()).isFalse();
    }
  }

  @Test
  void tables_are_emptied_before_each_test() throws Exception {
    // The rows it inserts have the same keys as those in the other test, so the check holds
    // whichever test JUnit runs first.
    try (DbSession session = dbTester.sessions().openSession(false)) {
      // fails on the primary keys unless the other test's rows were removed
      insertRows(session);
    }
  }

  @Test
  void one_database_per_class_and_schema() throws Exception {
    TestDb same = new PostgresContainerTestDb("schema.sql");
    TestDb other = new PostgresContainerTestDb("other-schema.sql");
    same.start();
    other.start();
    // A new instance on the same schema resource yields the very Database the tester uses. A
    // different resource yields a separate one.
    assertThat(same.getDatabase()).isSameAs(dbTester.db.getDatabase());
    assertThat(other.getDatabase()).isNotNull().isNotSameAs(same.getDatabase());
  }

  @Test
  void a_provider_must_be_alone() {
    // Any count of Runnable providers other than one fails, and the message carries the type's
    // full name.
    assertThatThrownBy(() -> ServiceLoaderWrapper.loadSingletonService(Runnable.class)).hasMessageContaining("Runnable");
  }
}
