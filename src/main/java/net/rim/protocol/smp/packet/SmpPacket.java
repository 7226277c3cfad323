package net.rim.protocol.smp.packet;

import org.smpp.pdu.DeliverSM;
import org.smpp.pdu.WrongLengthOfStringException;
import org.smpp.util.ByteBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.smp.SmpPDUProcessor;
import net.rim.protocol.smp.SmpSharedData;
import net.rim.protocol.smp.logging.SmpLogConstants;
import net.rim.protocol.smp.logging.SmpLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.utilities.base64.Base64;
import net.rim.shared.service.log.LogService;

public class SmpPacket {
	
	private int version;

	private byte[] payload;
	
	/**
	 * parse accepts any version up to this value, 0x10.
	 */
	private static final byte CURRENT_VERSION = 0x10;

	private static final byte TAG_PAYLOAD = 0x1;
	
	/**
	 * Read once, when the class loads; defaults are 5 and 9, narrowed to a byte.
	 */
	private static byte addressTON 								= (byte) RimPublicProperties.getInstance().getIntProperty( "SMP.address.ton", 5);
    private static byte addressNPI 								= (byte) RimPublicProperties.getInstance().getIntProperty( "SMP.address.npi", 9);
        
	//separator between short code and encoded device pin
	private static final char ENCODED_PIN_SEPARATOR					= ':';
	
	/**
	 * Data from the device.
	 */
	private byte[] data;
	
	/**
	 * Device id as given by the lower layer.
	 */
	private String lowerLayerId;
	
	/**
	 * Pin string to send messages to 
	 */
	private String deviceIdentificationString;
	
	/**
	 * ID of the packet.
	 */
	private int packetID;
	
	/**
	 * Shared by all instances. Every use appends, logs and then resets, so the next use starts
	 * from an empty pane.
	 */
	private static PaneLogAttribute paneLogAttribute = new PaneLogAttribute();

	public SmpPacket() {
		version = CURRENT_VERSION;
	}

	/**
	 * version stays 0 until parse reads it from data.
	 */
	public SmpPacket(byte[] data) {
		this.data = data;
	}

