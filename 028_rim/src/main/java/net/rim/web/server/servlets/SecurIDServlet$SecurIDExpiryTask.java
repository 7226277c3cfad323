package net.rim.web.server.servlets;

import java.util.Hashtable;

import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.device.storage.DeviceStorageRecordExpiryTask;

class SecurIDServlet$SecurIDExpiryTask
  implements DeviceStorageRecordExpiryTask
{
  // one instance per language
  private static Hashtable instances = null;

  private String language = null;

  private SecurIDServlet$SecurIDExpiryTask(String language) {
    this.language = language;
  }

  public static SecurIDServlet$SecurIDExpiryTask getInstance(String language) {
    if (instances == null) instances = new Hashtable();

    SecurIDServlet$SecurIDExpiryTask instance = (SecurIDServlet$SecurIDExpiryTask)instances.get(language);

    if (instance == null) {
      instance = new SecurIDServlet$SecurIDExpiryTask(language);
      instances.put(language, instance);
    }

    return instance;
  }

  // Pushes the login channel again once the authentication record expires
  @Override
  public void run(String usersPin, DeviceStorageRecord record) {
    SecurIDServlet.pushLoginOutChannel(usersPin, this.language, false, false);
  }
}
