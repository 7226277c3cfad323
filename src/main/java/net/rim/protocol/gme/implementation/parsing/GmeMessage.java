package net.rim.protocol.gme.implementation.parsing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import net.rim.protocol.gme.implementation.servicelog.ServiceLogConstants;
import net.rim.shared.SharedLogger;
import net.rim.utility.formatting.MoreEncoding;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * 
 * The abstract base class for all message classes.  Contains fields that are common to all messages, such as version, content, and command.
 * Most importantly, allows the conversion of a binary message into POJOs, as well as vice versa.   
 */
public abstract class GmeMessage implements GmeConstants
{

  /**
  * Version number of this message.
  */
  protected int _versionNumber;
  /**
   * Identifier of the content of the message
   */
  protected byte[] _contentIdentifier;
  /**
  * Message command, identifies the type of message
  */
  protected int _command;
  protected ActionInterface _actionInterface;
  /**
   * Flag indicating whether the sender wants a confirm message.
   */
  protected boolean _confirm;
  /**
  * Unique name of the destination node
  */
  protected byte[] _destination;
  /**
  * Unique name of the source node
  */
  protected byte[] _source;
  /**
  * Unique message identifier.
  */
  protected byte[] _guid;
  /**
  * Transaction identifier. By increasing this number, the message can be returned
  * to a particular transaction, for example if a receiver must return an error message to the sender
  */
  protected int _transactionIdentifier;

  protected boolean _useGMEFlowControl = false;

  protected boolean usePushBack;

  protected String lowerLayerId;

  public String getLowerLayerId() {
    return lowerLayerId;
  }

  public void setLowerLayerId(String lowerLayerId) {
    this.lowerLayerId = lowerLayerId;
  }

  /**Valid commands currently, used by _command*/
  /**
   * Command identifying the message as a data message
   */
  public static final int COMMAND_DATA = 0x3;
  /**Message command used for delivery confirmation. Indicates that a message has been correctly received*/
  public static final int COMMAND_DELIVERY = 0xFC;
  /**Message command used to initiate the connection to an Intellicheck system*/
  public static final int COMMAND_SYSTEM_CHECK = 0xa;
  /**Message command used to acknowledge an intellicheck from an Intellicheck system*/
  public static final int COMMAND_SYSTEM_OK = 0xb;
  /**Message command used to indicate an error in the message (or other GME failure to accept the message properly)*/
  public static final int COMMAND_TRANSACTION_FAILURE = 0xFD;
  /**Default command*/
  public static final int COMMAND_INVALID = 0xFF;

  /**Strings describing each of the constants*/
  public static final String COMMAND_DATA_STR = "DATA";
  public static final String COMMAND_DELIVERY_STR = "DELIVERY";
  public static final String COMMAND_SYSTEM_CHECK_STR = "SYSTEM CHECK";
  public static final String COMMAND_SYSTEM_OK_STR = "SYSTEM OK";
  public static final String COMMAND_TRANSACTION_FAILURE_STR = "TRANSACTION_FAILURE";
  public static final String COMMAND_INVALID_STR = "INVALID";
  

  /**
  * Class variables to locate the correct GME parser given the command number
  */
  protected static Class[] _lookup = new Class[COMMAND_INVALID];

  static {
    // Fill in the factory parser map before any static calls
    (GmeMessage._lookup)[COMMAND_DATA] = new GmeDataMessage().getClass();
    (GmeMessage._lookup)[COMMAND_DELIVERY] = new GmeDeliveryMessage().getClass();
    (GmeMessage._lookup)[COMMAND_SYSTEM_CHECK] = new GmeSystemCheckMessage().getClass();
    (GmeMessage._lookup)[COMMAND_SYSTEM_OK] = new GmeSystemOkMessage().getClass();
    (GmeMessage._lookup)[COMMAND_TRANSACTION_FAILURE] = new GmeTransactionFailureMessage().getClass();
  }

  /**
   * Subclass constructors set _command. create() fills in the header fields afterwards.
   */
  protected GmeMessage() {
  }

  /** Returns the message as a byte array.
   * 
   * @exception java.io.IOException Thrown if there is a problem creating the
   *   <CODE>ByteArrayOutputStream</CODE> or writing to it.
   */
  public byte[] asByteArray() throws IOException {
    // Produces the same bytes as getPacket(). Closing a ByteArrayOutputStream has no effect.
    ByteArrayOutputStream dataOut = new ByteArrayOutputStream();
    this.writeTo(dataOut);
    dataOut.close();
    return dataOut.toByteArray();
  }