	public synchronized byte[] asByteArray() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		writeToStream( baos);
		return baos.toByteArray();
	}

	/**
	 * Wire format: version byte, TAG_PAYLOAD byte, unsigned 16-bit length, then the payload bytes.
	 * A 3-byte payload gives 7 bytes in total. payload must be non-null, and writeShort keeps only
	 * the low 16 bits of the length.
	 */
	public synchronized void writeToStream(OutputStream os) throws IOException {
		log( false);
		DataOutputStream dos = new DataOutputStream( os);
		dos.writeByte( version);
		dos.writeByte( TAG_PAYLOAD);
		dos.writeShort( payload.length);
		dos.write( payload);
	}

	public String getDeviceIdentificationString() {
		return deviceIdentificationString;
	}
	
	public int getPacketID() {
		return packetID;
	}

	public void setDeviceIdentificationString( String identificationString) {
		this.deviceIdentificationString = identificationString;
	}

	public void setPacketID( int packetID) {
		this.packetID = packetID;
	}
	
	/**
	 * Gets the deviceIdentificationString encoded as
	 *  "Short code:"+Base64( bitwise complement of hex pin #)
	 */
	public String getEncodedDeviceIdentificationString(){
		// Keeps as many hex digits as the pin has. For "ABC": ~0xABC = 0xFFFFF543, so "543"
		// remains. Long is used so that pins above 7FFFFFFF also parse.
		String nlPin = Long.toHexString( ~Long.parseLong( deviceIdentificationString, 16)).toUpperCase();
		nlPin = nlPin.substring( nlPin.length()-deviceIdentificationString.length());
		return SmpSharedData.getShortCode() + ENCODED_PIN_SEPARATOR + Base64.encode( nlPin );
	}

	public void setEncodedDeviceIdentificationString( String encodedId) {
		// Everything after the first ':' is used, so input with or without the short-code prefix
		// is accepted.
		int spot = encodedId.indexOf( ENCODED_PIN_SEPARATOR);
		
		String nlPin;
		
		if( spot == -1)
			nlPin = encodedId;
		else
			nlPin = encodedId.substring( spot + 1);
				
		nlPin = Base64.decode( nlPin );
		try{
			// Long is used so that 8-digit values above 7FFFFFFF also parse. "543" becomes
			// ...FABC, and its last 3 digits give back "ABC".
			String complement = Long.toHexString( ~Long.parseLong( nlPin, 16)).toUpperCase();
			nlPin = complement.substring( complement.length()-nlPin.length());
		} catch( NumberFormatException nfe) { // not in encoded form.
			// The fallback is the whole input in upper case, including any short-code prefix.
			nlPin = encodedId.toUpperCase();
		}
		deviceIdentificationString = nlPin;
	}
	
	public void appendLogAttributes( PaneLogAttribute pla) {
		pla.append( SmpLogConstants.Attribute_TAG, getPacketID());
		pla.append( SmpLogConstants.Attribute_DEVICEPIN, getDeviceIdentificationString());
	}
	
	/**
	 * Parses the packet and passes it on to the SMPP processor.
	 */
	public void execute() {
		
		//see if payload is parseable
		if( parse() ) { 
			SmpPDUProcessor spp = SmpSharedData.getProcessor();
			// With no processor the packet is only logged as having no client.
			if( spp != null) { //no client means drop
				DeliverSM dsm=new DeliverSM();
				try{
					dsm.setSourceAddr( addressTON, addressNPI, getEncodedDeviceIdentificationString());
					dsm.setDestAddr( addressTON, addressNPI, SmpSharedData.getShortCode());
					
					dsm.setDataCoding( (byte) 0x00); //default data coding
					
					// Up to 254 bytes go into short_message as UTF-8 text; longer payloads go as
					// raw bytes in message_payload.
					short len = (short) 254;
					if( payload.length <= len)
							try {
								dsm.setShortMessage( new String( payload, "UTF8"));
							} catch (UnsupportedEncodingException e) {
								dsm.setShortMessage( new String( payload));
							}
					else
						dsm.setMessagePayload( new ByteBuffer( payload));
					
					spp.serverRequest( dsm);
				}
				catch( WrongLengthOfStringException e){
					e.printStackTrace();
				}

			} else {
				paneLogAttribute.append( SmpLogConstants.Attribute_EVENT, SmpLogger.getResource("SMP_NO_CLIENT"));
				SmpLogger.log( LogService.LEVEL_DEBUG, paneLogAttribute);
				paneLogAttribute.reset();
			}
		} else {
			paneLogAttribute.append( SmpLogConstants.Attribute_EVENT, SmpLogger.getResource("SMP_INVALID_PACKET"));
			SmpLogger.log( LogService.LEVEL_DEBUG, paneLogAttribute);
			paneLogAttribute.reset();
		}

	}

	/**
	 * Returns true only when the data runs out while reading entries and a payload was read. A newer version or a bad
	 * length returns false. data must be non-null. A later payload tag replaces an earlier one,
	 * and unknown tags are skipped.
	 */
	private boolean parse() {
		DataInputStream dis = new DataInputStream( new ByteArrayInputStream( data));
		
		try {
			version = dis.readUnsignedByte();
			if( version <= CURRENT_VERSION) { //newer versions are unsupported
				byte tag;
				int len;
				
				// read tag/length/value entries until the end of the data
				while( true) {
					tag = dis.readByte();
					len = dis.readUnsignedShort();
					
					// A length of 0 or above 1500 stops parsing and rejects the whole packet.
					if( (len < 1) || (len > 1500) ) { //bad length, drop the packet
						break;
					}
					
					byte b[] = new byte[len];
					
					dis.read( b);
					switch( tag ) {
						case TAG_PAYLOAD:
							payload = b;
							break;
						default:
							break;
					}
				}
			}
		} catch( UnsupportedEncodingException uee) {
			log(true);			
			return false;
		} catch( EOFException eof) {
			log(true);
			return payload != null;
		} catch(IOException ioe) {
			ioe.printStackTrace();
			this.log(true);
			return false;
		}

 		this.log(true);
 		return false;
	}
	
	/*
	 * Members and methods pertaining to SMP header.
	 */
	public void setPayload( byte[] payload) {
		this.payload = payload;
	}

	public byte[] getPayload() {
		return payload;
	}
			
	//Logging
	private void log( boolean fromDevice) {
		if( SmpSharedData.isLoggingOn() ) { //do the string stuff
			StringBuffer sb = new StringBuffer(90);
			if( payload == null) {
				;
			} else {
				// At most maxLenPayloadLogged bytes are shown in hex, and the same count of
				// characters is shown as text.
				int len = Math.min( payload.length, SmpSharedData.maxLenPayloadLogged) ;
				int i=0;
				//byte heximal
				for(i=0;i<len;i++) {
					// Bytes are signed, so values of 0x80 and above print as 8 digits, e.g.
					// (byte)0xF0 prints as "fffffff0".
					sb.append( Integer.toHexString( payload[i]));
					sb.append(' ');
				}
				//UTF charset
				try {
					sb.append('[');
					String text = new String(payload, "UTF8");
					sb.append(text.substring(0, Math.min(i, text.length())));
					if( payload.length > SmpSharedData.maxLenPayloadLogged)
						sb.append("...");
					sb.append(']');
				} catch( UnsupportedEncodingException uee){;}
			}
			paneLogAttribute.append( SmpLogConstants.Attribute_EVENT, fromDevice?SmpLogConstants.Attribute_RECEIVEDFROMDEVICE:SmpLogConstants.Attribute_SENTTODEVICE);
			paneLogAttribute.append( SmpLogConstants.Attribute_VERSION, Integer.toHexString(version));
			paneLogAttribute.append( SmpLogConstants.Attribute_PAYLOAD_LEN, payload == null ? 0 : payload.length);
			paneLogAttribute.append( SmpLogConstants.Attribute_PAYLOAD, sb.toString());	
			SmpLogger.log( LogService.LEVEL_DEBUG, paneLogAttribute);
			paneLogAttribute.reset();
		}
	}
	
	
	public String getLowerLayerId() {
		return lowerLayerId;
	}

	public void setLowerLayerId(String lowerLayerId) {
		this.lowerLayerId = lowerLayerId;
	}
}
