/*
 * Byte status codes that KmlTranscoder.transcode returns: OK is 0, error codes start at 10, and
 * TIMEOUT is 50.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.kml.tle;

public interface ResultCode {
  byte OK = 0;
  byte NO_SUPPORTED_FEATURES = 1;
  byte WARNING = 2;
  byte IO_ERROR = 10;
  byte PARSER_SETUP_ERROR = 20;
  byte ENCODE_ERROR = 30;
  byte ZIP_ERROR = 31;
  byte PARSE_ERROR = 32;
  byte FORMAT_ERROR = 33;
  byte ENCODING_ERROR = 34;
  byte TIMEOUT = 50;
}