  /** Creates a <CODE>GmeMessage</CODE> from a byte array.
  * 
  * @exception GmeException 
  *  If there is a problem initializing the byte stream or with the byte stream.
  */
  public static GmeMessage create(byte[] data, byte[] requestLabel)
    throws GmeException
  {
    // The array is wrapped, not copied. requestLabel becomes the override source.
    return create(new ByteArrayInputStream(data), requestLabel);
  }

  /** Creates a <CODE>GmeMessage</CODE> from the specified Command key.  
  * 
  */
  public static GmeMessage create(int command) {
    /**
     * Find right parser given a command identifier
     */
    Class classToCreate = null;
    // Negative values, 255 and above, and unregistered commands below 255 all yield null.
    if (command >= 0 && command < GmeMessage._lookup.length) {
      classToCreate = (GmeMessage._lookup)[command];
    }
    GmeMessage result = null;
    try {
      if (classToCreate != null) {
        // Needs a public no-argument constructor. Reflection failures are caught below and null is
        // returned.
        result = (GmeMessage) classToCreate.newInstance();
      }
    }
    catch (IllegalAccessException e) {
    }
    catch (InstantiationException e) {
    }
    return result;
  }

  /**
  * Creates a <CODE>GmeMessage</CODE> from a data stream.
  * 
  * @exception InvalidVersionNumberException If the version number state
  *  that the version in the message is invalid and so no more processing is possible.
  */
  public static GmeMessage create(InputStream data, byte[] overrideSource)
    throws GmeException
  {
    GmeMessage result = null;
    String className, methodName;
    className = "GmeMessage";
    methodName = "create";
    try {
      // DataInputStream does not buffer, so reading alternately from data and din keeps both at
      // the same position.
      DataInputStream din = new DataInputStream(data);

      int fieldType, commandNumber;
      byte[] contentIdentifier, source, destination, guid;
      contentIdentifier = source = destination = guid = null;
      int transactionIdentifier, versionNumber;
      boolean confirm;
      confirm = false;
      transactionIdentifier = 0;
      versionNumber = 0;
      Object newMessage;
      newMessage = null;
      Class classToCreate;
      String errorMsg;

      //----------------Read the Gme Message
      //Read the version number, ERROR if not = 32 (0x20)
      versionNumber = data.read();
      // read() returns -1 at end of stream, which also fails this check.
      if (versionNumber != 32) {
        errorMsg =
          SharedLogger.getResource("EXPECTED_VERSION")
            + " "
            + 32
            + ", "
            + SharedLogger.getResource("RECEIVED_VERSION")
            + " "
            + versionNumber;

        throw new InvalidVersionNumberException(className, methodName, errorMsg);
      }

      //Extract the message fields until a end of message field is returned, 00 for 8 bits
      //Regarding the SourceTag, no validation of the source tag is performed at this level.
      while ((fieldType = data.read()) != 0) {
        //Extract the value size
        int valueSize = MoreEncoding.readMoreEncodedNumber(data);

        //Extract the value
        byte[] value = readValue(data, valueSize);
        // Fields are tag, length, value, repeated until a zero tag. Unknown tags are read and
        // dropped, and a repeated tag keeps its last value. For example, tag 33 with a 5-byte
        // value sets destination and confirm=true.
        if (fieldType == 16) {
          source = value;

        } else if (fieldType == 32) {
          //No confirm requested
          destination = value;
          confirm = false;

        } else if (fieldType == 33) {
          //Confirm requested
          destination = value;
          confirm = true;
        } else if (fieldType == 112) {
          //Message GUID
          guid = value;
        }
      }

      //For overriding the source
      if (overrideSource != null){
        // The override replaces the source even when the stream carried a source field.
        source = overrideSource;
      }
      //Extract the transaction identifier, which follows the end of the field loop
      transactionIdentifier = din.readInt();

      //--------------Read the Content
      fieldType = data.read();

      // readInt above consumed exactly 4 big-endian bytes. The content field must come next, with
      // tag 80.
      if (fieldType != 80) {
        errorMsg =
          SharedLogger.getResource("EXPECTED")
            + " "
            + 80
            + ", "
            + SharedLogger.getResource("RECEIVED")
            + " "
            + fieldType;

        throw new ContentNotSpecifiedException(className, methodName, errorMsg);
      }

      //Extract the value size
      int valueSize = MoreEncoding.readMoreEncodedNumber(data);
      //Extract the value
      contentIdentifier = readValue(data, valueSize);

      //Use the lookup table to find the correct parser class
      commandNumber = data.read();
      classToCreate = null;
      // -1 at end of stream and 255 both miss the table and take the invalid-message branch.
      if (commandNumber >= 0 && commandNumber < GmeMessage._lookup.length) {
        classToCreate = (GmeMessage._lookup)[commandNumber];
      }

      // In this branch the rest of the stream after the command byte is not read.
      if (classToCreate == null) {
        //Don't allow unknown COMMANDS from unauthorized nodes
        //Instead create an invalid command message
        newMessage = new GmeInvalidMessage();

        //Record the fields already read in
        GmeInvalidMessage newGmeMsg = (GmeInvalidMessage) newMessage;
        newGmeMsg.set_confirm(confirm);
        newGmeMsg.set_contentIdentifier(contentIdentifier);
        newGmeMsg.set_source(source);
        newGmeMsg.set_destination(destination);
        newGmeMsg.set_guid(guid);
        newGmeMsg.set_transactionIdentifier(transactionIdentifier);
        newGmeMsg.set_versionNumber(versionNumber);
        //For an invalid command, the error code is always 0x41
        newGmeMsg.set_errorCode(65);
        //Clear the possible message
        newGmeMsg.set_errorMessage("");
      } else {

        // Reflection failures here are caught below and leave result null.
        newMessage = classToCreate.newInstance();
        //Record the fields already read in
        GmeMessage newGmeMsg = (GmeMessage) newMessage;
        newGmeMsg.set_confirm(confirm);
        newGmeMsg.set_contentIdentifier(contentIdentifier);
        newGmeMsg.set_source(source);
        newGmeMsg.set_destination(destination);
        newGmeMsg.set_guid(guid);
        newGmeMsg.set_transactionIdentifier(transactionIdentifier);
        // Header fields are set before parseSpecificMessage so subclass parsers can copy them into
        // the exceptions they throw.
        newGmeMsg.set_versionNumber(versionNumber);

        //Call the new message's parser for the rest of the data
        newGmeMsg.parseSpecificMessage(din);
      }
      result = (GmeMessage) newMessage;
    }
    catch (IllegalAccessException e) {
    }
    catch (InstantiationException e) {
    }
    catch (IOException e) {
      // Stream errors, including a short read, are rethrown as GmeException.
      throw new GmeException(className, methodName, e.toString());
    }
    return result;
  }

