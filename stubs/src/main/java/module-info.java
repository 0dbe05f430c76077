/** Stands in for the larger program's module org.sonar.db, which can't be had here. */
module org.sonar.db {
  requires transitive java.sql;

  exports org.sonar.db;
}
