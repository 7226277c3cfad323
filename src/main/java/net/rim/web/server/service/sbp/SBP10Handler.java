/*
 * Turns a service book XML document into binary records and turns one kind of binary record back
 * into XML. process decodes the body and unmarshals it with JAXB into a ServiceBook. For each
 * ServiceRecord it writes a byte array that starts with the data format version and then holds the
 * record's byte block, its data segments or its commands; processDataSegments, processFields and
 * processCommands do the nested encoding. convertPacket reads a record whose first byte is 0x30,
 * rebuilds its command list and marshals it to XML. The JAXB context and object factory are static
 * and shared, while init creates the unmarshaller and marshaller that process and convertPacket
 * use.
 */
package net.rim.web.server.service.sbp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import net.rim.protocol.http.content.transcoder.utility.RawContentEncoding;
import net.rim.protocol.servicebookpusher.logging.SBPusherLogger;
import net.rim.protocol.servicebookpusher.sbp10.Command;
import net.rim.protocol.servicebookpusher.sbp10.CommandData;
import net.rim.protocol.servicebookpusher.sbp10.DataSegment;
import net.rim.protocol.servicebookpusher.sbp10.Field;
import net.rim.protocol.servicebookpusher.sbp10.HexBinaryValueType;
import net.rim.protocol.servicebookpusher.sbp10.IntegerValueType;
import net.rim.protocol.servicebookpusher.sbp10.ObjectFactory;
import net.rim.protocol.servicebookpusher.sbp10.ServiceBook;
import net.rim.protocol.servicebookpusher.sbp10.ServiceRecord;
import net.rim.protocol.servicebookpusher.sbp10.StringValueType;
import net.rim.protocol.servicebookpusher.sbp10.impl.CommandDataImpl;
import net.rim.utility.formatting.LTEUtilities;
import net.rim.utility.formatting.MoreEncoding;
import net.rim.utility.formatting.TLEUtilities;
import net.rim.shared.service.log.LogService;

public class SBP10Handler extends SBPHandler {

	/**
	 * Built once in the static block; if newInstance fails, the stack trace is printed and the
	 * field stays null, which init then reports as an SBPException.
	 */
	private static JAXBContext jaxbContext = null;
	/**
	 * Shared factory that convertPacket uses to build the ServiceBook, ServiceRecord and Command
	 * objects.
	 */
	private static ObjectFactory objFactory = null;

	static {
		try {
			jaxbContext = JAXBContext.newInstance("net.rim.protocol.servicebookpusher.sbp10");
		} catch (JAXBException e) {
			e.printStackTrace();
		}

		objFactory = new ObjectFactory();
	}

	/**
	 * Contructs an <code>SBP10Handler</code>
	 * @throws JAXBException
	 */
	public SBP10Handler() throws JAXBException, SBPException {
	}

	/**
	 * Sets up the <code>SBPHandler</code> so that it is ready for operation.
         * @throws JAXBException if there is an error in initializing the jaxb object
         * @throws SBPException  if there is an SBP related problem
	 */
	public void init() throws JAXBException, SBPException {
		if(null == jaxbContext)
			throw new SBPException("JAXBContext null");

		// Each call replaces the inherited unmarshaller and marshaller, so a handler has its own
		// pair while the context is shared.
		this.unmarshaller = jaxbContext.createUnmarshaller();

		this.unmarshaller.setValidating(true);

		this.marshaller = jaxbContext.createMarshaller();
	}