  /** Returns a string describing the differences (if any) between the
   * specified GmeMessage and this GmeMessage.
   * @param base GmeMessage
   */
  public String difference(GmeMessage base) {
    // Each entry gives this message's value as "expected" and base's as "actual". GUID and confirm
    // flag are not compared, so equals ignores them too.
    String diffString = new String();
    if (base.get_versionNumber() != _versionNumber) {
      diffString +=
        "Expected version number is "
          + _versionNumber
          + ", actual is "
          + base.get_versionNumber()
          + ". ";
    }
    if (!Arrays.equals(base.get_contentIdentifier(), _contentIdentifier)) {
      diffString +=
        "Expected content identifier is "
          + _contentIdentifier
          + ", actual is "
          + base.get_contentIdentifier()
          + ". ";
    }
    if (base.get_command() != _command) {
      diffString +=
        "Expected command is "
          + _command
          + ", actual is "
          + base.get_command()
          + ". ";
    }
    if (!Arrays.equals(base.get_destination(), _destination)) {
      diffString +=
        "Expected destination is "
          + new String(_destination)
          + ", actual is "
          + new String(base.get_destination())
          + ". ";
    }
    if (!Arrays.equals(base.get_source(), _source)) {
      diffString +=
        "Expected source is "
          + new String(_source)
          + ", actual is "
          + new String(base.get_source())
          + ". ";
    }
    if (base.get_transactionIdentifier() != _transactionIdentifier) {
      diffString +=
        "Expected transaction identifier is "
          + _transactionIdentifier
          + ", actual is "
          + base.get_transactionIdentifier()
          + ". ";
    }
    return diffString;
  }

  /**
   * Compares two GME messages using their difference() method.
   * 
   *  @returns boolean Indicating whether tow GME messages are equal
   */
  public boolean equals(Object obj) {
    // obj must be a GmeMessage; any other type fails the cast.
    GmeMessage msg = (GmeMessage) obj;
    return (difference(msg).length() == 0);
  }

