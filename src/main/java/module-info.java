/**
 * Utilities to test database access, optionally using a pluggable {@link org.sonar.db.testfixtures.TestDbProvider}
 * discovered via {@link java.util.ServiceLoader}.
 */
module org.sonar.db.testfixtures {
  requires transitive org.sonar.db;
  requires transitive org.junit.jupiter.api;
  requires com.google.common;
  requires com.h2database;
  requires transitive com.zaxxer.hikari;
  requires org.apache.commons.codec;
  requires org.apache.commons.collections4;
  requires org.apache.commons.dbutils;
  requires org.apache.commons.lang3;
  requires org.assertj.core;
  // The Oracle JDBC driver and JSpecify are required at compile time but optional at run time.
  requires static com.oracle.database.jdbc;
  requires static org.jspecify;

  exports org.sonar.db.testfixtures;

  // Lets pluggable testers find a TestDbProvider through ServiceLoader.
  uses org.sonar.db.testfixtures.TestDbProvider;
}
