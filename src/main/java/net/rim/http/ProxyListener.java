package net.rim.http;

import java.io.IOException;
import java.net.URL;

/**
 * Asked whether a redirect response is followed.
 */
public interface ProxyListener
{
   /**
    * @return true to follow the redirect to url, false to hand the response on
    */
   public boolean onRedirect(HttpResponse2 response, URL url, String location)
      throws IOException, RedirectException;
}
