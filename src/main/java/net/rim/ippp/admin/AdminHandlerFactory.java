/*
 * Lazily creates one shared factory, which returns a database-backed admin handler only when the
 * db feature is on.
 */
package net.rim.ippp.admin;

import net.rim.application.ipproxyservice.Features;

public class AdminHandlerFactory {
  private static AdminHandlerFactory instance = null;

  private AdminHandlerFactory() {
  }

  public static AdminHandlerFactory getInstance() {
    if (instance == null) {
      instance = new AdminHandlerFactory();
    }

    return instance;
  }

  public AdminHandler createHandler() {
    //No handler without the db feature
    if (!Features.hasFeature("db")) {
      return null;
    }

    // A new store object is built on every call.
    return new MdsDatabaseStore();
  }
}
