/*
 * Service found via ServiceLoader that creates the test database and a MyBatis over it.
 */
package org.sonar.db.testfixtures;

import java.util.Collection;

import org.sonar.db.BaseMyBatisConfExtension;
import org.sonar.db.Database;
import org.sonar.db.MyBatis;

public interface TestDbProvider {

  TestDb create();

  MyBatis createMyBatis(Database db, Collection<BaseMyBatisConfExtension> conf);
}
