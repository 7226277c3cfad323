/*
 * Signals message-specific content that cannot be parsed, while keeping the header fields already
 * read so that a caller can still reply. GmeTransactionFailureMessage.parseSpecificMessage throws
 * it when a tag-48 field is missing or empty, or when trailing bytes do not form a non-empty
 * tag-64 error message, passing its own source, destination, confirm flag, transaction identifier
 * and content identifier.
 */
package net.rim.protocol.gme.implementation.parsing;

public class InvalidGmeFormatException extends GmeException {
  int _transactionId;
  byte[] _contentIdentifier;
  boolean _confirm;
  byte[] _destination;
  byte[] _source;

  /**
   * The arrays are kept by reference, and no argument is checked, so any of them may be null.
   */
  public InvalidGmeFormatException(String className, String functionName, String message,
    byte[] source,
    byte[] destination,
    boolean confirm,
    int transactionId,
    byte[] contentIdentifier) {
    super(className, functionName, message);
    _source = source;
    _destination = destination;
    _confirm = confirm;
    _transactionId = transactionId;
    _contentIdentifier = contentIdentifier;
  }

  public byte[] get_contentIdentifier() {
    return _contentIdentifier;
  }

  public byte[] get_destination() {
    return _destination;
  }

  public byte[] get_source() {
    return _source;
  }

  public int get_transactionId() {
    return _transactionId;
  }

  public boolean is_confirm() {
    return _confirm;
  }

  public void set_confirm(boolean confirm) {
    _confirm = confirm;
  }

  public void set_contentIdentifier(byte[] contentIdentifier) {
    _contentIdentifier = contentIdentifier;
  }

  public void set_destination(byte[] destination) {
    _destination = destination;
  }

  public void set_source(byte[] source) {
    _source = source;
  }

  public void set_transactionId(int transactionId) {
    _transactionId = transactionId;
  }
}