	/**
	 *  Processes a service book message (if any) contained in the specified
	 *  body.
	 *  @param body a raw service book message, or null if there isn't one.
         *  @throws SBPException  if there is an SBP related problem
	 *  @return a <code>Vector</code> of Byte Arrays, each being a non-zero
	 *          sized data record, or an empty vector if the service book
	 *          message contained only control identifiers or commands.
	 */
	public Vector process(byte[] body, String encoding) throws SBPException {
		// process needs the unmarshaller that init sets; without it the call fails before the body
		// is looked at.
		if(this.unmarshaller == null)
			throw new SBPException("Unmarshaller null");

		if(null == body)
			return new Vector();

		try {

			Vector vector = new Vector();

			// The same encoding decodes the body to find the XML prolog and, when leading text is
			// cut off, encodes the trimmed text again for parsing; the guess is made only when the
			// caller passes null.
			if (null == encoding) {
				// If encoding is null then attempt to guess at it.
				encoding = RawContentEncoding.guessEncoding(body);
			}

			// An unknown encoding name throws UnsupportedEncodingException, which is an
			// IOException, and so leaves process as an SBPException.
			String encapsulated = new String(body, encoding);

			int index = encapsulated.indexOf("<?xml");

			if (-1 != index) {
				// Remove unwanted content before the the XML document.
				encapsulated = encapsulated.substring(index);
			}

			// Remove all newline, carriage return, and tab characters from the
			// XML document.
			String normalized = encapsulated.replaceAll("\n|\r|\t", "");

			// Log the XML document. Size and normalized.

			StringBuffer sb = new StringBuffer(1024);

			// The normalized text is only logged; parsing below uses text that still holds its
			// newlines, carriage returns and tabs.
			sb.append(SBPusherLogger.getResource("SBPUSH_ACTION"));
			sb.append(' ');
			sb.append(SBPusherLogger.getResource("XML_ENCODING"));
			sb.append(" = ");
			sb.append(encoding);
			sb.append(", ");
			sb.append(SBPusherLogger.getResource("POST_BODY_LENGTH"));
			sb.append(" = ");
			sb.append(body.length);
			sb.append(", ");
			sb.append(SBPusherLogger.getResource("NORMALIZED_BODY"));
			sb.append(" = ");
			sb.append(normalized);

			SBPusherLogger.log(LogService.LEVEL_DEBUG, sb.toString());

			// Example: a body "ab<?xml..." gives index 2, so the trimmed string is encoded again
			// with the same encoding; with the prolog at 0 or absent, index is 0 or -1 and body is
			// parsed unchanged.
			ServiceBook servicebook
				= (ServiceBook) this.unmarshaller.unmarshal(
							createSource(index > 0 ? encapsulated.getBytes(encoding) : body)
						  );

			String dataFormatVersion = servicebook.getDataFormatVersion();

			// One output array per ServiceRecord, in document order; each record gets a fresh
			// stream, so records never share bytes.
			for(ListIterator outerloop = servicebook.getServiceRecord().listIterator(); outerloop.hasNext();) {
				ByteArrayOutputStream rawout = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(rawout);

				// Integer.decode accepts forms such as "0x30" or "48", and write(int) keeps only
				// the low 8 bits, so both give the single byte 0x30; a non-numeric version throws
				// NumberFormatException, which is caught below.
				out.write(Integer.decode(dataFormatVersion).intValue());

		        ServiceRecord serviceRecord
		        	= (ServiceRecord) outerloop.next();

				byte[] serviceRecordContent = serviceRecord.getByteBlock();
		        List dataSegmentList = serviceRecord.getDataSegment();
		        List commandList = serviceRecord.getCommand();

		        // The three kinds of content exclude one another and are tried in this order: a
		        // byte block is copied as is, else the data segments followed by a zero byte, else
		        // the commands; a record with none of them yields just the version byte.
		        if(serviceRecordContent != null) {
					// The body runs exactly once because of the break; an IOException while
					// copying is printed and the record is still added.
					for(byte[] byteData = serviceRecordContent;;) {
		        		try {
							out.write(byteData);
						} catch (IOException ex2) {
							ex2.printStackTrace();
						}
						break;
					}
		        } else if(!dataSegmentList.isEmpty()) {
		        	processDataSegments(out, dataSegmentList);
		        	out.write(0);//Terminating null field

		        } else if (!commandList.isEmpty())  {
			        processCommands(out, commandList);
		        }

		        vector.add(rawout.toByteArray());
			}


			return (vector);

		} catch (NumberFormatException ex) {
			throw new SBPException(
				SBPusherLogger.getResource("INVALID_SB_DATA_FORMAT_VERSION"), ex
			);
		} catch(JAXBException ex) {
			throw new SBPException(ex);
		} catch (IOException e) {
			throw new SBPException(e);
		}
	}

