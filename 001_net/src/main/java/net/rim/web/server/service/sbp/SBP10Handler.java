/*
 * Converts service book XML into binary service records and decodes binary acknowledgements back
 * into XML, using a JAXB context, schema and object factory that are shared and set up once when
 * the class loads. encodeChunks parses the XML with a SAX reader that does not resolve external
 * entities. It validates against the schema when one was loaded, then for each service record
 * writes a version byte followed by a raw byte block, tagged data segments, or length-prefixed
 * commands. writeDataSegments, writeFields and writeCommands call into one another, building
 * nested blocks in memory buffers so each length is known before it is written. initialize must
 * run before encodeChunks or decodeToString, because it creates the unmarshaller and marshaller
 * they use.
 */
package net.rim.web.server.service.sbp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import net.rim.ippp.platform.core.protocol.push.mds.servicebook.ProtocolCodec;
import net.rim.ippp.platform.core.protocol.push.mds.servicebook.PushException;
import net.rim.ippp.core.base.util.logging.resources.ServerLogger;
import net.rim.protocol.http.content.transcoder.utility.RawContentEncoding;
import net.rim.protocol.servicebookpusher.sbp10.Command;
import net.rim.protocol.servicebookpusher.sbp10.CommandData;
import net.rim.protocol.servicebookpusher.sbp10.DataSegment;
import net.rim.protocol.servicebookpusher.sbp10.EncodingType;
import net.rim.protocol.servicebookpusher.sbp10.Field;
import net.rim.protocol.servicebookpusher.sbp10.HexBinaryValue;
import net.rim.protocol.servicebookpusher.sbp10.IntegerValue;
import net.rim.protocol.servicebookpusher.sbp10.ObjectFactory;
import net.rim.protocol.servicebookpusher.sbp10.ServiceBook;
import net.rim.protocol.servicebookpusher.sbp10.ServiceRecord;
import net.rim.protocol.servicebookpusher.sbp10.StringValue;
import net.rim.utility.formatting.LTEUtilities;
import net.rim.utility.formatting.MoreEncoding;
import net.rim.utility.formatting.TLEUtilities;

public class SBP10Handler extends ProtocolCodec {

    /**
     * Stays null if context creation throws in the static block, which later makes initialize
     * throw.
     */
    private static JAXBContext jaxbContext = null;
    private static Schema schema = null;
    private static ObjectFactory objectFactory = null;

    static {
	try {
	    jaxbContext = JAXBContext.newInstance(ServiceBook.class);

	    SchemaFactory sf =
		SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");

	    // If this resource is missing, schema stays null, and passing null to setSchema leaves
	    // unmarshalling unvalidated.
	    InputStream is =
		ClassLoader.getSystemClassLoader().
		    getResourceAsStream("www.blackberry.net/servicebook10.xsd");

	    if (is != null)
		schema = sf.newSchema(new StreamSource(is));

	} catch (Exception e) {
	    e.printStackTrace();
	}
	// Created outside the try so decodeToString has a factory even when the JAXB or schema setup
	// failed.
	objectFactory = new ObjectFactory();
    }

    /**
     * Constructor method
     */
    public SBP10Handler() throws JAXBException, PushException {
	super();
    }

    /**
     * Initialization method. Creates the unmarshaller and the marshaller.
     */
    @Override
    public void initialize() throws JAXBException, PushException {
	if (jaxbContext != null) {
	    unmarshaller = jaxbContext.createUnmarshaller();
	    unmarshaller.setSchema(schema);
	    marshaller = jaxbContext.createMarshaller();
	    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
	    // The indent property name is specific to the JAXB reference implementation; other
	    // providers may reject it with a PropertyException.
	    marshaller.setProperty("com.sun.xml.bind.indentString", "  ");
	} else {
	    throw new PushException("JAXBContext null");

	}
    }

