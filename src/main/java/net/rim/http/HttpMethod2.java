package net.rim.http;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of HTTP methods.
 * 
 */
public class HttpMethod2
{
   // ---------- class variables ----------
   private static final Map METHODS_BY_NAME = new HashMap();

   // ---------- defined methods ----------
   public static final HttpMethod2 GET = new HttpMethod2("GET", false, true, true);
   /**
    * The flags are, in order: requestBody, retriable, responseBody. POST, PUT and PROPFIND require
    * a body, while DELETE, HEAD, OPTIONS and CONNECT are not retriable.
    */
   public static final HttpMethod2 POST = new HttpMethod2("POST", true, true, true);
   public static final HttpMethod2 PUT = new HttpMethod2("PUT", true, true, true);
   public static final HttpMethod2 DELETE = new HttpMethod2("DELETE", false, false, true);
   public static final HttpMethod2 MKCOL = new HttpMethod2("MKCOL", false, true, true);
   public static final HttpMethod2 HEAD = new HttpMethod2("HEAD", false, false, true);
   /**
    * OPTIONS, TRACE and CONNECT are marked as carrying no response body.
    */
   public static final HttpMethod2 OPTIONS = new HttpMethod2("OPTIONS", false, false, false);
   public static final HttpMethod2 TRACE = new HttpMethod2("TRACE", false, true, false);
   public static final HttpMethod2 CONNECT = new HttpMethod2("CONNECT", false, false, false);
   public static final HttpMethod2 PROPFIND = new HttpMethod2("PROPFIND", true, true, true);

   /**
    * @return an HttpMethod object given a method name
    */
   public static HttpMethod2 forName(String name)
   {
      // The lookup ignores case, so "get" returns GET. Null or unknown names return null.
      return (name == null) ? null : (HttpMethod2) METHODS_BY_NAME.get(name.toUpperCase());
   }

   // ---------- instance variables ----------
   /**
    * Textual name of the method.
    */
   private String            _name;

   /**
    * True if the method must have a request body, false otherwise.
    */
   private boolean           requestBody;

   /**
    * True if the method can be automatically retried in the case of
    * connection failures like overloading, false otherwise.
    */
   private boolean           retriable;

   /**
    * True if the method contains a response body at the response in the exchange, false otherwise.
    */
   private boolean           responseBody;

   // ---------- constructors ----------
   /**
    * @param name - Textual name of the method.
    * @param requestBody - True if a request body is required, false otherwise.
    * @param retriable - True if the method can be retried on communication and server
    *           failures.
    * @param responseBody - True if the response carries a body, false otherwise.
    */
   private HttpMethod2(String name, boolean requestBody, boolean retriable, boolean responseBody)
   {
      _name = name;
      this.requestBody = requestBody;
      this.retriable = retriable;
      this.responseBody = responseBody;
      // Registration runs during static initialisation. The map must stay declared above the
      // constants, or it is still null here.
      METHODS_BY_NAME.put(name.toUpperCase(), this);
   }

   // ---------- accessors ----------
   public String getName()
   {
      return _name;
   }

   public boolean hasRequestBody()
   {
      return requestBody;
   }

   public boolean isRetriable()
   {
      return retriable;
   }

   @Override
   public String toString()
   {
      return _name;
   }

   public boolean hasResponseBody()
   {
      return responseBody;
   }
}
