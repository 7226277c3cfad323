/*
 * Fetches one inline image for an ImageFetchSession, converts it and posts an ImageResult to the
 * session's shared results list. run builds a GET request from session values, replays the
 * session's cookies through a fresh CookieStore2, resolves the URI against the base URL, adds
 * conditional headers from the browser session's cache, and executes the request over HTTP or
 * HTTPS. Every path past the shutdown check adds a result to owner.results while holding its
 * monitor and then calls notifyAll, so threads waiting on the list wake up. In the finally block,
 * runningJobs is decremented under the session's write lock, and only after that is
 * checkRunningJobs called.
 */
package net.rim.protocol.http.content.transcoder.html;

import java.net.URL;
import java.util.Enumeration;

import javax.net.ssl.SSLException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.http.content.transcoder.utility.ImageConverter;
import net.rim.protocol.http.content.transcoder.utility.ImageResult;
import net.rim.protocol.http.content.transcoder.utility.URIEncoderUtil;
import net.rim.protocol.iplayer.connection.handler.device.browsersession.CacheEntry;
import net.rim.protocol.iplayer.connection.handler.HttpConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.device.https.HttpsConnectionHandler;
import net.rim.utility.jobpool.LogKeyProvider;
import net.rim.utility.mime.MimeTypes;
import net.rim.utility.transport.ip.HostnameUtil;
import net.rim.web.cookie2.CookieStore2;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderGroup;

/**
 * A job that fetches and converts an inline image.
 */
class ImageFetchJob implements Runnable, LogKeyProvider {
  /**
   * Image reference as found in the page, resolved against owner.baseUrl; every ImageResult is
   * keyed by this unencoded value so callers can match results to images.
   */
  String uri;
  /**
   * Session that supplies the request settings and the shared state: results, lock and
   * runningJobs.
   */
  final ImageFetchSession owner;

  /** 
   * Construct a job to fetch and transcode an inline image.
   * 
   * @param owner The session that created this job 
   * @param uri The URI identifying the inline image
   */
  public ImageFetchJob( ImageFetchSession owner, String uri ) {
    this.owner = owner;
    this.uri = uri;
  }