	/**
	* Builds a SAX source for the given body that does not resolve
	* external entities or load external DTDs.
	*/
	private static SAXSource createSource(byte[] body) throws JAXBException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Load-external-dtd is specific to some parsers, so a parser that rejects it is still
			// used with only the two standard features off; rejecting either standard feature
			// throws SAXException, which is reported as JAXBException.
			try {
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (SAXException e) {
				// feature not offered by this parser
			}
			XMLReader reader = factory.newSAXParser().getXMLReader();
			// The SAXSource ties this configured reader to the bytes, so unmarshal parses with the
			// reader's feature settings.
			return new SAXSource(reader, new InputSource(new ByteArrayInputStream(body)));
		} catch (ParserConfigurationException e) {
			throw new JAXBException(e);
		} catch (SAXException e) {
			throw new JAXBException(e);
		}
	}

	/**
	* The data segment marshaller
	*
	* @param outerloopd
	*		A <code>DataOutputStream</code> object for writing the content
	* @param datasegment
	*		the JAXB datasegment list
	* @throws IOException
	*		if an I/O error occurs
	*/
	private void processDataSegments(DataOutputStream outerloopd,
			List datasegment) throws IOException, UnsupportedEncodingException {
			// Each segment adds at most one field to outerloopd, in list order.
			for (ListIterator datalistitr = datasegment.listIterator(); datalistitr.hasNext();) {
	        	DataSegment data = (DataSegment) datalistitr.next();
				short datatypebytecode = data.getTypeByteCode();
				List field =  data.getField();
				// A segment with child fields is written only as a wrapped field list; any value
				// it also carries is ignored.
				if (field.size() > 0) {
					//construct the field
					processFields(datatypebytecode, outerloopd, field);
					continue;
				}
				IntegerValueType ivt = data.getIntegerValue();
				HexBinaryValueType hbvt = data.getHexBinaryValue();
				StringValueType svt = data.getStringValue();
				// Only the first non-null of the integer, hex-binary and string values is written,
				// always in TLE form and with 0 where processFields passes a length code; a
				// segment with none of them writes nothing.
				if (ivt != null) {
				 // Write an integer value into the data target.
					TLEUtilities.writeIntegerField(outerloopd,
							datatypebytecode,
							ivt.getValue().intValue(),
							0,
							getLengthCode(ivt.getSize()));
				} else if (hbvt != null) {
				// byte[] value and write it out.
					TLEUtilities.writeDataField(outerloopd,
							datatypebytecode,
							hbvt.getValue(),
							0);
				} else if (svt != null) {
				// byte[] value and write it out.
					TLEUtilities.writeDataField(outerloopd,
							datatypebytecode,
							toBytes(svt),
							0);
				}
			}
	}

	/**
	* The command marshaller
	*
	* @param outerloopd
	*		the <code>DataOutputStream</code> the command list is written to
	* @param commandlist
	*		the JAXB command list
	* @throws IOException
	*		if an I/O error occurs
	*/
	private void processCommands(DataOutputStream outerloopd,
			List commandlist) throws IOException, UnsupportedEncodingException {
			// All commands go into one buffer first, so their total size can be written ahead of
			// them.
			ByteArrayOutputStream outcommand = new ByteArrayOutputStream();
			DataOutputStream commandds = new DataOutputStream(outcommand);
			// Per command the bytes are: service command, command flag bytes, compressed size of
			// the command data, then the command data. Example: a command with a version and no
			// block or segments has data size 1, so it writes service command, flag, compressed 1
			// and the version byte.
			for (ListIterator command = commandlist.listIterator(); command.hasNext();) {
				Command comm = (Command)command.next();
				//write service command
				commandds.writeByte(comm.getServiceCommand());
				//write flag
				commandds.write(comm.getCommandFlag());
				//output stream for command data
				ByteArrayOutputStream outcommanddata = new ByteArrayOutputStream();
				DataOutputStream commanddatads =  new DataOutputStream(outcommanddata);
				//write command version
				commanddatads.writeByte(comm.getCommandVersion());
				// Every Command must carry command data; a null here throws NullPointerException.
				CommandData commanddata = (CommandData)comm.getCommandData();
				//write out byte block
				byte[] bytes = commanddata.getByteBlock();
				// Within the command data, the byte block comes before the encoded data segments,
				// right after the version byte.
				if (bytes != null)
					commanddatads.write(bytes);

				//write datasegments
				processDataSegments(commanddatads, commanddata.getDataSegment());

				//write out the TLV length field
				commandds.write(MoreEncoding.getCompressedInt(commanddatads.size()));
				//write out the bytes from the service command
				commandds.write(outcommanddata.toByteArray());

			}
			//write out the datafield of the commandlist
			outerloopd.write(MoreEncoding.getCompressedInt(commandds.size()));
			// convertPacket reads this layout back, counting down this outer length as it goes.
			outerloopd.write(outcommand.toByteArray());
	}

	/**
	* The Field list marshaller
	*
	* @param datatypebytecode
	*		the type byte code of the enclosing data field
	* @param outerloopd
	*		the <code>DataOutputStream</code> the enclosing data field is written to
	* @param field
	*		the JAXB field list
	* @throws IOException
	*		  if an I/O error occurs
	* @throws UnsupportedEncodingException
	*		  if an possible language encoding issue occurs
	*/
	private void processFields(short datatypebytecode, DataOutputStream outerloopd,
			List field) throws IOException, UnsupportedEncodingException {

			// Every child is encoded into its own buffer first, because the enclosing field's
			// length is known only once all children are written.
			ByteArrayOutputStream outfield = new ByteArrayOutputStream();
			DataOutputStream ds = new DataOutputStream(outfield);

			for (ListIterator fielditr = field.listIterator(); fielditr.hasNext();) {
				Field fd = (Field) fielditr.next();
				//if binary filed is intialised then directly write it out
				byte[] bytedata = fd.getByteBlock();
				// A field with a byte block is copied verbatim; its encoding, type code and values
				// are not used.
				if (bytedata != null) {
					try {
						ds.write(bytedata);
					} catch (IOException ex2) {
						ex2.printStackTrace();
					}
					continue;
				}

				String encoding = fd.getEncoding();
				short fieldstypebytecode = fd.getTypeByteCode();
				int valueencode = getLengthCode(fd.getLengthFieldSize());
				List fieldelementlist = fd.getField();
				// Nested fields recurse with this field's type code into the same buffer, so the
				// nesting follows the XML; the nested list is always wrapped in TLE form, whatever
				// this field's encoding is.
				if (fieldelementlist.size() > 0) {
					//construct the field
					processFields(fieldstypebytecode, ds, fieldelementlist);
					continue;
				}

				IntegerValueType ivt = fd.getIntegerValue();
				HexBinaryValueType hbvt = fd.getHexBinaryValue();
				StringValueType svt = fd.getStringValue();
				if (ivt != null) {
				 // Write an integer value into the data target.
					int valuelenenc = getLengthCode(ivt.getSize());
					BigInteger value = ivt.getValue();
					// The encoding must be exactly "TLE" or "LTE"; any other value, including
					// null, writes nothing for this field.
					if ("TLE".equals(encoding)) {
						TLEUtilities.writeIntegerField(ds,
							fieldstypebytecode,
							value.intValue(),
							valueencode,
							valuelenenc);
					} else if ("LTE".equals(encoding)) {
						LTEUtilities.writeIntegerField(ds,
						fieldstypebytecode,
						value.intValue(),
						valueencode,
						valuelenenc);
					}
				} else if (hbvt != null) {
				// byte[] value and write it out.
					byte[] value = hbvt.getValue();
					if ("TLE".equals(encoding)) {
						TLEUtilities.writeDataField(ds,
						fieldstypebytecode,
						value,
						valueencode);
					} else if ("LTE".equals(encoding)) {
						LTEUtilities.writeDataField(ds,
						fieldstypebytecode,
						value,
						valueencode);
					}
				} else if (svt != null) {
				// String value and write it out.
					if ("TLE".equals(encoding)) {
						TLEUtilities.writeDataField( ds,
						fieldstypebytecode,
						toBytes(svt),
						valueencode);
					} else if ("LTE".equals(encoding)) {
						LTEUtilities.writeDataField( ds,
						fieldstypebytecode,
						toBytes(svt),
						valueencode);
					}
				}
			}
			// The collected children become one TLE data field with the enclosing type code and
			// length code 0, the same wrapping processDataSegments uses for a segment's fields.
			TLEUtilities.writeDataField(outerloopd, datatypebytecode, outfield.toByteArray(), 0);
	}

	/**
	* Returns the JAXB size in bytes
	* for length decoding
	* @param lengthfieldsize
	*		 the JAXB length field size <code>String</code> object
	* @return int
	*		  the length code expected to be provided to decode length,
	*		  0 for a variable size
	*/
	private int getLengthCode(String lengthfieldsize) {
		// Example: "variable" gives 0 and "4" gives 4; a value that does not parse, including
		// null, prints a stack trace and also gives 0.
		int retvalue = 0;
		if (!"variable".equals(lengthfieldsize)) {
			try {
				retvalue = Integer.parseInt(lengthfieldsize);
			} catch(NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return retvalue;
	}

	/**
	* returns the byte representation of the JAXB String type
         * @param svt the value of the string type
	*/
	private byte[] toBytes(StringValueType svt) {
		// getBytes() uses the platform default charset, not the document's encoding. Example: "ab"
		// with null termination gives the three bytes 'a', 'b', 0.
		byte[] bytes = svt.getValue().getBytes();
		if (svt.isNullTerminated()) {
			byte[] newbyte = new byte[bytes.length+1];
			System.arraycopy(bytes, 0, newbyte, 0, bytes.length);
			newbyte[bytes.length] = 0;
			return newbyte;
		} else
			return bytes;
	}


	public String convertPacket(byte[] bytes) throws SBPException {
		// Null, empty, and any packet whose first byte is not 0x30 give an empty string, as does a
		// JAXBException while marshalling.
		if ( bytes == null || bytes.length == 0 ) {
			return "";
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.flush();
		try {
			java.io.ByteArrayInputStream xmlPayloadStream =
				new java.io.ByteArrayInputStream(bytes);
			// The first byte is the data format version that process writes at the start of every
			// record.
			int tag = xmlPayloadStream.read();

			switch ( tag ) {
			  case 0x10 :
			  case 0x20 :  return "";// no implementation
			  case 0x30 :  {
				// Acknowledgement

				// Reconstruct the object.
				ServiceBook servicebook = objFactory.createServiceBook();
				BigDecimal schemaversion = new BigDecimal(1.0);
				servicebook.setSchemaVersion(schemaversion);
				// Example: tag 0x30 gives "0x30", the same text form that process decodes back
				// into that first byte.
				String dataversion = "0x"+Integer.toHexString(tag);
				servicebook.setDataFormatVersion(dataversion);
				List servicerecords = servicebook.getServiceRecord();
				ServiceRecord servicerecord = objFactory.createServiceRecord();
				servicerecord.setName( SBPusherLogger.getResource("ACKNOWLEDGEMENT"));
				List commands = servicerecord.getCommand();
				// should be a number of commands

				try {
					// len is the outer command-list length that processCommands writes; the loop
					// takes off each byte it uses and stops at zero or at the end of the stream.
					int len = MoreEncoding.readMoreEncodedNumber(xmlPayloadStream);

					while (len > 0) {
						Command command = objFactory.createCommand();
						int serviceCommand = xmlPayloadStream.read();
						if (serviceCommand == -1) {
							//oops. we have a malformed packet
							break;
						}
						len--;

						command.setServiceCommand((short)serviceCommand);
						byte[] buffer = new byte[1];
						if (xmlPayloadStream.read(buffer,0,1) == -1) {
							// we have a problem. bail out.
							break;
						}

						len--;

						command.setCommandFlag(buffer);
						// read packet-length
						int packetLength = MoreEncoding.readMoreEncodedNumber(xmlPayloadStream);
						// The packet length's own encoded size is worked out again with
						// getCompressedInt, so len is charged for those bytes too.
						len -= MoreEncoding.getCompressedInt(packetLength).length;

						// A positive packet length first covers the version byte, and what is left
						// is the command data. Example: packetLength 5 gives one version byte,
						// then a 4-byte block.
						if (packetLength > 0) {
							// a version.
							int version = xmlPayloadStream.read();
							if (version == -1) {
								// something has gone wrong.
								break;
							}
							packetLength --;
							len--;
							command.setCommandVersion((short)version);
						}

						if (packetLength > 0 ) {
							// we have more stuff.
							CommandData commandData = new CommandDataImpl();
							byte[] dataBytes = new byte[packetLength];
							if (xmlPayloadStream.read(dataBytes) == -1) {
								break;
							}
							len -= packetLength;
							commandData.setByteBlock(dataBytes);
							command.setCommandData(commandData);
						}
						// A command is added only when all of its reads succeeded; a break at the
						// end of the stream drops the partly read command but keeps the earlier
						// ones.
						commands.add(command);
					} // while
				} catch (IOException ioe) {
					// An IOException is logged, and the record is still marshalled with the
					// commands read so far.
					SBPusherLogger.logStackTraceOfThrowable(ioe);
				}
					servicerecords.add(servicerecord);
					// marshal uses the inherited marshaller that init creates, and trim strips
					// leading and trailing whitespace from the XML text.
					marshaller.marshal(servicebook, sw);
					return sw.getBuffer().toString().trim();
				  }
				default :  return "";
			} // switch
		} catch ( JAXBException e ) {
			SBPusherLogger.logStackTraceOfThrowable(e);
		}
		return "";
	}

	/**
	 * Reads the service book document in the file named by the first argument (UTF-8), and prints
	 * each record it encodes back as XML; records whose first byte is not 0x30 print as empty lines.
	 */
	public static void main(String[] args) {
		try {
			SBPHandler handler = new SBP10Handler();
			byte[] body = java.nio.file.Files.readAllBytes(new java.io.File(args[0]).toPath());
			// Each chunk is one record from process, passed unchanged to convertPacket.
			Vector chunks = handler.process(body, "UTF-8");
			for (int i = 0; i < chunks.size(); i++) {
				System.out.println(handler.convertPacket((byte[]) chunks.get(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