  public abstract void execute() throws Throwable;

  public ActionInterface get_actionInterface() {
    return _actionInterface;
  }

  //Accessors
  /** Returns the type of the message. 
   * 
   * @return type of the message
   */
  public int get_command() {
    return _command;
  }

  /** Returns a string representation of the command. 
   * 
   * @return a string representation of the command
   */
  public String get_command_string() {

    // Any command without a case here, including COMMAND_INVALID, reports INVALID.
    switch (_command) {
      case COMMAND_DATA :
        return COMMAND_DATA_STR;
      
      case COMMAND_DELIVERY :
        return COMMAND_DELIVERY_STR;
      
      case COMMAND_SYSTEM_CHECK :
        return COMMAND_SYSTEM_CHECK_STR;
      
      case COMMAND_SYSTEM_OK :
        return COMMAND_SYSTEM_OK_STR;
      
      case COMMAND_TRANSACTION_FAILURE :
        return COMMAND_TRANSACTION_FAILURE_STR;
      
      default :
        return COMMAND_INVALID_STR;
    }
  }

  /** Returns the content identifier of this GmeMessage.
   *  
   * @return content identifier of this GmeMessage
   */
  public byte[] get_contentIdentifier() {
    return _contentIdentifier;
  }

  /** Returns the destination of this GmeMessage.
   */
  public byte[] get_destination() {
    return _destination;
  }

  /** Returns the source of this GmeMessage.
   */
  public byte[] get_source() {
    return _source;
  }

  /** Returns the transaction identifier of this GmeMessage.
  */
  public int get_transactionIdentifier() {
    return _transactionIdentifier;
  }

  /** Returns the version number of this GmeMessage.
   */
  public int get_versionNumber() {
    return _versionNumber;
  }

  /** Returns the packet/message 
   * 
   * @return Byte array of the packet
   * @exception IOException Thrown if the stream could not be created or written
   * to. 
   */
  public byte[] getPacket() throws IOException{
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      this.writeTo(stream);
      return stream.toByteArray();
    }

  public boolean is_confirm() {
    return _confirm;
  }

  /**
   * Parse the message dependant fields and finish processing.  When an error is encountered,
   * exceptions are used to return control
   * @param data DataInputStream containing the byte array of the packet, profile, and push request fields.
   * @exception InvalidGmeFormatException An exception is thrown when invalid content is encountered that would make it impossible to determine the source of the packet, or nature of the acknowledgement back to the the sender
   */

  protected abstract void parseSpecificMessage(DataInputStream data)
    throws InvalidGmeFormatException, IOException;

  /**
   * Reads the number of GME data bytes specified by the GME size at 
   * the current position within the given data stream.
   *
   * @exception IOException You'll get an IOException for some errors.
   */
  public static byte[] readGmeData(DataInputStream dataInputStream)
    throws IOException
  {
    // A MoreEncoding length prefix, then exactly that many bytes.
    int length = MoreEncoding.readMoreEncodedNumber(dataInputStream);
    return readBytes(dataInputStream, length);
  }

  /**
   * Reads a big-endian integer whose byte count is given by the GME size at 
   * the current position within the given stream.
   *
   * @exception IOException You'll get an IOException for some errors.
   */
  public static int readGmeInteger(InputStream inputStream)
    throws IOException
  {
    int length = MoreEncoding.readMoreEncodedNumber(inputStream);
    int value = 0;
    int read;
    // Big-endian: length 2 with bytes 0x01 0x02 gives 258. Past 4 bytes the high bytes shift out
    // of the int.
    while (length > 0) {
      read = inputStream.read();
      value = (value << 8) + read;
      length--;
    }
    return value;
  }

  /**
  * Read the specified number of bytes from the InputStream as a byte array.
  */
  protected static byte[] readValue(InputStream data, int valueSize)
    throws IOException
  {
    return readBytes(data, valueSize);
  }