    /**
     * Encodes a xml SBP message as byte arrays, one per service record.
     */
    @Override
    public Vector<byte[]> encodeChunks(byte[] content, String encoding) 
	throws PushException { 
	
	// Fails fast when initialize was not called or did not succeed.
	if (unmarshaller == null) 
	    throw new PushException("Unmarshaller null");
	
	// A null body yields zero records rather than an error.
	if (content == null) {
	    return new Vector<byte[]> ();
	}

	try {
	    Vector<byte[]> result = new Vector<byte[]>();

	    // use user specified encoding otherwise guess xml encoding
	    String charEnc = encoding == null ?
		RawContentEncoding.guessEncoding(content) :
		encoding;

	    // extract xml from character data, dropping anything before
	    // the xml declaration
	    String cData = new String(content, charEnc);
	    // For example, a body "ab<?xml ..." gives index 2, so the two leading characters are cut
	    // off; a body with no declaration is kept whole.
	    int xmlStartIdx = cData.indexOf("<?xml");
	    cData = xmlStartIdx != -1 ? cData.substring(xmlStartIdx) : cData;

	    // copy without newline and tab chars for the log
	    String normalizedBody = cData.replaceAll("\n|\r|\t", "");
	    
	    StringBuffer logMsg = new StringBuffer(1024);
	    logMsg.append(ServerLogger.getResourceString("SBPUSH_ACTION")).append(' ');
	    logMsg.append(ServerLogger.getResourceString("XML_ENCODING")).append(" = ").append(charEnc).append(", ");
	    logMsg.append(ServerLogger.getResourceString("POST_BODY_LENGTH")).append(" = ").append(content.length).append(", ");
	    logMsg.append(ServerLogger.getResourceString("NORMALIZED_BODY")).append(" = ").append(normalizedBody);
	    // Logged at level 4 with the whole body flattened to one line.
	    ServerLogger.log(4, logMsg.toString());

	    // parse without resolving external entities
	    SAXParserFactory parserFactory = SAXParserFactory.newInstance();
	    parserFactory.setNamespaceAware(true);
	    // Both features are switched off so entity references cannot pull in outside files or URLs
	    // during parsing.
	    parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();

	    // Content before the xml declaration is dropped; otherwise the original bytes are parsed,
	    // so the parser finds the encoding from the XML itself.
	    ServiceBook sbXML =
		(ServiceBook) unmarshaller.
		unmarshal(new SAXSource(xmlReader,
					new InputSource(new ByteArrayInputStream(xmlStartIdx > 0 ? cData.getBytes(charEnc) : content))));

	    // Decoded once per record below, so a malformed version only fails when at least one
	    // record exists.
	    String dataFormatVersion = sbXML.getDataFormatVersion();

	    for (ListIterator<ServiceRecord> li =
		     sbXML.getServiceRecord().listIterator();
		 li.hasNext(); ) {
		// collect bytes from each field
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		// write dataFormatVersion to the stream as a single byte.
		// It is given as a number string such as 0x30
		int barValue = Integer.decode(dataFormatVersion).intValue();
		dos.write(barValue);

		ServiceRecord sbRecord = li.next();
		// A record that has none of these three parts encodes to the single version byte.
		byte [] byteBlock = sbRecord.getByteBlock();
		List<DataSegment> dataSegments = sbRecord.getDataSegment();
		List<Command> commands = sbRecord.getCommand();
		// A service record is encoded from its opaque byte block if
		// present, otherwise from its data segments followed by a
		// single 0x00 terminator byte, otherwise from its command
		// blocks.
		if (byteBlock != null) {
		    // An IOException here is printed and the record is still added with whatever bytes
		    // were written.
		    try {
			dos.write(byteBlock);
		    } catch (IOException ioe) {
			ioe.printStackTrace();
		    }
		} else if (! dataSegments.isEmpty()) {
		    writeDataSegments(dos, dataSegments);
		    // write terminator record
		    dos.write(0);
		    
		} else if (! commands.isEmpty()) {
		    writeCommands(dos, commands);
		}

		// add the encoded record as one byte block
		result.add(baos.toByteArray());
	    }
	    return result;

	} catch (NumberFormatException nfe) {
	    throw new PushException(ServerLogger.getResourceString("INVALID_SB_DATA_FORMAT_VERSION"),
				    nfe);

	} catch (JAXBException je) {
	    throw new PushException(je);
	} catch (IOException ioe) {
	    throw new PushException(ioe);
	} catch (ParserConfigurationException pce) {
	    // Parser setup and SAX errors are wrapped in a JAXBException before they reach the
	    // PushException, the same way unmarshalling errors are reported.
	    throw new PushException(new JAXBException(pce));
	} catch (SAXException se) {
	    throw new PushException(new JAXBException(se));
	}
    }

