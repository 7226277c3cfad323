/*
 * Turns a KML or zipped KML input stream into output written by BbMapWriter, and returns a
 * ResultCode byte. transcode peeks at the first four bytes, reads the first zip entry fully into
 * memory if the input is an archive, SAX-parses the XML with KmlHandler, and then hands the parsed
 * tree and the style tables to BbMapWriter. Unzip, parse and encode all share one deadline:
 * startTime plus timeout, both in milliseconds. The setters must run before transcode to have any
 * effect. getMessage, the counters and transcodeTimeMs are only meaningful after transcode
 * returns.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.kml.tle;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.Transcoder;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.io.BinaryStream;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.model2.Feature;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.model2.Folder;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.model.KmlHandler;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import net.rim.shared.service.log.LogService;

public class KmlTranscoder {

  /**
   * These defaults are the same limits that setBoundsFromString clamps to; they reach BbMapWriter
   * through setClip.
   */
  private int minLongitude = -18000000;
  private int minLatitude = -9000000;
  private int maxLongitude = 18000000;
  private int maxLatitude = 9000000;
  /**
   * Milliseconds allowed from startTime. It is compared against elapsed System.nanoTime() divided
   * by 1e6, and the same value is passed to the handler and the writer.
   */
  private double timeout;
  private int unzippedBytes;
  private int features;
  private int styles;
  private int folders;
  private int points;
  private int polygons;
  private int lines;
  private int pictures;
  private int links;
  private double parseTimeMs;
  private double transcodeTimeMs;
  /**
   * Defaults to 0.0 and is passed unchanged both to KmlHandler.setKmlVersion and to
   * BbMapWriter.setFormatVersion.
   */
  private double checkInterval;
  /**
   * nanoTime origin for the deadline and for parseTimeMs. It is set at construction, so any time
   * before transcode is called counts against the timeout unless setStartTime resets it.
   */
  long startTime;
  private String message;

  public KmlTranscoder() {
    super();
    this.timeout = Transcoder.getTimeoutPeriod();
    startTime = System.nanoTime();
    message = null;
  }

  public int transcode(InputStream is, OutputStream os) {
    // Peeking at the header needs mark/reset; BufferedInputStream supplies this for streams that
    // lack it.
    if (!is.markSupported()) {
      is = new BufferedInputStream(is);
    }
    InputStream stream = is;
    KmlHandler handler;
    SAXParser parser;
    byte[] buf = new byte[4];
    try {
      // Mark, read and reset leave the stream at its start, so the zip reader or the parser still
      // sees the header bytes. Entries that read does not fill stay 0, so input shorter than four
      // bytes fails the zip check and is parsed as plain XML.
      is.mark(buf.length);
      is.read(buf);
      is.reset();
    } catch (IOException ioe) {
      message = "Exception when reading first bytes.";
      TranscoderLogger.log(LogService.LEVEL_ERROR, "KMLTC", message);
      return ResultCode.PARSE_ERROR;
    }
    // "PK\3\4": the input is a zip archive (KMZ), unpack its first entry
    if (buf[0] == 0x50 && buf[1] == 0x4b && buf[2] == 0x03 && buf[3] == 0x04) {
      // Only the first archive entry is read; any later entries are ignored.
      ZipInputStream zis = new ZipInputStream(is);
      ZipEntry entry = null;
      try {
        entry = zis.getNextEntry();
      } catch (IOException ioe) {
        message = "Exception to get Zip Entry - " + ioe.getMessage();
        TranscoderLogger.log(LogService.LEVEL_ERROR, "KMLTC", message);
        return ResultCode.ZIP_ERROR;
      }
      if (entry == null) {
        message = "No Zip Entry.";
        TranscoderLogger.log(LogService.LEVEL_ERROR, "KMLTC", message);
        return ResultCode.ZIP_ERROR;
      }
      int bufSize = 10240;
      byte[] tmpBuf = new byte[bufSize];
      int readSize = 0;
      BinaryStream byteBuf = new BinaryStream();
      // The loop reads 10240-byte chunks until read returns -1. The deadline is checked only after
      // each chunk, so one blocked read is not cut short.
      while (true) {
        try {
          readSize = zis.read(tmpBuf);
        } catch (IOException ioe) {
          message = "Exception when reading zip stream - " + ioe.getMessage();
          TranscoderLogger.log(LogService.LEVEL_ERROR, "KMLTC", message);
          return ResultCode.ZIP_ERROR;
        }
        if (readSize < 0) {
          break;
        }
        // This count is never reset, so it adds up across transcode calls on the same instance.
        unzippedBytes += readSize;
        byteBuf.write(tmpBuf, 0, readSize);
        double duration = (System.nanoTime() - startTime) / 1000000.0;
        if (duration > timeout) {
          // Unlike the other failures, a timeout sets message but does not log it.
          message = "Time out during unzip file";
          return ResultCode.TIMEOUT;
        }
      }
      // The whole entry is held in memory and the parser reads it from this array instead of the
      // zip stream.
      stream = new ByteArrayInputStream(byteBuf.toArray());
    }
    try {
      SAXParserFactory f = SAXParserFactory.newInstance();
      // keep external entities and DTDs of untrusted KML from being loaded
      disableFeature(f, "http://xml.org/sax/features/external-general-entities");
      disableFeature(f, "http://xml.org/sax/features/external-parameter-entities");
      disableFeature(f, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
      parser = f.newSAXParser();
    } catch (ParserConfigurationException pce) {
      message = "Exception of parser - " + pce.getMessage();
      TranscoderLogger.log(LogService.LEVEL_ERROR, "KMLTC", message);
      return ResultCode.PARSER_SETUP_ERROR;
    } catch (SAXException se) {
      message = "Exception of SAX - " + se.getMessage();
      TranscoderLogger.log(LogService.LEVEL_ERROR, "KMLTC", message);
      return ResultCode.PARSER_SETUP_ERROR;
    }
    // Handing the same start time and limit to the handler means time already spent unzipping
    // reduces the parse budget.
    handler = new KmlHandler();
    handler.setTimeLimit(timeout);
    handler.setStartTime(startTime);
    handler.setKmlVersion(checkInterval);
    try {
      parser.parse(stream, handler);
    } catch (IllegalArgumentException e) {
      message = "Exception of SAX illegal argument - " + e.getMessage();
      TranscoderLogger.log(LogService.LEVEL_ERROR, "KMLTC", message);
      return ResultCode.PARSE_ERROR;
    } catch (IOException e) {
      message = "Exception of SAX IO - " + e.getMessage();
      TranscoderLogger.log(LogService.LEVEL_ERROR, "KMLTC", message);
      return ResultCode.PARSE_ERROR;
    } catch (SAXParseException ex) {
      message = "Exception of SAX parse - " + ex.getMessage();
      TranscoderLogger.log(LogService.LEVEL_ERROR, "KMLTC", message);
      return ResultCode.PARSE_ERROR;
    } catch (SAXException ex) {
      // A SAXException counts as TIMEOUT only when the handler reports it timed out; any other
      // SAXException becomes PARSE_ERROR.
      if (handler.isTimedOut()) {
        message = "Time out during kml parsing";
        return ResultCode.TIMEOUT;
      }
      message = "Exception of KML Parser - " + ex.getMessage();
      TranscoderLogger.log(LogService.LEVEL_ERROR, "KMLTC", message);
      return ResultCode.PARSE_ERROR;
    }
    long endTime = System.nanoTime();
    // Measured from startTime, so this includes unzip time and any delay before transcode was
    // called.
    parseTimeMs = (endTime - startTime) / 1000000.0;
    Feature root = handler.getDocument();
    if (root == null) {
      message = "Invalid KML file!";
      return ResultCode.PARSE_ERROR;
    } else if (((Folder) root).firstChild == null) {
      message = "No supported KML feature found!";
      return ResultCode.NO_SUPPORTED_FEATURES;
    } else {
      HashMap styleMap = handler.getStylesById();
      HashMap keyToIndex = handler.getStyleIdsByIndex();
      // Every setter is applied before run(), because the writer receives its tree, styles, output
      // stream, clip bounds and deadline only through them.
      BbMapWriter w = new BbMapWriter();
      w.setRoot(root);
      w.setStyleMap(styleMap);
      w.setIndexToKey(keyToIndex);
      w.setStream(os);
      w.setPageCount(handler.getPlacemarkCount());
      w.setEntryCount(handler.getStyleCount());
      w.setClip(minLongitude, minLatitude, maxLongitude, maxLatitude);
      w.setTimeLimitMs(timeout);
      w.setStartNanos(startTime);
      w.setFormatVersion(checkInterval);
      w.run();
      // An aborted writer is reported as TIMEOUT, and in that case none of the counters below are
      // updated.
      if (w.isAborted()) {
        message = "Time out during TLE encoding";
        return ResultCode.TIMEOUT;
      }
      // The counters are copied from the handler only on this success path, so after any failure
      // they keep their earlier values.
      this.features = handler.getPlacemarkCount();
      this.styles = handler.getStyleCount();
      this.folders = handler.getFolderCount();
      this.points = handler.getPointCount();
      this.polygons = handler.getPolygonCount();
      this.lines = handler.getNumLines();
      this.pictures = handler.getGroundOverlayCount();
      this.links = handler.getNetworkLinkCount();
      long endTime2 = System.nanoTime();
      // Counts only the encode step, from the end of parsing to after run() returns.
      this.transcodeTimeMs = (endTime2 - endTime) / 1000000.0;
      TranscoderLogger.log(LogService.LEVEL_DEBUG, "KMLTC", 
          "Number of transcoded features: styles=" + this.styles + ", folders=" + this.folders
              + ", points=" + this.points + ", polygons=" + this.polygons + ", lines="
              + this.lines + ", pictures=" + this.pictures + ", links=" + this.links);
      message = "Successful Finish!";
    }
    return ResultCode.OK;
  }

  /**
   * Tries to turn off one SAX feature by URI. A parser that rejects the feature keeps its own
   * default, and factory setup continues either way.
   */
  private static void disableFeature(SAXParserFactory factory, String feature) {
    try {
      factory.setFeature(feature, false);
    } catch (ParserConfigurationException e) {
      // feature unknown to this parser; its default stays
    } catch (SAXException e) {
      // feature not supported by this parser; its default stays
    }
  }

  /**
   * Arguments are in the order left, bottom, right, top and are stored without the clamping that
   * setBoundsFromString applies.
   */
  public void setBounds(int left, int bottom, int right, int top) {
    minLongitude = left;
    minLatitude = bottom;
    maxLongitude = right;
    maxLatitude = top;
  }

  /**
   * Expects "left,bottom,right,top". Any other number of parts leaves the bounds unchanged.
   * Integer.parseInt throws NumberFormatException on spaces or non-digits, and fields assigned
   * before the bad part keep their new values. Only the outer limits are clamped: for
   * "-20000000,0,100,200", minLongitude becomes -18000000 and the rest stay as given.
   */
  public void setBoundsFromString(String bounds) {
    String[] ords = bounds.split(",");
    if (ords.length == 4) {
      this.minLongitude = Integer.parseInt(ords[0]);
      this.minLatitude = Integer.parseInt(ords[1]);
      this.maxLongitude = Integer.parseInt(ords[2]);
      this.maxLatitude = Integer.parseInt(ords[3]);
      if (this.minLongitude < -18000000)
        this.minLongitude = -18000000;
      if (this.maxLongitude > 18000000)
        this.maxLongitude = 18000000;
      if (this.minLatitude < -9000000)
        this.minLatitude = -9000000;
      if (this.maxLatitude > 9000000)
        this.maxLatitude = 9000000;
    }
  }

  /**
   * Stays 0.0 until a parse finishes without an exception.
   */
  public double getParseTimeMs() {
    return parseTimeMs;
  }

  public double getTranscodeTimeMs() {
    return transcodeTimeMs;
  }

  public int getFeatures() {
    return features;
  }

  public int getStyles() {
    return styles;
  }

  public int getFolders() {
    return folders;
  }

  public int getPoints() {
    return points;
  }

  public int getPolygons() {
    return polygons;
  }

  public int getNumLines() {
    return lines;
  }

  public int getPictures() {
    return pictures;
  }

  public int getLinks() {
    return links;
  }

  /**
   * Must be called before transcode, since the unzip loop, the handler and the writer all measure
   * the deadline from this value.
   */
  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  /**
   * Replaces the value taken from Transcoder.getTimeoutPeriod at construction.
   */
  public void setTimeout(double timeoutInMilli) {
    this.timeout = timeoutInMilli;
  }

  /**
   * Null before transcode runs; after it runs, holds the text of the last outcome, including
   * timeouts, which are not logged.
   */
  public String getMessage() {
    return message;
  }

  /**
   * Stays 0 for input that is not zipped.
   */
  public int getUnzippedBytes() {
    return unzippedBytes;
  }

  public void setCheckInterval(double checkInterval) {
    this.checkInterval = checkInterval;
  }
}
