/*
 * Loads and instantiates every registered provider of a type and returns it only when there is
 * exactly one. Zero or several providers throw, and the message gives the count.
 */
package org.sonar.db.testfixtures;

import java.util.List;
import java.util.ServiceLoader;

final class ServiceLoaderWrapper {

  static <T> T loadSingletonService(Class<T> type) {
    List<T> services = ServiceLoader.load(type).stream().map(ServiceLoader.Provider::get).toList();
    if (services.size() != 1) {
      throw new IllegalStateException("Expected exactly one " + type.getName() + ", found " + services.size());
    }
    return services.get(0);
  }
}
