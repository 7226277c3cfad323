/*
 * Converts image bodies of server-side HTTP requests and responses, and of remote files, through
 * ImageConverter. Both transcodeServer overloads lead into transcodeTransmission. It skips bodies
 * that are already marked, empty or too large, and builds a parameter table from lowercased
 * headers: the device request's headers if there is one, otherwise the transmission's headers plus
 * any stored device profile. It then rewrites the body, Content-Length, Content-Type and an
 * original-size header. When a device request is present, it also queues a cache entry on the
 * matching browser session. transcodeContent runs the same conversion on a RemoteFile, and the
 * device-side overloads do nothing.
 */
package net.rim.ippp.imagetranscode;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.file.RemoteFile;
import net.rim.protocol.file.content.transcoder.FileContentTranscoder;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.utility.ImageConverter;
import net.rim.protocol.http.content.transcoder.utility.ImageResult;
import net.rim.protocol.iplayer.connection.handler.device.browsersession.BrowserState;
import net.rim.protocol.iplayer.connection.handler.device.browsersession.CacheEntry;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.HttpTransmission;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderGroup;

/**
 * Uses the shared ImageConverter utility to transcode images.
 */
public abstract class ImageTranscoderBase extends RIMHttpContentTranscoder
    implements FileContentTranscoder {

  /**
   * Every converted type maps to this one: it is registered in the accept mapping and
   * getOutputMimeType returns it for any base type.
   */
  private static String PNG_MIME_TYPE = "image/vnd.rim.png";

  /**
   * Its presence marks a transmission as already converted, and its value holds the source image's
   * width and height joined by a comma.
   */
  private static String ORIGINAL_SIZE_HEADER = "X-Rim-Image-Original-Size";

  /**
   * Read once when the class loads; the default is 1024 * 1024 * 10 = 10485760 bytes, and larger
   * bodies pass through unconverted.
   */
  private static int maxContentLength =
      RimPublicProperties
      .getInstance()
      .getIntProperty("application.handler.http.maxContentLength",
                      1024 * 1024 * 10);

  /**
   * Constructor.
   */
  public ImageTranscoderBase() {
    // Stores the value from getImageTranscoderAcceptHeaderValue in the inherited accept mapping,
    // keyed by the output type.
    _acceptMapping.put(PNG_MIME_TYPE, getImageTranscoderAcceptHeaderValue());
  }

  /**
   * No need to transcode request
   */
  public void transcodeDevice(HttpRequest request)
      throws HttpContentTranscoderException {
  }

  /**
   * No need to transcode response
   */
  public void transcodeDevice(HttpResponse response)
      throws HttpContentTranscoderException {
  }

  /**
   * Transcodes the image content of the request.
   */
  public void transcodeServer(HttpRequest request)
      throws HttpContentTranscoderException {
    // Requests and responses share one conversion path.
    transcodeTransmission(request);
  }

  /**
   * Transcodes the image content of the response.
   */
  public void transcodeServer(HttpResponse response)
      throws HttpContentTranscoderException {
    transcodeTransmission(response);
  }

  /**
   * Perform the image transcoding.
   *
   * @param transmission  the transmission
   */
  public void transcodeTransmission(HttpTransmission transmission)
      throws HttpContentTranscoderException {
    // do not attempt to transcode in cases that we have already done it
    if (transmission.hasHeader(ORIGINAL_SIZE_HEADER)) {
      // Returning here stops a second pass from converting output that was already converted, and
      // from overwriting the recorded original size.
      return;
    }

    byte[] content = transmission.getContent();
    // With the default limit, an 11 MiB body returns here unchanged, and so does an empty or null
    // body.
    if (content == null || content.length == 0 || content.length > maxContentLength) {
      return;
    }

    try {
      HttpHeader contentTypeHeader = transmission.getHeader("Content-Type");
      String    type    = contentTypeHeader.getValue();

      Hashtable params = null;

      // if this is a request, we want to use the request header
      if (_deviceRequest != null) {
        // Keys are lowercased, so the converter finds headers however the sender cased them; if
        // two names differ only in case, the later value replaces the earlier one.
        params = new Hashtable();

        for (Enumeration e = _deviceRequest.getHeaders(); e.hasMoreElements(); ) {
          HttpHeader header = (HttpHeader) e.nextElement();
          params.put(header.getName().toLowerCase(), header.getValue());
        }
      }
      // a response
      else {
        params = new Hashtable();

        // get the header
        for (Enumeration e = transmission.getHeaders(); e.hasMoreElements(); ) {
          HttpHeader header = (HttpHeader) e.nextElement();
          params.put(header.getName().toLowerCase(), header.getValue());
        }

        // get the device profile
        if (_deviceId != null) {
          // The stored profile data goes into the table under "profile", next to the header
          // entries.
          DeviceStorageInterface storage =
              DeviceStorage.getDeviceStorageFor(_deviceId);

          if (storage != null) {
            // get the profile
            DeviceStorageRecord rec =
                storage.get("DeviceProfile");

            if (rec != null) {
              params.put("profile", rec.getData());
            }
          }
        }
      }
      // A null result or empty output data leaves the transmission exactly as it arrived.
      ImageResult result =
      ImageConverter.transformImage(params, content, type);

      if (result == null) {
        return;
      }

      content = result.getData();
      if (content == null || content.length == 0) {
        return;
      }

      // set image transfer record if from a device request
      if (_deviceRequest != null) {

        // get the BSM ID, if any
        String bsmId = null;
        // The header is optional, so lookupSession may receive a null BSM id.
        HttpHeader bsmHeader = _deviceRequest.getHeader(
            "x-rim-bsm-id");

        if (bsmHeader != null) {
          bsmId = bsmHeader.getValue();
        }

        URL url = _deviceRequest.getURL();

        // copy the headers
        HeaderGroup headerGroup = new HeaderGroup();
        // These headers are copied before Content-Length and Content-Type are rewritten below, so
        // the cache entry carries the headers as they stood before conversion.
        for (Enumeration e = transmission.getHeaders(); e.hasMoreElements(); ) {
          HttpHeader header = (HttpHeader) e.nextElement();
          Header h = new Header(header.getName(), header.getValue());
          headerGroup.addHeader(h);
        }

        BrowserState ds = BrowserState.lookupSession(_deviceId, bsmId);
        if (ds != null) {
          // The entry records the converted byte length and the session's default expiry under the
          // request URL; with no matching session, nothing is queued.
          ds.addPendingEntry(
            new CacheEntry(url.toString(),
                                                content.length,
                                                ds.getDefaultExpiry(),
                                                headerGroup));
        }
      }

      // set content
      transmission.setContent(content);

      // set content length
      setHttpHeaderValue("Content-Length",
                         Integer.toString(content.length),
                         transmission,
                         false);

      // set content type
      setHttpHeaderValue("Content-Type",
                         result.getContentType(),
                         transmission,
                         true);

      // set the original size header
      String originalSize =
          "" + result.getOriginalWidth() + "," + result.getOriginalHeight();
      // For example, a 640 by 480 source gives the value "640,480", which the check at the top of
      // this method relies on.
      setHttpHeaderValue(ORIGINAL_SIZE_HEADER,
                         originalSize,
                         transmission,
                         true);
    }
    catch (Exception e) {
      // Any failure is logged under "image" and not rethrown, so the caller goes on with whatever
      // content the transmission holds.
      net.rim.protocol.http.content.transcoder.logging.TranscoderLogger.log("image",
                                                                              e.toString());

    }
  }

  /**
   * Unlike transcodeTransmission, it neither checks nor writes the original-size header.
   */
  public void transcodeContent(Hashtable request, RemoteFile file) throws IOException {
    byte[] content = file.getContent();
    if (content == null || content.length == 0 || content.length > maxContentLength) {
      return;
    }

    try {

      String type = file.getMimeType();
      // The caller's table is used directly, not copied, so the "profile" entry added below stays
      // in the request table.
      Hashtable params = request;

      // get the device profile
      if (_deviceId != null) {
        DeviceStorageInterface storage =
            DeviceStorage.getDeviceStorageFor(_deviceId);

        if (storage != null) {
          // get the profile
          DeviceStorageRecord rec =
              storage.get("DeviceProfile");

          if (rec != null) {
            params.put("profile", rec.getData());
          }
        }
      }

      ImageResult result =
          ImageConverter.transformImage(params, content, type);

      if (result == null) {
        return;
      }

      content = result.getData();
      if (content == null || content.length == 0) {
        return;
      }

      // Sets the converted bytes and the converter's content type; an earlier return leaves the
      // file untouched.
      file.setContent(content);
      file.setMimeType(result.getContentType());
    }
    catch (Exception e) {
      net.rim.protocol.http.content.transcoder.logging.TranscoderLogger.log("image",
                                                                              e.toString());
    }
  }

  public String getOutputMimeType(String baseType) {
    // Returns the one output type whatever base type is given.
    return PNG_MIME_TYPE;
  }
}
