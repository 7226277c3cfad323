/*
 * Runnable that issues one GET for its URL through EnhancedHttpClient.executeWithProxy, with the
 * fixed user name "testuser", so proxy choice and any 401 or 407 retries happen there.
 */
package net.rim.utility.transport.http;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * A class can be used to test against the library, it simply fetches a URL
 * through the given client
 * 
 *
 */
class FetchTask implements Runnable {
   protected EnhancedHttpClient client;
   private String url;
   private String pacURL;

   public FetchTask(EnhancedHttpClient client, String url) {
      this(client, url, null);
   }

   /**
    * @param pacURL URL of the PAC script choosing the proxy, or null for the fixed test proxy
    */
   public FetchTask(EnhancedHttpClient client, String url, String pacURL) {
      this.client = client;
      this.url = url;
      this.pacURL = pacURL;
   }

   @Override
   public void run() {
      System.out.println(Thread.currentThread().getName());
      // The method, host configuration and state are new on each run, so repeated runs share only
      // the client.
      GetMethod method = new GetMethod(url);
      HostConfiguration hc = new HostConfiguration();
      HttpState state = new HttpState();
      EnhancedHttpClient.executeWithProxy(this.pacURL, this.client, hc, method, state, "testuser");
   }
   
}
