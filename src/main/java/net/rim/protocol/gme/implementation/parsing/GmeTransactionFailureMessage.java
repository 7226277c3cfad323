package net.rim.protocol.gme.implementation.parsing;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import net.rim.protocol.gme.implementation.utilities.GmeUtilityMethods;
import net.rim.shared.SharedLogger;
import net.rim.utility.formatting.MoreEncoding;

/**
  *A GME transaction failure message object is created whenever a
  *transaction for a given GME transaction failure is
  *created and sent.
  *
  *In some situations, when a GME parse error is encountered, parsing ceases and an error message is sent. This class implements all the fields enumerated and required in that case.
  *  
  */
public class GmeTransactionFailureMessage extends GmeMessage
{
  /**
   * Error code describing the type of the message. 
   */
  protected int _errorCode;
  /**
   * Error message describing the error
   */
  protected byte[] _errorMessage;
  /**
   * The transaction identifier that caused the error
   */
  protected int _errorTransactionIdentifier;
  /**
  * Default Constructor
  */
  public GmeTransactionFailureMessage()
  {
    _command = COMMAND_TRANSACTION_FAILURE;
  }
  /**
   * Expects two non-empty fields with tag 48, the failed transaction identifier then the error
   * code. An optional non-empty message with tag 64 may follow.
   */
  protected void parseSpecificMessage(DataInputStream data)
    throws InvalidGmeFormatException, IOException
  {
    /**
     * Initialize local variable
     **/
    int valueSize;
    int fieldType;
    String methodName = "parseMessageDependantData";
    String className = "GmeTransactionFailureMessage";

    /**
     * Extract the GME transaction failure message specific fields
     **/

    //Extract the type of the next field
    fieldType = data.read();

    //Extract the value size
    valueSize = MoreEncoding.readMoreEncodedNumber(data);

    //Check if valid
    if ((fieldType != 48) || (valueSize < 1))
    {
      // The header fields read by create are copied into the exception so a handler still has
      // source, destination and identifiers.
      throw new InvalidGmeFormatException(
        className,
        methodName,
        SharedLogger.getResource("MISSING_TRANSACTIONID"),
        this.get_source(),
        this.get_destination(),
        this.is_confirm(),
        this.get_transactionIdentifier(),
        this.get_contentIdentifier());
    }

    //Extract the transaction identifier
    _errorTransactionIdentifier =
      GmeUtilityMethods.byteArraytoInt(readValue(data, valueSize));

    //Extract the type of the next field
    fieldType = data.read();

    //Extract the value size
    valueSize = MoreEncoding.readMoreEncodedNumber(data);

    //Check if valid
    if ((fieldType != 48) || (valueSize < 1))
    {
      throw new InvalidGmeFormatException(
        className,
        methodName,
        SharedLogger.getResource("MISSING_ERRORCODE"),
        this.get_source(),
        this.get_destination(),
        this.is_confirm(),
        this.get_transactionIdentifier(),
        this.get_contentIdentifier());
    }

    //Extract the code
    _errorCode = GmeUtilityMethods.byteArraytoInt(readValue(data, valueSize));

    //Extract the type of the next field
    //If there are fields after "code", they could be the message"
    //Or the next message
    if (data.available() > 0)
    {
      // available() counts only bytes readable without blocking. The message is read only when
      // such bytes exist. Any trailing field other than a non-empty tag 64 is a format error.
      fieldType = data.read();

      //Extract the value size
      valueSize = MoreEncoding.readMoreEncodedNumber(data);

      //Check if valid
      //If valid assume after the "code" field is a "message"
      //Get the message
      //Else, error in message, don't construct the rest of the packet, bail
      if ((fieldType == 64) && (valueSize > 0))
      {
        _errorMessage = readValue(data, valueSize);

      } else
      {
        throw new InvalidGmeFormatException(
          className,
          methodName,
          SharedLogger.getResource("MISSING_OPTIONAL_ERROR_MSG"),
          this.get_source(),
          this.get_destination(),
          this.is_confirm(),
          this.get_transactionIdentifier(),
          this.get_contentIdentifier());
      }
    }
  }