    /**
     * Each segment becomes either one tagged block of its nested fields or one tagged value. Among
     * values, the integer is checked first, then hex, then string, and a segment with none of them
     * writes nothing. A size of "variable" on an integer becomes 0 through parseFieldSize.
     */
    private void writeDataSegments(DataOutputStream dos, 
				   List<DataSegment> dataSegments) 
	throws IOException, UnsupportedEncodingException {
	
	for (ListIterator<DataSegment> ds = dataSegments.listIterator();
	     ds.hasNext(); ) {
	    DataSegment dataSegment = ds.next();
	    short fieldType = dataSegment.getTypeByteCode();

	    // Write list of embedded fields to data output stream as
	    // one tagged block
	    List<Field> fields = dataSegment.getField();
	    if (fields.size() > 0) {
		writeFields(fieldType, dos, fields);

	    } else {
		IntegerValue intValue = dataSegment.getIntegerValue();
		HexBinaryValue hexValue = dataSegment.getHexBinaryValue();
		StringValue stringValue = dataSegment.getStringValue();

		if (intValue != null) {
		    TLEUtilities.
			writeTaggedNumber(dos, fieldType,
					  intValue.getValue().intValue(),
					  0, parseFieldSize(intValue.getSize()));
		} else if (hexValue != null) {
		    TLEUtilities.
			writeTaggedBytes(dos, fieldType, hexValue.getValue(), 0);

		} else if (stringValue != null) {
		    byte[] stringVal = encodeStringValue(stringValue);
		    TLEUtilities.writeTaggedBytes(dos, fieldType, stringVal, 0);
		}
	    }
	}
    }

    /**
     * Each command is written as a code byte, the flag bytes, the compressed length of its body,
     * and then the body. The body holds a version byte, the optional byte block and then the data
     * segments. All commands are buffered so their combined length can be written as a compressed
     * prefix before them.
     */
    private void writeCommands(DataOutputStream dos, List<Command> commands)
	throws IOException, UnsupportedEncodingException {
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	DataOutputStream out = new DataOutputStream(baos);

	for (ListIterator<Command> co = commands.listIterator();
	     co.hasNext(); ) {
	    Command command = co.next();
	    // service command code
	    out.writeByte(command.getServiceCommand());

	    // command flag bytes
	    out.write(command.getCommandFlag());

	    ByteArrayOutputStream command_baos = new ByteArrayOutputStream();
	    DataOutputStream command_out = new DataOutputStream(command_baos);
	    // The version byte is written into the body buffer, so it is counted in the body length
	    // written below.
	    command_out.writeByte((command.getCommandVersion()).shortValue());
	    CommandData commandData = command.getCommandData();
	    // Both the byte block and the data segments are written when both are present, the byte
	    // block first.
	    byte[] byteBlock = commandData.getByteBlock();
	    if (byteBlock != null)
		command_out.write(byteBlock);
	    writeDataSegments(command_out, commandData.getDataSegment());

	    // write command length and data
	    out.write(MoreEncoding.getCompressedInt(command_out.size()));
	    out.write(command_baos.toByteArray());
	}
	// total length of commands data block
	dos.write(MoreEncoding.getCompressedInt(out.size()));
	dos.write(baos.toByteArray());

    }