  /**
  * Reads exactly the given number of bytes, growing the result only as data arrives.
  */
  private static byte[] readBytes(InputStream in, int size) throws IOException
  {
    // A zero size returns an empty array without reading.
    if (size < 0) {
      throw new IOException("Invalid value size: " + size);
    }
    // The buffer is at most 8192 bytes and the output grows as bytes arrive, so a large declared
    // size costs memory only once its data is actually read.
    int chunk = Math.min(size, 8192);
    ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
    byte[] buffer = new byte[chunk];
    int remaining = size;
    while (remaining > 0) {
      int n = in.read(buffer, 0, Math.min(buffer.length, remaining));
      // End of stream before size bytes gives EOFException. For example, size 10 with 6 bytes left
      // reports "Expected 10 bytes, received 6".
      if (n < 0) {
        throw new EOFException("Expected " + size + " bytes, received " + (size - remaining));
      }
      out.write(buffer, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }

  /**
   * Identifies an action interface used by the message to send addition messages in response to the content of the message.
   */
  public void set_actionInterface(ActionInterface actionInterface) {
    _actionInterface = actionInterface;
  }

  //Setters
  public void set_confirm(boolean confirm) {
    _confirm = confirm;
  }

  /** Sets the content identifier of this GmeMessage.
   *  
   * @param contentIdentifier content identifier
   */
  public void set_contentIdentifier(byte[] contentIdentifier) {
    _contentIdentifier = contentIdentifier;
  }

  public void set_destination(byte[] destination) {
    _destination = destination;
  }

  public void set_source(byte[] source) {
    _source = source;
  }

  public void set_transactionIdentifier(int transactionIdentifier) {
    _transactionIdentifier = transactionIdentifier;
  }
  public void set_versionNumber(int version) {
    _versionNumber = version;
  }
  
  /** Writes the object out through the specified output stream. 
   *  
   * @param out the stream to write the object to
   * @exception IOException thrown when there is a problem writing to the stream
   */
  protected void writeTo(OutputStream out) throws IOException {
    // _source, _destination and _contentIdentifier must be non-null. The command byte is not
    // written here. Each subclass appends it after calling this, where create reads it right after
    // the content identifier.
    DataOutputStream dout = new DataOutputStream(out);
    out.write(32);
    out.write(16);
    if (_guid != null) {
      MoreEncoding.writeMoreEncodedNumber(out, _guid.length);
      writeValue(out,_guid);
      out.write(96);
      MoreEncoding.writeMoreEncodedNumber(out, _source.length);
      writeValue(out,_source);
    } else {
      MoreEncoding.writeMoreEncodedNumber(out, _source.length);
      writeValue(out,_source);
    }
    
    // 33 asks for confirmation and 32 does not, matching the tags create reads.
    if (_confirm)
      out.write(33);
    else
      out.write(32);
    MoreEncoding.writeMoreEncodedNumber(out, _destination.length);
    writeValue(out,_destination);
    // The zero tag ends the field list. The 4-byte big-endian transaction identifier follows, then
    // the content field with tag 80.
    out.write(0);
    dout.writeInt(_transactionIdentifier);
    out.write(80);
    MoreEncoding.writeMoreEncodedNumber(out, _contentIdentifier.length);
    writeValue(out,_contentIdentifier);
  }

  /**
   * Every field value goes through here, so an override changes how all of them are written.
   */
  protected void writeValue(OutputStream out, byte[] value) throws IOException
    {
        out.write(value);
    }

  public void set_guid(byte[] guid) {
    _guid = guid;
  }
  public byte[] get_guid() {
    return _guid;
  }

 /**
  * Appends GME message fields to a <code>PaneLogAttribute</code> object.
  * 
  * @param attribute an object that holds GME message fields
  */
 public void appendLogAttributes(PaneLogAttribute attribute)
 {
   // new String uses the platform default charset. Source, destination and content identifier must
   // be non-null.
   attribute
     .appendInt(ServiceLogConstants.Attribute_GMETAG, get_transactionIdentifier());
   attribute
     .appendPair(ServiceLogConstants.Attribute_GMEID, new String(get_contentIdentifier()));
   attribute
     .appendPair(ServiceLogConstants.Attribute_SOURCE, new String(get_source()));
   attribute.appendPair(
     ServiceLogConstants.Attribute_DESTINATION,
     new String(get_destination()));
   attribute.appendPair(
     ServiceLogConstants.Attribute_COMMAND,
     get_command_string());
 }
 public void set_useGMEFlowControl(boolean useGMEFlowControl) {
    _useGMEFlowControl = useGMEFlowControl;
  }
  public boolean get_useGMEFlowControl() {
    return _useGMEFlowControl;
  }
	public void setUsePushBack(boolean usePushBack) {
		this.usePushBack = usePushBack;
	}
	public boolean getUsePushBack() {
		return usePushBack;
	}
}
