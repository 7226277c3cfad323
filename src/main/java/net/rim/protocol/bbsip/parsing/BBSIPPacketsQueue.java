package net.rim.protocol.bbsip.parsing;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import net.rim.protocol.bbsip.packet.BBSIP2Packet;
import net.rim.shared.SharedLogger;
import net.rim.utility.formatting.MoreEncoding;

/**
 * Splits buffers from the SIP server into per-message packets. messageLength passes results from
 * parsePin to its callers, so an instance runs one parse at a time.
 */
public class BBSIPPacketsQueue implements BBSIPConstants {

	protected ArrayList packets = new ArrayList();

	 /**
	  * Length of the last message parsed: each header line plus 2, then 2 for the blank line plus
	  * the Content-Length body size.
	  */
	 int messageLength;


	protected void writeValue(OutputStream stream, byte[] value)
			throws IOException {
		stream.write(value);
	}


	/**
	 * The length comes in MoreEncoding form. Values below 0 or above MAX_INT are rejected before
	 * the int cast. readFully throws EOFException if fewer bytes follow.
	 */
	private byte[] readGmeData(DataInputStream dis) throws IOException {
		long encodedLen = MoreEncoding.readMoreEncodedNumber(dis);
		if (encodedLen < 0 || encodedLen > MAX_INT)
			throw new IOException("Invalid data length: " + encodedLen);
		int len = (int) encodedLen;
		byte[] result = new byte[len];
		dis.readFully(result);
		return result;
	}
	
	protected void myLog(int level, String text) {
		SharedLogger.log(level, text);

	}


	/**
	 * Writes a packet to an output stream.
	 * 
	 * @param outputStream
	 *            The stream to write.
	 * @param packet
	 *            The packet to write.
	 * @param timedout
	 *            unused
	 * @throws IOException
	 *             Thrown if the packet has no pin or no data.
	 */
	public void writeTo(OutputStream outputStream, BBSIP2Packet packet, boolean timedout)
			throws IOException {

		String pin = null;
		byte data[] = null;
		
	
		pin = packet.getPIN();
		if (pin != null){
			myLog(LEVEL_1, "Send sip message for pin:"+pin);
			data = packet.getData();
			// Only the data bytes are written; the pin is required but not sent.
			if (data != null)				
				outputStream.write(data);
			else 
				throw new IOException();
		}
		else
		{
			myLog(LEVEL_1, "BBSIP packet has no pin");
			throw new IOException();
		}

	}
	
	
	/**
	 * Reads header lines up to the blank line and returns the trimmed uid header value, or null if
	 * there is none. Every line is counted as ending in CRLF. For example, with "A: 1" and
	 * "Content-Length: 5", the sum is (4+2) + (17+2) + (2+5) = 32. Non-numeric Content-Length text
	 * throws NumberFormatException.
	 */
	public String parsePin(DataInputStream dis) throws IOException
	{
	
		boolean end = false;
		String uid = null;
		String line = null;
		int bodylen=0;
		BufferedReader br = null;
		int sum=0;


		end = true;
		br = new BufferedReader(new InputStreamReader(dis));
		sum=0;
		messageLength=0;
		while (end) {
			line = br.readLine();
			
			if (line != null)
				{
				if (line.length() == 0)
					{
					// The body length counted here comes from a Content-Length line above the
					// blank line, or 0 if none was seen.
					sum += 2+bodylen;
					end = false;
					}
				else
				  {
					sum += line.length()+2;
				  }
				}
			// End of input before a blank line: no body length is added.
			if (line == null) {
				end = false;
				continue;
			}
			
			if (line.startsWith(UID_HEADER)) {  // x-rim-bbsip-uid:
				uid = line.substring(UID_HEADER.length());
				uid = uid.trim();
				continue;
			}
			if (line.startsWith(CONTENT_LENGTH_HEADER)) {  // Content-Length:
				bodylen = Integer.valueOf(line.substring(CONTENT_LENGTH_HEADER.length()).trim());
				if (bodylen < 0)
					throw new IOException("Invalid Content-Length: " + bodylen);
			}			
		}
		myLog(LEVEL_3, "SIP Connector- parsing sip message - total lenght:"+sum+"Body len:"+bodylen);	
		if (uid == null) 
		{
			myLog(LEVEL_1, "SIP msg does not have a pin number");
		}
	
	
		messageLength = sum;
		return uid;
		
	}
	

	
	public int GetTotalPacketsInQueue() {
		return (packets.size());
	}

	
		
	/**
	 * Indexes are 1-based, so 1 is the first packet and 0 throws IndexOutOfBoundsException.
	 */
	public BBSIP2Packet getPacketAt(int idx) {
		return ((BBSIP2Packet) packets.get(--idx));
	}
	
	
	/**
	 * 1-based, as in getPacketAt.
	 */
	public void removePacketAt(int idx)
	{
		packets.remove(--idx);
	}
	