    /**
     * Writes every field into a local buffer, then emits the buffer as a single tagged block typed
     * by dataSegType. A field with nested fields recurses using its own type code as the block
     * type, so nesting depth follows the XML. Value fields whose encoding is neither TLE nor LTE
     * contribute nothing.
     */
    private void writeFields(short dataSegType, DataOutputStream dos, 
			     List<Field> fields) 
	throws IOException, UnsupportedEncodingException {
	
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	DataOutputStream dout = new DataOutputStream(baos);

	for (ListIterator<Field> fi = fields.listIterator();
	     fi.hasNext(); ) {
	    Field field = fi.next();
	    // do byte blocks first as they may override other values
	    // In this case encoding value below get ignored
	    byte[] fieldBBlock = field.getByteBlock();
	    if (fieldBBlock != null) {
		try {
		    dout.write(fieldBBlock);

		} catch (IOException ioe) {
		    ioe.printStackTrace();
		}
		// A raw byte block replaces the field entirely, so its type, encoding and values are not
		// written.
		continue;
	    }

	    EncodingType encoding = field.getEncoding();
	    short fieldType = field.getTypeByteCode();
	    // Length field size parsed the same way as number sizes; "variable" gives 0.
	    int fieldLength = parseFieldSize(field.getLengthFieldSize());

	    // Write list of embedded fields to data output stream as
	    // one tagged block
	    List<Field> fields1 = field.getField();
	    if (fields1.size() > 0) {
		writeFields(fieldType, dout, fields1);

	    } else {
		IntegerValue intValue = field.getIntegerValue();
		HexBinaryValue hexValue = field.getHexBinaryValue();
		StringValue stringValue = field.getStringValue();

		if (intValue != null) {
		    int numSize = parseFieldSize(intValue.getSize());
		    BigInteger num = intValue.getValue();
		    if (EncodingType.TLE == encoding) {
			TLEUtilities.
			    writeTaggedNumber(dout, fieldType,
					      num.intValue(), fieldLength,
					      numSize);
		    } else if (EncodingType.LTE == encoding) {
			LTEUtilities.
			    writeNumberField(dout, fieldType, num.intValue(),
					     fieldLength, numSize);
		    }

		} else if (hexValue != null) {
		    byte[] bytes = hexValue.getValue();
		    if (EncodingType.TLE == encoding) {
			TLEUtilities.
			    writeTaggedBytes(dout, fieldType, bytes, 
					     fieldLength);
		    } else if (EncodingType.LTE == encoding) {
			LTEUtilities.
			    writeBytesField(dout, fieldType, bytes, 
					    fieldLength);
		    }

		} else if (stringValue != null) {

		    if (EncodingType.TLE == encoding) 
			TLEUtilities.
			    writeTaggedBytes(dout, fieldType, 
					     encodeStringField(field), fieldLength);
		    else if (EncodingType.LTE == encoding) 
			LTEUtilities.
			    writeBytesField(dout, fieldType, 
					    encodeStringField(field), fieldLength);
		}
	    }
	}

	TLEUtilities.
	    writeTaggedBytes(dos, dataSegType, baos.toByteArray(), 0);
    }

    /**
     * Turns a size string into an int, with 0 as the fallback. "variable" returns 0 without
     * parsing, "2" returns 2, and null or non-numeric text prints a stack trace and returns 0.
     */
    private int parseFieldSize(String sizeS) {
	int result = 0;
	if (! "variable".equals(sizeS)) {
	    try {
		result = Integer.parseInt(sizeS);
	    } catch (NumberFormatException nfe) {
		nfe.printStackTrace();
	    }
	}
	return result;
    }

    /**
     * UTF-8 bytes of the value, plus one trailing zero when null termination is requested; for
     * example "ab" becomes 61 62 00.
     */
    private byte[] encodeStringValue(StringValue stringValue) {
	byte[] bytes = null;
	try {
	    bytes = stringValue.getValue().getBytes("UTF-8");
	} catch (UnsupportedEncodingException usee) {
	    // use default
	    bytes = stringValue.getValue().getBytes();
	}
	// add null termination byte if requested
	if (stringValue.isNullTerminated()) {
	    byte[] newBytes = new byte[bytes.length + 1];
	    System.arraycopy(bytes, 0, newBytes, 0, bytes.length);
	    newBytes[bytes.length] = 0;
	    return newBytes;
	}
	return bytes;
    }

    /**
     * Like encodeStringValue, but a type code with bit 0x80 set also gets a leading zero byte. For
     * example "ab" with type 0x81 and null termination becomes 00 61 62 00; with type 0x01 and no
     * termination it is just 61 62.
     */
    private byte [] encodeStringField(Field field) {
	StringValue stringValue = field.getStringValue();
	byte[] bytes = null;
	try {
	    bytes = stringValue.getValue().getBytes("UTF-8");
	    // type codes with bit 0x80 set get a leading zero byte
	    if ( (0x80 &
		  (field.getTypeByteCode()).shortValue()) != 0) {
		byte[] newBytes = new byte[bytes.length + 1];
		System.arraycopy(bytes, 0, newBytes, 1, bytes.length);
		newBytes[0] = 0;
		bytes = newBytes;
	    }
	} catch (UnsupportedEncodingException usee) {
	    // use default
	    bytes = stringValue.getValue().getBytes();
	}
	// add null termination byte if requested
	if (stringValue.isNullTerminated()) {
	    byte[] newBytes = new byte[bytes.length + 1];
	    System.arraycopy(bytes, 0, newBytes, 0, bytes.length);
	    newBytes[bytes.length] = 0;
	    return newBytes;
	}
	return bytes;
    }

