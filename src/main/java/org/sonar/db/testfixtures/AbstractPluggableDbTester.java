/*
 * Builds a DB tester whose TestDb and MyBatis both come from one TestDbProvider found through
 * ServiceLoaderWrapper. The constructor hands the provider's new TestDb to the parent, and
 * createMyBatis builds MyBatis over that TestDb's database. The three session helpers run the
 * parent's queries on the connection of a ReaderDbSession the caller already holds.
 */
package org.sonar.db.testfixtures;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.sonar.db.BaseMyBatisConfExtension;
import org.sonar.db.MyBatis;
import org.sonar.db.ReaderDbSession;

/**
 * Abstract DbTester that uses a pluggable database provider.
 */
public abstract class AbstractPluggableDbTester extends AbstractDbTester<TestDb> {

  /**
   * Static, so the provider is looked up once when the class loads and every tester shares it.
   */
  private static final TestDbProvider PROVIDER = ServiceLoaderWrapper.loadSingletonService(TestDbProvider.class);

  protected AbstractPluggableDbTester() {
    super(PROVIDER.create());
  }

  protected MyBatis createMyBatis(Collection<BaseMyBatisConfExtension> extensions) {
    return PROVIDER.createMyBatis(db.getDatabase(), extensions);
  }

  public int countRowsOfTable(ReaderDbSession dbSession, String tableName) {
    return countRowsOfTable(tableName, new ReaderSessionConnectionSupplier(dbSession));
  }

  public int countSql(ReaderDbSession dbSession, String countSql) {
    return countSql(countSql, new ReaderSessionConnectionSupplier(dbSession));
  }

  public List<Map<String, Object>> select(ReaderDbSession dbSession, String selectSql) {
    return select(selectSql, new ReaderSessionConnectionSupplier(dbSession));
  }

  /**
   * Returns the session's own connection and leaves it open on close, so the helpers never end a
   * session the caller still uses.
   */
  @SuppressWarnings("resource")
  private static class ReaderSessionConnectionSupplier implements ConnectionSupplier {
    private final ReaderDbSession session;

    ReaderSessionConnectionSupplier(ReaderDbSession session) {
      this.session = session;
    }

    @Override
    public Connection get() throws SQLException {
      return session.getConnection();
    }

    @Override
    public void close() {
      // do nothing, session is managed by the calling code
    }
  }
}