	public void removeAll()
	{
		packets.clear();
	}

	
	
	public void parseRawStreamFromSIPServer(ByteArrayOutputStream bos)
	throws IOException {
	// This method parses multiple SIP message in a packet, and sets them up
	// in a queue. Each SIP msg is parsed to get check if there is a PIN in it,
	// and its length. 

		String uid = null;
		
		int offset = 0;
		byte data[] = null;
		boolean end = true;
		
		ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
		DataInputStream dis = new DataInputStream(bis); 
		int astream = bis.available();
		do{
			
		  messageLength =0;
		  
		// A message without a uid ends parsing. Neither it nor anything after it is queued.
		// parsePin's reader reads ahead, so the stream is set back to the start of the message.
		bis.mark(0);
		uid = parsePin(dis);
		bis.reset();
			if (uid != null)
			{
				// send the complete stream
				if (offset == 0 && messageLength == astream)
				{
					// The message fills the whole buffer, so all of the bytes become one packet
					// and parsing stops.
					end = false;
					BBSIP2Packet mpacket = new BBSIP2Packet(uid, bos.toByteArray());
					packets.add(mpacket);
				}
				else if ( messageLength > 0 && messageLength <= astream - offset )  // for multiple sip message
			  {
				myLog(LEVEL_3, "SIP Connector- stream size:"+astream+"msg lenght:"+messageLength);					
				data = new byte[messageLength];	
								
				dis.readFully(data, 0, messageLength);
				BBSIP2Packet mpacket = new BBSIP2Packet(uid, data);
			
				packets.add(mpacket);
				offset += messageLength;  
			  }
			else  // message is longer than the stream
			  {
				myLog(LEVEL_3, "SIP Connector-parseRawStreamFromSIPServer- msglen:"+messageLength+"Stream lenght:"+astream);
				// A length beyond the available bytes, or 0, queues nothing and stops.
				end = false;
			  }		
			} // end if (uid != null)
			else
				end = false;
	
		} while (end);
		
		return; 
	}


	
	/**
	 * Same splitting as parseRawStreamFromSIPServer, limited to the first len bytes of buff.
	 */
	public void parseDatagramFromSIPServer(byte[]buff, int len)
	throws IOException {


		String uid = null;
		
		int noffset = 0;
		byte data[] = null;
		boolean end = true;
		
		ByteArrayInputStream bis = new ByteArrayInputStream(buff, 0, len);
		DataInputStream dis = new DataInputStream(bis); 
		int astream = bis.available();
		do{
			
		  messageLength =0;
		  
		bis.mark(0);
		uid = parsePin(dis);
		bis.reset();
			if (uid != null)
			{
				// send the complete stream
				if (noffset == 0 && messageLength == astream)
				{
					end = false;
					BBSIP2Packet mpacket = new BBSIP2Packet(uid,Arrays.copyOf(buff, len));
					if (mpacket != null)
						packets.add(mpacket);
				}
				else if ( messageLength > 0 && messageLength <= astream - noffset )  // for multiple sip message
			  {
				myLog(LEVEL_3, "SIP Connector- stream size:"+astream+"msg lenght:"+messageLength);
							
				data = new byte[messageLength];	
								
				dis.readFully(data, 0, messageLength);
				BBSIP2Packet mpacket = new BBSIP2Packet(uid, data);
				if (mpacket != null)
				{
					packets.add(mpacket);
					noffset += messageLength;				
				}
			  }
			else  // message is longer than the stream
			  {
				myLog(LEVEL_3,"SIP Connector-parseRawStreamFromSIPServer- msglen:"+messageLength+"Stream lenght:"+astream);
				end = false;
			 }		
		} // end if (uid != null)
		else
				end = false;
	
		} while (end);
		
		return; 
	}
	

	/**
	 * Reads lines until one starts with headerToCompare. Returns true on a match, and false at end
	 * of input or after a logged IOException.
	 */
	protected boolean parseSubString(DataInputStream dis, String headerToCompare) {

		boolean end = true;
		boolean sipStatus200 = false;
		String line = null;
		BufferedReader br = null;

		br = new BufferedReader(new InputStreamReader(dis));
		try {
			while (end) {
				line = br.readLine();
				if (line == null)
					end = false;
				else if (sipStatus200 = line.startsWith(headerToCompare))
					end = false;
			}
		} catch (IOException ex) {
			myLog(LEVEL_1, "parseSubString- Exception:" + ex.getMessage());
		}
		return (sipStatus200);
	}




	/**
	 * Adds a packet to the SIP packets queue.
	 * 
	 * @param packet
	 *            The packet to add.
	 * @return Always 0.
	 */
	public int addPacket(BBSIP2Packet packet) {

		int index;
		index = 0;

		// Appends at the end, so the packet's 1-based index is GetTotalPacketsInQueue(), not the 0
		// returned.
		packets.add(packet);
		return index;
	}

}
