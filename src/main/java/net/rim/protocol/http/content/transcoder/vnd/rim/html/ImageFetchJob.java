/*
 * Worker that drains an InlineImageFetcher's queue of pending image links, fetches each one
 * through a TranscoderHandler, converts it with ImageConverter and stores an ImageResult under the
 * link in the fetcher's results table. Links are taken from the queue under its lock, so several
 * jobs can share one fetcher without taking the same link. After each put, notifyAll on the
 * results table wakes threads waiting there. Every link taken gets a result, either converted or
 * empty, except when the shutdown check ends the job after a link has been dequeued. One
 * HttpRequest is reused for all links, with its Host header and URI replaced each time.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import java.net.URL;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.http.content.transcoder.utility.ImageConverter;
import net.rim.protocol.http.content.transcoder.utility.ImageResult;
import net.rim.protocol.iplayer.connection.handler.device.http.TranscoderHandler;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderGroup;

// fetches and converts the inline images queued in an InlineImageFetcher
class ImageFetchJob implements java.lang.Runnable {

  /**
   * The fetcher supplies the shared queue, the results table, the base URL, headers, handler setup
   * and conversion options.
   */
  private final InlineImageFetcher fetcher;

  public ImageFetchJob(final InlineImageFetcher fetcher) {
    this.fetcher = fetcher;
  }
  
  public void run() {
    try {
      HttpRequest req = new HttpRequest();

      // initialize the request first with the common headers
      req.copyHeadersFrom(InlineImageFetcher.getHeaders(fetcher), true);
      req.setMethod("GET");
      req.setVersion("HTTP/1.1");

      TranscoderHandler handler = new TranscoderHandler("HTML");
      String imageLink = null;
      while (true) {
        synchronized (InlineImageFetcher.getPendingImages(fetcher)) {  // lock on the queue of pending image links
          if (InlineImageFetcher.getPendingImages(fetcher).size() <= 0) {
            break; // no elements left, break the loop
          }
          // Reading and removing the head inside one synchronized block keeps two jobs from taking
          // the same link.
          imageLink = (String) (InlineImageFetcher.getPendingImages(fetcher).elementAt(0));
          InlineImageFetcher.getPendingImages(fetcher).removeElementAt(0);
        }

        // Shutdown is checked only after a link has been taken, so that link leaves the queue with
        // no result stored.
        if (InlineImageFetcher.isShutdown(fetcher)) {
          TranscoderLogger.log(2, "http",
                               "InlineImageFetcher already shutdown: Terminate jobrunner");
          return;  // fetcher has been shut down, cease all activity
        }

        try {
          byte[] imageData = null;

          URL u = new URL(InlineImageFetcher.getBaseUrl(fetcher), imageLink); // to normalize and resolve the url
          // add host entry
          String host = u.getAuthority();
          req.setHeader(new HttpHeader("Host", host));
          // modify the request, change the URL
          String path = u.getPath();
          String query = u.getQuery();
          // An empty query is skipped so no bare '?' is sent: path "/x.gif" with query "v=2"
          // becomes "/x.gif?v=2".
          if ((query != null) && (query.length() > 0)) {
            String askTag2 = new StringBuffer().append(path).append('?').toString();
            path = new StringBuffer().append(askTag2).append(query).toString();
          }
          req.setRequestURI(path);// now make the request and retrieve the image

          // The handler is set up again from the fetcher's context and config before each request.
          handler.initialize(InlineImageFetcher.getHandlerContext(fetcher), InlineImageFetcher.getHandlerConfig(fetcher));
          HttpResponse resp = handler.start(req);

          // Any status other than 200 leaves imageData null, which the next check turns into an
          // empty result.
          if (resp.getStatusAsInt() == 200) {
            // The clip is decided by the declared Content-Length: with a maximum of 1000 and a
            // length of 5000, only the first 1000 content bytes are kept.
            if (resp.getContentLength() > InlineImageFetcher.getMaxImageSize()) {
              imageData = new byte[InlineImageFetcher.getMaxImageSize()];
              java.lang.System.arraycopy(resp.getContent(), 0, imageData, 0, InlineImageFetcher.getMaxImageSize());   // clip to the maximum image size
            } else {
              imageData = resp.getContent();
            }
          }

          // This failure path stores an empty byte array typed "image/png" with -1 dimensions,
          // while the later failure paths store null data and a null type.
          if ((imageData == null) || (imageData.length == 0)) {
            // return an empty result
            synchronized (InlineImageFetcher.getResults(fetcher)) {
              InlineImageFetcher.getResults(fetcher).put(imageLink, new ImageResult(imageLink, new byte[0], "image/png", -1, -1));
              InlineImageFetcher.getResults(fetcher).notifyAll();
            }
            continue;
          }
          
          try {
            String contentType;
            HttpHeader ct = resp.getHeader("Content-Type");
            // A missing Content-Type header is passed to the converter as an empty string, not
            // null.
            if ((ct != null) && (ct.getValue() != null)) {
              contentType = ct.getValue();
            } else {
              contentType = "";
            }
            ImageResult result = ImageConverter.transformImage(InlineImageFetcher.getConversionOptions(fetcher), imageData, contentType);

            if (result != null) {
              result.setLocation(imageLink);
              HeaderGroup headers = new HeaderGroup();
              
              // Set-Cookie and Set-Cookie2 from the image response are copied into the result only
              // when the fetcher does not suppress cookies.
              if (!InlineImageFetcher.shouldSuppressCookies(fetcher)) {
                HttpHeader cookie = resp.getHeader("set-cookie");
                if ((cookie != null) && (cookie.getValue() != null)) {
                  headers.addHeader(new Header("set-cookie", cookie.getValue()));
                }

                HttpHeader cookie2 = resp.getHeader("set-cookie2");
                if ((cookie2 != null) && (cookie2.getValue() != null)) {
                  headers.addHeader(new Header("set-cookie2", cookie2.getValue()));
                }
              }

              // The dimensions header holds the original size as "width,height", for example
              // "320,240" for a 320 by 240 image.
              headers.addHeader(new Header(InlineImageFetcher.getDimensionsHeaderName(), (new StringBuffer().append("").append(result.getOriginalWidth())).append(',').append(result.getOriginalHeight()).toString()));
              
              headers.addHeader(new Header("content-type", result.getContentType()));

              result.setResponseHeaders(headers);
              synchronized (InlineImageFetcher.getResults(fetcher)) {
                InlineImageFetcher.getResults(fetcher).put(imageLink, result);
                InlineImageFetcher.getResults(fetcher).notifyAll();
              }
            } else {
              // return an empty result.
              synchronized (InlineImageFetcher.getResults(fetcher)) {
                // A null from the converter is recorded as an empty result, so threads waiting on
                // this link still get an entry.
                InlineImageFetcher.getResults(fetcher).put(imageLink, new ImageResult(imageLink, null, null, -1, -1));
                InlineImageFetcher.getResults(fetcher).notifyAll();
              }

            }
          } catch (java.lang.Exception e) {
            // just stay silent, and fetch the rest...
            synchronized (InlineImageFetcher.getResults(fetcher)) {
              // Conversion errors store an empty result, are logged at level 4, and the loop goes
              // on to the next link.
              InlineImageFetcher.getResults(fetcher).put(imageLink, new ImageResult(imageLink, null, null, -1, -1));
              InlineImageFetcher.getResults(fetcher).notifyAll();
            }
            TranscoderLogger.logStackTraceOfThrowable(4, e);
          }
        } catch (javax.net.ssl.SSLException sslEx) {
          // unable to set up SSL connection. Just ignore this, and continue fetching the rest of the images for this document.
          synchronized (InlineImageFetcher.getResults(fetcher)) {
            // SSL setup failures store an empty result like the other failures but are not logged.
            InlineImageFetcher.getResults(fetcher).put(imageLink, new ImageResult(imageLink, null, null, -1, -1));
            InlineImageFetcher.getResults(fetcher).notifyAll();
          }
        } catch (java.lang.Throwable t) {
          // return an empty result.
          synchronized (InlineImageFetcher.getResults(fetcher)) {
            // Catches everything else from a single link, so one bad image does not stop the rest
            // of the queue.
            InlineImageFetcher.getResults(fetcher).put(imageLink, new ImageResult(imageLink, null, null, -1, -1));
            InlineImageFetcher.getResults(fetcher).notifyAll();
          }
          TranscoderLogger.logStackTraceOfThrowable(4, t);
        }
      } // while (true)
    } catch (RuntimeException rte) {
    	TranscoderLogger.logStackTraceOfThrowable(4, rte);
    }
  }

}
