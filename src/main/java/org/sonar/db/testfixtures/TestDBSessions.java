/*
 * Opens MyBatis sessions directly for tests, without any session caching.
 */
package org.sonar.db.testfixtures;

import org.sonar.db.DBSessions;
import org.sonar.db.DbSession;
import org.sonar.db.MyBatis;
import org.sonar.db.ReaderDbSession;

public final class TestDBSessions implements DBSessions {

  private final MyBatis myBatis;

  public TestDBSessions(MyBatis myBatis) {
    this.myBatis = myBatis;
  }

  @Override
  public DbSession openSession(boolean batch) {
    // The batch flag is ignored: every session opened here is a non-batch one.
    return myBatis.openSession(false);
  }

  @Override
  public ReaderDbSession openReadOnlySession() {
    return myBatis.openReadOnlySession();
  }

  /**
   * The caching switches do nothing here.
   */
  @Override
  public void enableCaching() {
  }

  @Override
  public void disableCaching() {
  }
}
