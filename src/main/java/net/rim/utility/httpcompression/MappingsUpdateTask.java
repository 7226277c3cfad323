/*
 * Downloads the device-to-codebook mapping table and installs it in a CodebookCache, whether
 * called directly or from a Timer. Each run fetches the mapping file and falls back to a local
 * copy on failure. It skips the work if the file is not newer than the last one loaded, and
 * otherwise turns each mapping.N.device and mapping.N.compression pair into a compiled pattern and
 * a one-byte code. The two new arrays replace the owner's arrays under patternLock in one step, so
 * readers never see old and new entries mixed. Any failure is logged and leaves the current
 * mapping in place.
 */
package net.rim.utility.httpcompression;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.Version;
import net.rim.protocol.iplayer.connection.handler.device.http.HttpDeviceHandler;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.service.admin.SimplifiedRE;
import net.rim.utility.xml.EntityCatalog;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

class MappingsUpdateTask extends TimerTask implements Updatable

{

  /**
   * Last-Modified time in ms of the mappings last installed; the starting value of 0 lets the
   * first dated file through.
   */
  private long lastUpdated = 0;

  final CodebookCache owner;

  MappingsUpdateTask(CodebookCache owner)
  {
    this.owner = owner;
  }

  public void run()
  {
    try
    {
      URL url = new URL("http://www.mds-updates.example/go/mobile/mds/http/mappings.xml");

      HttpDeviceHandler hh = new HttpDeviceHandler("HTTPCOMPRESSION", true);
      hh.initialize();

      HttpRequest request = new HttpRequest();
      request.setHeader(new HttpHeader("x-rim-xsl-url", "http://www.mds-updates.example/go/mobile/mds/http/mappings2prop.xsl"));
      request.setHeader(new HttpHeader("Content-Transcoder", "vnd.rim.xml"));
      request.setHeader(new HttpHeader("User-Agent", "MDS_" + Version.getVersionString()));


      String discardMimeType = "text/plain";
      byte[] discardBytes = null;
      // Stays -1 when the server sends no usable Last-Modified date; the file is then always
      // installed and lastUpdated is left as it was.
      long lastModified = -1;

      HttpResponse response = hh.fetch(url, discardMimeType, request);

      byte[] data;

      // Only replace the existing map if the mappings file can be fetched
      // and parsed.

      if(response.getStatusAsInt() != 200)
      {
        SharedLogger.log(LogService.LEVEL_ALL,
          SharedLogger.getResource("RESOURCE_NOT_FOUND") + " " + url.toExternalForm() + ": " + " - " + response.getStatusPhrase());

        // Try to load a local version
        data = EntityCatalog.getInstance().findEntityBytes(null, url.toString());
        // Without a local copy the run ends and the current mapping is kept. A local copy is dated
        // with the application start time, so later runs that also fall back find it no newer and
        // skip it.
        if(data == null)
        {
          return;
        }


        // Set the last modified date to be the time the application started.
        lastModified = IPProxyServiceApplication.getStartTime();
      }
      else
      {
        data = response.getContent();

        HttpHeader header = response.getHeader("Last-Modified");
        if(header != null)
        {
          Date rd = header.getValueAsDate();
          if(rd != null)
          {
            lastModified = rd.getTime();
          }
        }
      }

      // With a server date of 10:00 and lastUpdated at 10:00, the run stops here; a date of 11:00
      // lets it go on.
      if(lastModified != -1 && lastModified <= lastUpdated)
      {
        // Not newer than the mappings already loaded
        return;
      }

      Properties props = new Properties();
      props.load(new ByteArrayInputStream(data));
      // A missing mappingCount makes parseInt("") throw NumberFormatException, which the catch
      // below logs.
      int mappingCount = Integer.parseInt(props.getProperty("mappingCount", ""));

      // Every mapping has a device and a compression entry, so the count can
      // never exceed half the number of properties that were loaded.
      if(mappingCount < 0 || mappingCount > props.size() / 2)
      {
        // For example, 7 loaded properties allow at most 7 / 2 = 3 mappings; a larger or negative
        // count rejects the whole file.
        throw new IOException(SharedLogger.getResource("INVALID_HTTP_CODEBOOK_FORMAT"));
      }

      Pattern[] newPatterns = new Pattern[mappingCount];
      int[] mappings = new int[mappingCount];
      for(int i = 0; i < mappingCount; i++)
      {
        // Keys are numbered from 1 while array slots start at 0, so slot i holds mapping.(i+1).
        String device = props.getProperty("mapping." + (i + 1) + "." + "device");
        String compres = props.getProperty("mapping." + (i + 1) + "." + "compression");
        if(device != null && compres != null)
        {

          // An entry that is present but empty is skipped without rejecting the file, whereas a
          // missing entry throws below.
          if(device.length() == 0 || compres.length() == 0)
          {
            continue;
          }

          // Translate the wild card in the human-readable mapping file to the regex used
          // by the regex package.

          newPatterns[i] = Pattern.compile(SimplifiedRE.wildcardToRegex(device));

          StringTokenizer tok = new StringTokenizer(compres, ".");
          // "2.3" gives (2 << 4) & 0xf0 = 0x20 and 3 & 0xf = 3, so the code is 0x23, which
          // getCodebook splits back into the key "2.3". Only the low four bits of each number are
          // kept.
          int codebook = (Integer.parseInt(tok.nextToken()) << 4) & 0xf0;
          int revision = (Integer.parseInt(tok.nextToken()) & 0xf);
          mappings[i] = codebook + revision;
        }
        else
        {
          throw new IOException(SharedLogger.getResource("INVALID_HTTP_CODEBOOK_FORMAT"));
        }
      }

      synchronized(owner.patternLock)
      {
        // Atomically update the patterns and compression codes
        owner.patterns = newPatterns;
        owner.compressionCodes = mappings;
      }

      // lastUpdated advances only after a successful install, so a file that fails to parse is
      // fetched and tried again on the next run.
      if(lastModified != -1)
      {
        lastUpdated = lastModified;
      }
    }
    catch(Throwable e)
    {
      // Catching Throwable keeps an error from escaping run, since an exception escaping a
      // TimerTask would end the Timer's thread and stop all later updates.
      SharedLogger.log(LogService.LEVEL_ERROR,
        SharedLogger.getResource("FAILED_TO_UPDATE_DEVICE2HTTPCOMPRESSION_MAP") + " " + e.getMessage());
    }
  }

}