  /**
   * Implementation of GmeMessage:execute()
   *
   **/
  public void execute()
  {
    return;

  }

  /**
  * Create and return a text description. For testing only
  */
  public String toString()
  {
    //Local variables
    StringBuffer buf = new StringBuffer();
    // A null message prints as an empty suffix.
    buf.append("Transaction Failure Message:").append(_errorMessage == null ? "" : new String(_errorMessage));
    return buf.toString();
  }

  /** Writes the object out through the specified output stream. 
   * 
   * @param out the stream to write the object to
   * @exception IOException thrown when there is a problem writing to the stream
   */
  public void writeTo(OutputStream out) throws IOException
  {
    byte[] valueBytes;
    super.writeTo(out);
    // 253 (0xFD) is the command byte. The failed transaction identifier and the error code follow
    // under tag 48, and the message under tag 64 only when set.
    out.write(253);
    out.write(48);
    valueBytes = GmeUtilityMethods.intToByteArray(_errorTransactionIdentifier);
    MoreEncoding.writeMoreEncodedNumber(out, valueBytes.length);
    writeValue(out,valueBytes);
    out.write(DATA_INTEGER);
    valueBytes = GmeUtilityMethods.intToByteArray(_errorCode);
    MoreEncoding.writeMoreEncodedNumber(out, valueBytes.length);
    writeValue(out,valueBytes);
    if (_errorMessage != null)
    {
      out.write(64);
      MoreEncoding.writeMoreEncodedNumber(out, _errorMessage.length);
      writeValue(out,_errorMessage);
    }
  }

  //Accessors
  /**
   * Returns the error code.
   * 
   * @return error code
   */
  public int get_errorCode()
  {
    return _errorCode;
  }
  
  /**
   * Returns the error message.
   * 
   * @return error message
   */
  public byte[] get_errorMessage()
  {
    return _errorMessage;
  }
  
  /**
   * Returns the error transaction identifier.
   * 
   * @return error transaction identifier
   */
  public int get_errorTransactionIdentifier()
  {
    return _errorTransactionIdentifier;
  }

  /**
   * Sets the error code.
   * 
   * @param errorCode error code
   */
  public void set_errorCode(int errorCode)
  {
    _errorCode = errorCode;
  }
  
  /**
   * Sets the error message.
   * 
   * @param errorMessage
   */
  public void set_errorMessage(byte[] errorMessage)
  {
    _errorMessage = errorMessage;
  }
  
  /**
   * Sets the error transaction identifier.
   * 
   * @param errorTransactionIdentifier error transaction identifier
   */
  public void set_errorTransactionIdentifier(int errorTransactionIdentifier)
  {
    _errorTransactionIdentifier = errorTransactionIdentifier;
  }

  /** Returns a string describing the differences (if any) between the
   * specified <code>GmeMessage</code> and this <code>GmeMessage</code>.
   * 
   * @return a string describing the differences (if any) between the specified <code>GmeMessage</code>
   */
  public String difference(GmeMessage base)
  {
    String diffString = super.difference(base);
    // base must be a GmeTransactionFailureMessage; any other type fails the cast.
    GmeTransactionFailureMessage errmsg = (GmeTransactionFailureMessage) base;

    if (errmsg.get_errorCode() != _errorCode)
    {
      diffString +=
        "Expected error code is "
          + _errorCode
          + ", actual is "
          + errmsg.get_errorCode()
          + ". ";
    }
    if (!Arrays.equals(errmsg.get_errorMessage(), _errorMessage))
    {
      diffString +=
        "Expected error message is "
          + (_errorMessage == null ? "null" : new String(_errorMessage))
          + ", actual is "
          + (errmsg.get_errorMessage() == null ? "null" : new String(errmsg.get_errorMessage()))
          + ". ";
    }
    if (errmsg.get_errorTransactionIdentifier() != _errorTransactionIdentifier)
    {
      diffString +=
        "Expected error transaction identifier is "
          + _errorTransactionIdentifier
          + ", actual is "
          + errmsg.get_errorTransactionIdentifier()
          + ". ";
    }
    return diffString;
  }

}