  /**
   * Run the job 
   */
  public void run() {

    // Failures before the inner try, such as in cookie parsing or the shutdown logging, are only
    // logged and add no result, but the finally block still decrements runningJobs.
    try {

      HttpRequest serverRequest = new HttpRequest();
      if( owner.userAgent != null ) {
        serverRequest.setHeader( new HttpHeader( "User-Agent", owner.userAgent ) );
      }
      if( owner.profile != null ) {
        serverRequest.setHeader( new HttpHeader( "profile", owner.profile ) );
      }

      if( owner.baseUrl != null ) {
        serverRequest.setHeader( new HttpHeader( "Referer", owner.baseUrl.toString() ) );
      }

      if( owner.cacheControl != null ) {
        serverRequest.setHeader( new HttpHeader( "Cache-Control", owner.cacheControl ) );
      }

      if( owner.pragma != null ) {
        serverRequest.setHeader( new HttpHeader( "Pragma", owner.pragma ) );
      }

      serverRequest.setMethod( "GET" );
      serverRequest.setVersion( "HTTP/1.1" );

      // At first this response only carries the session's cookies as Set-Cookie and Set-Cookie2
      // headers so CookieStore2 can parse them. It is replaced by the real server response once
      // the request is executed.
      HttpResponse serverResponse = new HttpResponse();

      for( HttpHeader setCookieHeader = owner.setCookieHeader; setCookieHeader != null; setCookieHeader = setCookieHeader
          .getNextHeader() ) {

        serverResponse.addHeader( ImageFetchSession.toSetCookieHeader( "Set-Cookie", setCookieHeader.getValue() ) );
      }

      // Cookie values from the session are rewritten in Set-Cookie form so the store picks them up
      // along with the replayed headers.
      if( owner.cookie != null ) {
        serverResponse.addHeader( ImageFetchSession.toCookieHeader( "Set-Cookie", owner.cookie ) );
      }

      for( HttpHeader setCookie2Header = owner.setCookie2Header; setCookie2Header != null; setCookie2Header = setCookie2Header
          .getNextHeader() ) {

        serverResponse.addHeader( ImageFetchSession.toSetCookieHeader( "Set-Cookie2", setCookie2Header.getValue() ) );
      }

      if( owner.cookie2 != null ) {
        serverResponse.addHeader( ImageFetchSession.toCookieHeader( "Set-Cookie2", owner.cookie2 ) );
      }

      CookieStore2 cookieStore = new CookieStore2();
      cookieStore.parseSetCookieHeader( owner.request, serverResponse );

      // If we've shutdown, oh well, that's cool...
      if( owner.shutdown ) {
        // Returns without adding a result, but the finally block still releases this job's slot.
        TranscoderLogger.log( 2, "http", "InlineImageFetcher already shutdown: Terminate jobrunner" );
        return;
      }

      owner.logSecondarySent( uri );

      try {

        byte[] responseBuffer = null;

        // The URI is encoded before resolution so that the URL constructor accepts characters that
        // would be illegal in a raw reference.
        String encodedUri = URIEncoderUtil.encode( uri );

        URL url = new URL( owner.baseUrl, encodedUri );

        // Ignored hosts never reach the network; they get a failed result with null data and no
        // type.
        if( HostnameUtil.isIgnoredHost( url.getHost() ) ) {
          TranscoderLogger.log( 100, "ignoring " + encodedUri );
          synchronized( owner.results ) {
            owner.results.add( new ImageResult( uri, null, null, -1, -1 ) ); // failed
            owner.results.notifyAll();
          } // end synchronized
          return;
        }

        String host = url.getAuthority();
        serverRequest.setHeader( new HttpHeader( "Host", host ) );

        String requestUri = url.getPath();
        String query = url.getQuery();
        if( query != null && query.length() > 0 ) {
          requestUri += '?';
          requestUri += query;
        }
        serverRequest.setRequestURI( requestUri );

        // Conditional headers are sent only when caching is allowed and a browser session exists,
        // which is what makes a 304 reply possible.
        if( owner.allowCache() && owner.bsmSession != null ) {
          CacheEntry cacheEntry = owner.bsmSession.getCacheEntry( url.toString() );
          if( cacheEntry != null ) {
            String lastModified = cacheEntry.getLastModified();
            String eTag = cacheEntry.getETag();
            if( lastModified != null ) {
              serverRequest.setHeader( new HttpHeader( "If-Modified-Since", lastModified ) );
            }
            if( eTag != null ) {
              serverRequest.setHeader( new HttpHeader( "If-None-Match", eTag ) );
            }
          }
        }
        boolean secure = url.getProtocol().equals( "https" );
        serverRequest.setSecure( secure );

        // The secure flag is passed so the store can choose which cookies may go over this
        // connection.
        cookieStore.prepareCookieHeader( serverRequest, secure );

        HttpConnectionHandler handler;
        if( secure ) {
          handler = new HttpsConnectionHandler( "HTML" );
        } else {
          handler = new HttpConnectionHandler( "HTML" );
        }

        handler.setConnectionContext( owner.deviceId, ++owner.maxImageSize );

        // When these properties are unset, the defaults 30000 and 3500 apply.
        int soTimeout = RimPublicProperties.getInstance().getIntProperty( "application.handler.http.imagefetch.sotimeout", 30000 );
        int connectionTimeout = RimPublicProperties.getInstance().getIntProperty( "application.handler.http.imagefetch.connection.timeout", 3500 );

        handler.setTimeout( soTimeout );
        handler.setConnectTimeout( connectionTimeout );

        serverResponse = handler.execute( serverRequest );

        int responseCode = serverResponse.getStatusAsInt();
        HttpHeader contentTypeHeader = serverResponse.getHeader( "Content-Type" );
        String contentType = null;
        if( contentTypeHeader != null ) {
          contentType = contentTypeHeader.getValue();
        }
        owner.logReceivedFromServer( uri, responseCode, serverResponse.getContentLength(), contentType );

        // Only a 200 body is kept, so for any other status responseBuffer stays null.
        if( serverResponse.getStatusAsInt() == 200 ) {

          // limit the length of buffer to maxContentLength

          if( serverResponse.getContentLength() > ImageFetchSession.maxContentLength ) {
            responseBuffer = new byte[ImageFetchSession.maxContentLength];
            System.arraycopy( serverResponse.getContent(), 0, responseBuffer, 0, ImageFetchSession.maxContentLength );
          } else {
            responseBuffer = serverResponse.getContent();
          }
        }

        // An empty or missing body with a status other than 304 gives an empty image/png result
        // that carries the server status, so the caller sees why nothing came back. A 304 goes on
        // to the cache path.
        if( responseBuffer == null || responseBuffer.length == 0 ) {
          if( responseCode != 304 ) {
            synchronized( owner.results ) {
              ImageResult imageResult = new ImageResult( uri, new byte[0], "image/png", -1, -1 );
              imageResult.setStatus( responseCode, serverResponse.getTransmissionLine() );
              owner.results.add( imageResult );
              owner.results.notifyAll();
            }
            return;
          }
        }

        HeaderGroup headerGroup = new HeaderGroup();

        @SuppressWarnings( "unchecked" )
        Enumeration<HttpHeader> enumeration = serverResponse.getHeaders();
        while( enumeration.hasMoreElements() ) {
          HttpHeader header = enumeration.nextElement();
          String name = header.getName();
          // Non-cookie pass-through headers are kept only when a browser session exists.
          // Set-Cookie and Set-Cookie2 are kept only when cookieSupport is false, so a Set-Cookie
          // header with cookieSupport true is dropped.
          if( ImageFetchSession.isPassThroughHeader( name ) ) {
            if ( (!name.equalsIgnoreCase( "set-cookie" ) && !name.equalsIgnoreCase( "set-cookie2" )) 
                ? owner.bsmSession != null
                : !owner.cookieSupport ) {
            headerGroup.addHeader( new Header( name, header.getValue() ) );
          }
            }
          }

          try {
          ImageResult imageResult = null;

          // A 304 result has empty data and no content type, and the client keeps using its cached
          // copy.
          if( responseCode == 304 ) {
            imageResult = new ImageResult( uri, new byte[0], null, -1, -1 );
          } else {

            contentTypeHeader = serverResponse.getHeader( "Content-Type" );
            // A missing header, or a header with no value, becomes "", which is then checked
            // against the unacceptable types like any other value.
            if( contentTypeHeader == null || ( contentType = contentTypeHeader.getValue() ) == null ) {
              contentType = "";
            }

            // Unacceptible MIME types are excepted from transcoding.
            Object exception = null;
            // Unacceptable types skip conversion and leave imageResult null, so they take the
            // failure path below without the "not able to transcode" log.
            boolean unacceptablePayload = MimeTypes.isUnacceptable( contentType );
            if( !unacceptablePayload ) {
              owner.logSentToTranscoder( uri, responseBuffer == null ? 0 : responseBuffer.length, contentType );
              imageResult = ImageConverter.transformImage( owner.requestHeaders, responseBuffer, contentType, url.toString() );
              int transcodedLength = -1;
              String transcodedType = null;
              if( imageResult != null ) {
                transcodedType = imageResult.getContentType();
                byte[] content = imageResult.getData();
                if( content != null ) {
                  transcodedLength = content.length;
                }
              }
              owner.logReceivedFromTranscoder( uri, transcodedLength, transcodedType );
            }

            // Check if the image was converted.
            if( imageResult == null ) {
              if( unacceptablePayload == false ) {
                TranscoderLogger.log( 0, "Image not able to transcode: " + requestUri );
              }

              synchronized( owner.results ) {
                owner.results.add( new ImageResult( uri, null, null, -1, -1 ) ); // failed
                owner.results.notifyAll();
              } // end synchronized
              return;
            }
            // The location is set to the unencoded reference so it matches the key used by the
            // session.
            imageResult.setLocation( uri );
            // These headers describe the converted output; the original size is written as
            // "width,height", for example "640,480".
            headerGroup.addHeader( new Header( "x-rim-image-original-size", "" + imageResult.getOriginalWidth() + ',' + imageResult.getOriginalHeight() ) );
            headerGroup.addHeader( new Header( "content-type", imageResult.getContentType() ) );
            headerGroup.addHeader( new Header( "Content-Length", Integer.toString( imageResult.getData().length ) ) );
          }
          imageResult.setResponseHeaders( headerGroup );
          imageResult.setStatus( serverResponse.getStatusAsInt(), serverResponse.getTransmissionLine() );
          // Only 200 and 304 can reach this point. A 200 stores a new entry sized by the converted
          // data. A 304 clones the stored entry and refreshes its headers; if no entry is stored,
          // cacheEntry stays null and null is passed to putCacheEntry.
          if( owner.bsmSession != null ) {
            CacheEntry cacheEntry = null;
            if( serverResponse.getStatusAsInt() == 200 ) {
              cacheEntry = new CacheEntry( url.toString(), imageResult.getData().length, owner.bsmSession.getCacheContext(), headerGroup );
            } else if( serverResponse.getStatusAsInt() == 304 ) {
              CacheEntry storedCacheEntry = owner.bsmSession.getCacheEntry( url.toString() );
              if( storedCacheEntry != null ) {
                cacheEntry = (CacheEntry) storedCacheEntry.clone();
                cacheEntry.updateHeaders( headerGroup );
              }
            }
            owner.bsmSession.putCacheEntry( cacheEntry );
          }

          synchronized( owner.results ) {
            owner.results.add( imageResult );
            owner.results.notifyAll();
          }

        } catch( Exception e ) {

          synchronized( owner.results ) {
            owner.results.add( new ImageResult( uri, null, null, -1, -1 ) ); // unable to convert so return failed
            owner.results.notifyAll();
          }

          owner.logFetchError( uri, e );
        }
        return;

      } catch( SSLException sslEx ) {

        synchronized( owner.results ) {
          owner.results.add( new ImageResult( uri, null, null, -1, -1 ) ); // failed
          owner.results.notifyAll();
        }
        return;
      } catch( Throwable t ) {

        synchronized( owner.results ) {
          owner.results.add( new ImageResult( uri, null, null, -1, -1 ) ); // failed
          owner.results.notifyAll();
        }

        owner.logFetchError( uri, t );
        return;
      }

    } catch( Throwable throwable ) {
      // No per-image result is added here, so the error is logged against the page's base URL.
      owner.logFetchError( owner.baseUrl.toExternalForm(), throwable );
    } finally {
      // runningJobs is changed only under the write lock, and checkRunningJobs runs after the lock
      // is released.
      owner.lock.writeLock().lock();
      try {
        owner.runningJobs--;
      } finally {
        owner.lock.writeLock().unlock();
      }
      owner.checkRunningJobs();
    }
  }

  /**
   * Pairs with getLogKeyValue, which supplies the values in the same device-then-connection order.
   */
  public String getLogKeyName() {
    return "DEVICEPIN:CONNECTIONID";
  }


  /**
   * Value format is deviceId and connectionId joined by a colon.
   */
  public String getLogKeyValue() {
    return owner.deviceId + ":" + owner.connectionId;
  }

}
