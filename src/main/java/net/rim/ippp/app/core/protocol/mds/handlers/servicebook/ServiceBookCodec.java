package net.rim.ippp.app.core.protocol.mds.handlers.servicebook;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ListIterator;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import net.rim.ippp.internal.core.services.sbpusher.logging.Log;
import net.rim.protocol.servicebookpusher.sbp10.Command;
import net.rim.protocol.servicebookpusher.sbp10.CommandData;
import net.rim.protocol.servicebookpusher.sbp10.DataSegment;
import net.rim.protocol.servicebookpusher.sbp10.Field;
import net.rim.protocol.servicebookpusher.sbp10.HexBinaryValueType;
import net.rim.protocol.servicebookpusher.sbp10.IntegerValueType;
import net.rim.protocol.servicebookpusher.sbp10.ServiceBook;
import net.rim.protocol.servicebookpusher.sbp10.ServiceRecord;
import net.rim.protocol.servicebookpusher.sbp10.StringValueType;
import net.rim.protocol.servicebookpusher.sbp10.impl.CommandDataImpl;
import net.rim.utility.formatting.LTEUtilities;
import net.rim.utility.formatting.MoreEncoding;
import net.rim.utility.formatting.TLEUtilities;

/**
 * ServiceBook codec.
 */
public class ServiceBookCodec extends AbstractXmlCodec {

	private static JAXBContext jaxbContext = null;
	private static net.rim.protocol.servicebookpusher.sbp10.ObjectFactory objectFactory = null;

	static {
		try {
			jaxbContext = JAXBContext.newInstance("net.rim.protocol.servicebookpusher.sbp10");
		} catch (JAXBException e) {
			e.printStackTrace();
		}
		objectFactory = new net.rim.protocol.servicebookpusher.sbp10.ObjectFactory();
	}

	public ServiceBookCodec () throws JAXBException, PushException {
	}

	@Override
	public void initialize() throws JAXBException, PushException {
		if ( ServiceBookCodec.jaxbContext == null )
			throw new PushException("JAXBContext null");

		this.unmarshaller = ServiceBookCodec.jaxbContext.createUnmarshaller();
		this.unmarshaller.setValidating(true);
		this.marshaller = ServiceBookCodec.jaxbContext.createMarshaller();
	}

