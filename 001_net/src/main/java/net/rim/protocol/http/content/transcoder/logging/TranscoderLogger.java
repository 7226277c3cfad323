package net.rim.protocol.http.content.transcoder.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.logging.at.Logger2;
import net.rim.ippp.logging.at.TextSanitizer;
import net.rim.ippp.http2.HttpLogger;
import net.rim.ippp.util.StackTraces;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * This class provides logging methods for use in the transcoder framework and
 * transcoders.
 */
public class TranscoderLogger extends HttpLogger {

  /**
   * Cached after the first successful lookup. While the broker lookup throws, this stays null and
   * the lookup is retried on every call.
   */
  private static Logger2 logService;

  /**
   * Helper method for writing a log entry for all publicly visible logging
   * methods.
   * 
   * @param label
   *          The prefix to use in the log entry.
   * @param lastTranscoderName
   *          The last transcoder used (if one is in use).
   * @param logEntry
   *          The message to be logged.
   */
  private static void internallog(String label, String lastTranscoderName, String logEntry) {
    // If the lookup fails, only a notice goes to standard out and the entry is dropped.
    try {
      if (logService == null) {
        logService = (Logger2) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
      }
    } catch (Exception e) {
      System.out.println("NO LogService Loaded");
      return;
    }

    // One attribute collects every line, so a single log call writes the whole entry.
    PaneLogAttribute logAttribute = new PaneLogAttribute();
    String logEntryTokens = logEntry;

    // Each line of the entry is written as its own log line to keep the
    // formatting.
    StringTokenizer tokenizer = new StringTokenizer(logEntryTokens, "\r\n");
    // CR and LF are separate delimiters, so CRLF splits once and blank lines are skipped. An empty
    // entry still sends an empty attribute. A null logEntry makes the StringTokenizer constructor
    // throw NullPointerException.
    while (tokenizer.hasMoreTokens()) {
      // The label and transcoder name are repeated on every line so each line stands on its own.
      logAttribute.add(TranscoderLogConstants.httpTranscoderLabel, label);
      if (lastTranscoderName != null) {
        logAttribute.add(TranscoderLogConstants.transcoder, lastTranscoderName);
      }
      logAttribute.add(null, tokenizer.nextToken());
      logAttribute.newLine();
    }
    logService.log(4, logAttribute);
  }

  /**
   * Generates a log entry of the form:<br>
   * [HTTP TRANSCODER LABEL]logEntry<br>
   * 
   * @param label
   *          The prefix to use in the log entry.
   * @param logEntry
   *          The message to be logged.
   */
  public static void log(String label, String logEntry) {
    // Gated by isLogging, unlike logStackTraceOfThrowable.
    if (!isLogging()) {
      return;
    }
    internallog(label, null, logEntry);
  }

  /**
   * Generates a log entry from the string form of the given attribute.
   * 
   * @param label
   *          The prefix to use in the log entry.
   * @param attribute
   *          An attribute representing its own log header and value.
   */
  public static void log(String label, PaneLogAttribute attribute) {
    if (!isLogging()) {
      return;
    }
    internallog(label, null, attribute.toString());
  }

  /**
   * Logs the stack trace of the given throwable, regardless of whether logging
   * is enabled.
   * 
   * @param label
   *          The prefix to use in the log entry.
   * @param t
   *          The exception to log.
   */
  public static void logStackTraceOfThrowable(String label, Throwable t) {
    // The stackTrace constant takes the transcoder-name slot, so it is tagged on each line of the
    // trace.
    internallog(label, TranscoderLogConstants.stackTrace, StackTraces.stackTraceToString(t));
  }
  
  public static String getResource(String key){
    return TextSanitizer.sanitize(key);
  }
}
