package org.sonar.db;

/** Stands in for the larger program's module org.sonar.db: an extension of the session configuration. */
public interface BaseMyBatisConfExtension {
}
