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

   public FetchTask(EnhancedHttpClient client, String url) {
      this.client = client;
      this.url = url;
   }

   @Override
   public void run() {
      System.out.println(Thread.currentThread().getName());
      GetMethod method = new GetMethod(url);
      HostConfiguration hc = new HostConfiguration();
      HttpState state = new HttpState();
      EnhancedHttpClient.executeWithProxy(null, this.client, hc, method, state, "testuser");
   }
   
}