    /**
     * Decodes an encoded SBP acknowledgement and marshals it back to an
     * xml string. Other data formats give an empty string.
     */
    @Override
    public String decodeToString(byte[] data) throws PushException {
	// Null or empty input returns an empty string without touching the marshaller.
	if (data == null || data.length == 0) return "";

	StringWriter xmlWriter = new StringWriter();
	PrintWriter writer = new PrintWriter(xmlWriter);
	writer.flush();

	try {
	    // peek at first byte to determine data format version
	    ByteArrayInputStream bais = new ByteArrayInputStream(data);
	    // Only 0x30 is decoded; 0x10, 0x20, end of stream (-1) and any other value all end with an
	    // empty string.
	    int dataFormatVersion = bais.read();
	    switch(dataFormatVersion) {
	    case 0x10:
		return "";

	    case 0x20:
		return "";
		
	    case 0x30:
		// Roll out each command and recreate xml from the marshaller
		ServiceBook sb = objectFactory.createServiceBook();
		// Built from a double, which is exact for 1.0.
		sb.setSchemaVersion(new BigDecimal(1.0));
		// Echoes the version as "0x30", the same form encodeChunks accepts.
		sb.setDataFormatVersion("0x" + Integer.toHexString(dataFormatVersion));
		List<ServiceRecord> serviceRecords = sb.getServiceRecord();
		ServiceRecord serviceRecord = objectFactory.createServiceRecord();
		serviceRecord.setName(ServerLogger.getResourceString("ACKNOWLEDGEMENT"));
		List<Command> commands = serviceRecord.getCommand();
		try {
		    // cLength is the declared total size of the command block; each consumed byte is
		    // subtracted and the loop ends once it reaches zero or a read hits end of data.
		    int cLength = MoreEncoding.readMoreEncodedNumber(bais);
		    for (; cLength > 0; ) {
			Command command = objectFactory.createCommand();
			int cCode = bais.read();
			// On truncated input the loop stops, but the commands decoded so far are still
			// marshalled.
			if (cCode == -1) break;
			cLength--;
			command.setServiceCommand((short)cCode);
			byte[] cFlag = new byte[1];
			if (bais.read(cFlag, 0, 1) == -1) break;
			cLength--;
			command.setCommandFlag(cFlag);

			// command data length
			int cDataLength = MoreEncoding.readMoreEncodedNumber(bais);
			// Rejects a body length that claims more bytes than remain, so the block read below
			// cannot come up short.
			if (cDataLength < 0 || cDataLength > bais.available()) break;
			// update length by the number of bytes read above
			cLength -= MoreEncoding.getCompressedInt(cDataLength).length;
			// The first body byte is the command version, matching the order writeCommands uses.
			if (cDataLength > 0) {
			    int cVersion = bais.read();
			    if (cVersion == -1) break;
			    cDataLength--;
			    cLength--;
			    command.setCommandVersion((short)cVersion);
			}
			if (cDataLength > 0) {
			    CommandData commandData = new CommandData();
			    byte[] bBlock = new byte[cDataLength];
			    // The remaining body is kept as an opaque byte block and not parsed back into
			    // segments.
			    if (bais.read(bBlock) == -1) break;
			    cLength -= cDataLength;
			    commandData.setByteBlock(bBlock);
			    command.setCommandData(commandData);
			}
			commands.add(command);
		    }
		} catch (IOException ioe) {
		    // A read error is logged and the partial command list is still returned as XML.
		    ServerLogger.logException(ioe);
		}
		serviceRecords.add(serviceRecord);
		// Requires the marshaller from initialize.
		marshaller.marshal(sb, xmlWriter);
		// Trim removes the trailing newline the formatted output adds.
		return xmlWriter.getBuffer().toString().trim();
	    }

	} catch (JAXBException je) {
	    // report the error info
	    ServerLogger.logException(je);
	}
	// Reached for versions other than 0x30 and after a logged marshalling error.
	return "";
    }

    /**
     * Reads the file named by the first argument as UTF-8 XML, encodes it, then feeds each encoded
     * record back through decodeToString and prints the result. Each record starts with the
     * version byte, so only 0x30 records print XML.
     */
    public static void main(String[] args) {
	try {
	    ProtocolCodec handler = new SBP10Handler();

	    FileInputStream iStream = new FileInputStream(args[0]);
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    
	    int b;
	    // Copies the file one byte at a time into memory; the stream is never closed.
	    while((b = iStream.read()) != -1) {
		baos.write(b);
	    }

	    Vector<byte[]> chunks = handler.encodeChunks(baos.toByteArray(),
							 "UTF-8");
	    Iterator<byte[]> it = chunks.iterator();
	    while(it.hasNext()) {
		String response =
		    handler.decodeToString(it.next());
		System.out.println(response);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