	@Override
	public java.util.Vector parse(byte[] data, String charset) throws PushException {
		if (this.unmarshaller == null) {
			throw new PushException("Unmarshaller null");
		}

		if (data == null) {
			return new java.util.Vector();
		}

		try {
			java.util.Vector responses = new java.util.Vector();

			if (charset == null) {
				charset = net.rim.protocol.http.content.transcoder.utility.RawContentEncoding.guessEncoding(data);
			}
			String ds = new String(data, charset);
			int start = ds.indexOf("<?xml");
			if (start != -1)
				ds = ds.substring(start);
			ds = ds.replaceAll("\n|\r|\t", "");

			StringBuffer sb = new StringBuffer(1024);
			sb.append(Log.localize("SBPUSH_ACTION")).append(' ');
			sb.append(Log.localize("XML_ENCODING")).append(" = ").append(charset).append(", ");
			sb.append(Log.localize("POST_BODY_LENGTH")).append(" = ").append(data.length).append(", ");
			sb.append(Log.localize("NORMALIZED_BODY")).append(" = ").append(ds);
			Log.logWithLevel(4, sb.toString());

			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			ServiceBook sb1 = (ServiceBook)unmarshaller.unmarshal(bais);
			String sn = sb1.getName();
			ListIterator it1 = sb1.getRecords().listIterator();

			while (it1.hasNext()) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				int serviceCode = Integer.decode(sn).intValue();
				dos.write(serviceCode);
				ServiceRecord srt = (ServiceRecord)it1.next();
				byte[] b = srt.getData();
				java.util.List ds1 = srt.getFields();
				java.util.List cs1 = srt.getAttributes();

				if (b != null) {
					try {
						dos.write(b);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if ( !ds1.isEmpty() ) {
					writeDataSegments( dos, ds1 );
					dos.write(0);
				} else if ( !cs1.isEmpty() ) {
					writeCommands( dos, cs1 );
				}
				responses.add(baos.toByteArray());
			}

			return responses;
		} catch (NumberFormatException nfe) {
			throw new PushException( Log.localize("INVALID_SB_DATA_FORMAT_VERSION"), nfe );
		} catch (JAXBException je) {
			throw new PushException(je);
		} catch (IOException ioe) {
			throw new PushException(ioe);
		}
	}

	private void writeDataSegments ( DataOutputStream dos, java.util.List ds ) throws IOException, UnsupportedEncodingException {
		ListIterator it = ds.listIterator();
		while (it.hasNext()) {
			DataSegment segment = (DataSegment)it.next();
			short tag = segment.getOffset();
			java.util.List fs = segment.getFields();
			if ( fs.size() > 0 ) {
				writeFields ( tag, dos, fs );
				continue;
			}
			IntegerValueType integerValue = segment.getIntegerValue();
			HexBinaryValueType hexValue = segment.getHexValue();
			StringValueType stringValue = segment.getStringValue();

			if (integerValue != null) {
				int name = integerValue.getValue().intValue();
				int type = parseIntOrZero(integerValue.getText());
				TLEUtilities.writeTlvInt(dos, tag, name, 0, type);
			} else if (hexValue != null) {
				TLEUtilities.writeTlvBytes(dos, tag, hexValue.getData(), 0);
			} else if (stringValue != null) {
				TLEUtilities.writeTlvBytes(dos, tag, encodeStringValue(stringValue), 0);
			}
		}
	}

	private void writeCommands ( DataOutputStream dos, java.util.List cs ) throws IOException, UnsupportedEncodingException {
		ByteArrayOutputStream cmds = new ByteArrayOutputStream();
		DataOutputStream dscmds = new DataOutputStream(cmds);
		ListIterator it = cs.listIterator();
		while (it.hasNext()) {
			Command command = (Command)it.next();
			dscmds.writeByte(command.getVersion());
			dscmds.write(command.getBody());
			ByteArrayOutputStream cmd = new ByteArrayOutputStream();
			DataOutputStream dscmd = new DataOutputStream(cmd);
			dscmd.writeByte(command.getCommandId());
			CommandData cd = (CommandData)command.getCommandData();
			byte[] b = cd.getData();
			if (b != null) {
				dscmd.write(b);
			}
			writeDataSegments(dscmd,cd.getEntries());
			dscmds.write(MoreEncoding.getCompressedInt(dscmd.size()));
			dscmds.write(cmd.toByteArray());
		}
		dos.write(MoreEncoding.getCompressedInt(dscmds.size()));
		dos.write(cmds.toByteArray());
	}

	private void writeFields ( short type, DataOutputStream dos, java.util.List fs ) throws IOException, UnsupportedEncodingException {
		ByteArrayOutputStream fields = new ByteArrayOutputStream();
		DataOutputStream dsfields = new DataOutputStream(fields);
		ListIterator it = fs.listIterator();
		while (it.hasNext()) {
			Field field = (Field)it.next();
			byte[] b = field.getData();
			if (b != null) {
				try {
					dsfields.write(b);
					continue;
				} catch (IOException e) {
					e.printStackTrace();
					continue;
				}
			}
			String fieldType = field.getLabel();
			short dataLength = field.getLength();
			String keyBased = field.getName();
			int name = parseIntOrZero(keyBased);
			java.util.List entries = field.getEntries();
			if (entries.size() > 0) {
				writeFields(dataLength, dsfields, entries);
				continue;
			}
			IntegerValueType integerValue = field.getIntegerValue();
			HexBinaryValueType hexValue = field.getHexValue();
			StringValueType stringValue = field.getStringValue();
			if (integerValue != null) {
				int key = parseIntOrZero(integerValue.getText());
				BigInteger value = integerValue.getValue();
				if ("TLE".equals(fieldType)) {
					TLEUtilities.writeTlvInt(dsfields, dataLength, value.intValue(), name, key);
				} else if ("LTE".equals(fieldType)) {
					LTEUtilities.writeLteInt(dsfields, dataLength, value.intValue(), name, key);
				}
			} else if (hexValue != null) {
				byte[] value = hexValue.getData();
				if ("TLE".equals(fieldType)) {
					TLEUtilities.writeTlvBytes(dsfields, dataLength, value, name);
				} else if ("LTE".equals(fieldType)) {
					LTEUtilities.writeLteBytes(dsfields, dataLength, value, name);
				}
			} else if (stringValue != null) {
				if ("TLE".equals(fieldType)) {
					TLEUtilities.writeTlvBytes(dsfields, dataLength, encodeStringValue(stringValue), name);
				} else if ("LTE".equals(fieldType)) {
					LTEUtilities.writeLteBytes(dsfields, dataLength, encodeStringValue(stringValue), name);
				}
			}
		}
		TLEUtilities.writeTlvBytes(dos, type, fields.toByteArray(), 0);
	}

	private int parseIntOrZero ( String s ) {
		int value = 0;
		if ( ! "variable".equals(s) )
		try {
			value = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	* Returns the bytes of the string value; CDATA values get an extra \u0000 terminator.
	*/
	private byte[] encodeStringValue(StringValueType stringValue) {
		byte[] b = stringValue.getText().getBytes();
		if ( stringValue.isCData() ) {
			byte[] x = new byte[b.length + 1];
			System.arraycopy(b, 0, x, 0, b.length);
			x[b.length] = 0;
			return x;
		} else {
			return b;
		}
	}

	@Override
	public String toText(byte[] data) throws PushException {
		if (data == null || data.length == 0) {
			return "";
		}

		java.io.StringWriter out = new java.io.StringWriter();
		java.io.PrintWriter writer = new java.io.PrintWriter(out);
		writer.flush();

		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			int type = bais.read();
			switch (type) {
				case 0x10:
					break;
				case 0x20:
					break;
				case 0x30: { // acknowledgement: rebuild the received commands as a service book
					ServiceBook serviceBook = objectFactory.createServiceBook();
					serviceBook.setVersion(new java.math.BigDecimal(1.0));
					serviceBook.setName("0x"+Integer.toHexString(type));
					java.util.List listOfRecords = serviceBook.getRecords();

					ServiceRecord serviceRecord = objectFactory.createServiceRecord();
					serviceRecord.setName(Log.localize("ACKNOWLEDGEMENT"));
					java.util.List listOfCommands = serviceRecord.getAttributes();

					try {
						int bytesLeft = MoreEncoding.readMoreEncodedNumber(bais);
						while (bytesLeft > 0) {
							Command commandType = objectFactory.createCommand();

							int commandVersion = bais.read();
							if (commandVersion == -1) break;
							bytesLeft--;
							commandType.setVersion((short)commandVersion);

							byte[] body = new byte[1];
							if (bais.read(body, 0, 1) == -1) {
								break;
							}
							bytesLeft--;
							commandType.setBody(body);

							int commandLength = MoreEncoding.readMoreEncodedNumber(bais);
							int number = MoreEncoding.getCompressedInt(commandLength).length;
							bytesLeft -= number;

							if (commandLength > 0) {
								int commandId = bais.read();
								if (commandId == -1) break;
								commandLength--;
								bytesLeft--;
								commandType.setCommandId((short)commandId);
							}

							if (commandLength > 0) {
								if (commandLength > bais.available()) {
									break;
								}
								CommandData commandData = new CommandDataImpl();
								byte[] data2 = new byte[commandLength];

								if (bais.read(data2) == -1) {
									break;
								}
								bytesLeft -= commandLength;
								commandData.setData(data2);
								commandType.setCommandData(commandData);
							}
							listOfCommands.add(commandType);
						}
					} catch (IOException e) {
						Log.logException(e);
					}
					listOfRecords.add(serviceRecord);
					marshaller.marshal(serviceBook, out);
					break;
				}
			}
		} catch (JAXBException je) {
			Log.logException(je);
			return "";
		}

		return out.getBuffer().toString().trim();
    }

}
