/*
 * Decodes a GroupWise byte stream incrementally, keeping its state in fields so that one message
 * can span many decode calls. The first four bytes of each message choose the path. The literal
 * HTTP starts a response: its header is collected up to CR LF CR LF, and the bytes after it are
 * parsed by NMField.readFields into a GWResponse. Any other four bytes are a little-endian event
 * code, followed by a sequence of length-prefixed strings and little-endian integers chosen per
 * event, which become a GWEvent. decode returns null while more bytes are needed and resets its
 * state after returning each object.
 */
package net.rim.protocol.im.service.groupwise;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Vector;

import net.rim.utility.transport.ssl.io.ProtocolDecoder;

public class GWProtocolDecoder implements ProtocolDecoder {

	/**
	 * Holds the first four bytes of the current message, which may be gathered across calls;
	 * headerRead counts them and is reset to 0 each time a message is returned.
	 */
	private byte head[] = new byte[4];
	private int headerRead = 0;
	
	private ByteArrayOutputStream bos = null;
	private ByteArrayOutputStream fieldsDataStream = null;

	/**
	 * Tracks progress through the CR LF CR LF that ends a response header: 0 none, 1 CR, 2 CR LF,
	 * 3 CR LF CR, 4 header complete; any other byte resets it to 0.
	 */
	private int nlnlState = 0;
	
	/**
	 * Null between events; holds the values still being filled for the current event.
	 */
	private Vector eventData = null;	//Used for protocol events
	
	private interface GWDataType
	{
		public boolean isComplete();		//Returns true if all data has been written (and is ready to return)
		public void write(byte b) throws IOException;	//Writes next byte into data
	}
	
	/**
	 * A four-byte little-endian length followed by that many bytes. It is complete once the length
	 * is read and exactly that many bytes have followed, so a zero length completes right after
	 * the length. Until four length bytes are in, isComplete stops before touching str.
	 */
	private static class SizeSZString implements GWDataType
	{
		int sizeByteRead = 0;
		int size = 0;
		ByteArrayOutputStream str;
		
		public boolean isComplete()
		{
			return (sizeByteRead == 4 && str.size() == size);
		}
		
		public void write(byte b1) throws IOException
		{
			if(sizeByteRead < 4)
			{
				// Example: length bytes 03 00 00 00 give size 3; a high bit set in the last length
				// byte makes size negative, which is rejected as NMERR_PROTOCOL.
				size = size | ((int)(b1 & 0xFF)) << (8*sizeByteRead);

				sizeByteRead++;
				
				if(sizeByteRead == 4)
				{
					if(size < 0)
						throw new IOException("NMERR_PROTOCOL");
					str = new ByteArrayOutputStream();
				}
				return;
			}
			//Write to string
			if(str.size() >= size)
				throw new IOException("Too many bytes written");
			str.write(b1);
		}
		
		public String toString()
		{
			byte bte[] = str.toByteArray();
			
			int onePastLastChrBfrNull = bte.length;
			// Drops a single trailing NUL, so the bytes h i 0 yield "hi".
			if(onePastLastChrBfrNull > 0 && bte[onePastLastChrBfrNull - 1] == 0)
				onePastLastChrBfrNull--;
			try {
				return new String(bte, 0, onePastLastChrBfrNull, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				//Should not happen
			}
			return "";
		}
		
		public int hashCode()
		{
			return toString().hashCode();
		}
	}
	
	//Signed int, little endian
	private static class IntLE implements GWDataType
	{
		int data = 0;
		int bytesRead = 0;
		
		public boolean isComplete()
		{
			return (bytesRead == 4);
		}
		
		public void write(byte b1) throws IOException
		{
			// Each byte fills the next-higher eight bits, so 2C 01 00 00 gives 300; the decoder
			// writes only while isComplete is false, so no fifth byte arrives.
			data = data | ((int)(b1 & 0xFF)) << (8*bytesRead);
			
			bytesRead++;
		}
		
		public String toString()
		{
			return Integer.toString(data);
		}
		
		public int hashCode()
		{
			return data;
		}
	}
	//Simulating a 16-bit int on a 32-bit little endian machine
	private static class Int16LE implements GWDataType
	{
		int data = 0;
		int bytesRead = 0;
		
		public boolean isComplete()
		{
			return (bytesRead == 2);
		}
		
		public void write(byte b1) throws IOException
		{
			data = data | ((int)(b1 & 0xFF)) << (8*bytesRead);
			
			bytesRead++;
		}
		
		public String toString()
		{
			// Sign-extends for display only; hashCode returns the raw 0..65535 value.
			int out = data;	//Sign extend
			if(out > 32767)
				out |= 0xFFFF0000;
			return Integer.toString(out);
		}
		
		public int hashCode()
		{
			return data;
		}
	}
	
	public Object decode(ByteBuffer buffer) throws IOException 
	{
		while(buffer.hasRemaining())
		{
			if(headerRead < 4)
			{
				head[headerRead] = buffer.get();
				headerRead++;
				continue;
			}
			// A response starts with the literal HTTP; anything else is treated as a binary event
			// whose code is the four header bytes.
			if (((head[0] == 'H') && (head[1] == 'T') && (head[2] == 'T') && (head[3] == 'P')))
			{
				if (bos == null)
				{ // just initialized
					bos = new ByteArrayOutputStream();
					bos.write(head);
				}

				if (nlnlState == 4)
				{
					if (fieldsDataStream == null)
						fieldsDataStream = new ByteArrayOutputStream();
					// Once the header is complete, all remaining bytes are appended, and on each
					// call the field data gathered so far is parsed again from its start.
					byte tmp[] = new byte[buffer.remaining()];
					buffer.get(tmp);
					fieldsDataStream.write(tmp);
					DataInputStream dis = new DataInputStream(
							new ByteArrayInputStream(fieldsDataStream
									.toByteArray()));
					Vector fields = null;

					try
					{
						fields = NMField.readFields(dis, -1);
						// Bytes that readFields did not consume belong to the next message, so the
						// buffer is moved back by that many and the next call starts there.
						buffer.position(buffer.position() - dis.available());
						GWResponse response = new GWResponse(bos.toString("UTF-8"), fields);
						bos = null;
						nlnlState = 0;
						fieldsDataStream = null;
						headerRead = 0;
						return response;
					}
					catch (IOException e)
					{
						//Will fall through if not enough field data
					}

					// Reached when readFields failed for lack of data. The buffer was emptied
					// above, so the loop ends and null is returned, and later bytes are appended
					// on the next call.
					continue;
				}
				byte currentByte = buffer.get();
				switch (currentByte)
				{
					case 13:
						if (nlnlState == 0 || nlnlState == 2)
							nlnlState++;
						else
							nlnlState = 0;
						bos.write(currentByte);
						break;
					case 10:
						if (nlnlState == 1 || nlnlState == 3)
							nlnlState++;
						else
							nlnlState = 0;
						bos.write(currentByte);
						break;
					default:
						nlnlState = 0;
						bos.write(currentByte);
				}
			}
			else
			{
				// Builds the little-endian event code; for example, header bytes 6C 00 00 00 give
				// 108, NMEVT_RECEIVE_MESSAGE.
				int event = (((int) head[3]) << 24 | ((int) head[2]) << 16
						| ((int) head[1]) << 8 | ((int) head[0]));

				if(event < GroupwiseService.NMEVT_START || event > GroupwiseService.NMEVT_STOP)
					throw new IOException("NMERR_PROTOCOL");
				if(eventData == null)
					eventData = new Vector(4);
				// An empty list means this is the first byte after the header. The expected layout
				// is built, always starting with one length-prefixed string, and that byte goes to
				// the string.
				if(eventData.size() == 0)
				{
					eventData.add(new SizeSZString());
					
					//Finish indicating what data is needed
					switch(event) {
						case GroupwiseService.NMEVT_STATUS_CHANGE:
							eventData.add(new Int16LE());
							eventData.add(new SizeSZString());
							break;
						case GroupwiseService.NMEVT_RECEIVE_MESSAGE:
							eventData.add(new SizeSZString());
							eventData.add(new IntLE());
							eventData.add(new SizeSZString());
							break;
						case GroupwiseService.NMEVT_CONFERENCE_CLOSED:
							eventData.add(new SizeSZString());
							break;
						case GroupwiseService.NMEVT_CONFERENCE_JOINED:
							eventData.add(new SizeSZString());
							eventData.add(new IntLE());
							break;
						case GroupwiseService.NMEVT_CONFERENCE_LEFT:
							eventData.add(new SizeSZString());
							eventData.add(new IntLE());
							break;
						case GroupwiseService.NMEVT_USER_NOT_TYPING:
							eventData.add(new SizeSZString());
							break;
						case GroupwiseService.NMEVT_USER_TYPING:
							eventData.add(new SizeSZString());
							break;
						// 117, 118 and 119 equal NMEVT_CONFERENCE_INVITE,
						// NMEVT_CONFERENCE_INVITE_NOTIFY and NMEVT_CONFERENCE_REJECT.
						case 117:
							eventData.add(new SizeSZString());
							eventData.add(new SizeSZString());
							break;
						case 118:
							eventData.add(new SizeSZString());
							break;
						case 119:
							eventData.add(new SizeSZString());
							break;
						case GroupwiseService.NMEVT_RECEIVE_AUTOREPLY:
							eventData.add(new SizeSZString());
							eventData.add(new IntLE());
							eventData.add(new SizeSZString());
							break;
					}
					
					((GWDataType)eventData.elementAt(0)).write(buffer.get());
					
					if(eventData.size() == 1 && ((GWDataType)eventData.elementAt(0)).isComplete())
					{
						GWEvent ev = new GWEvent(event, eventData);
						eventData = null;
						headerRead = 0;
						return ev;
					}
				}
				else
				{
					// Feeds one byte to the first incomplete value and breaks, so each pass of the
					// outer loop consumes exactly one byte; the event is returned when the last
					// value completes.
					for(int x=0; x<eventData.size(); x++)
					{
						GWDataType dt = (GWDataType)eventData.elementAt(x);
						
						if(!dt.isComplete())
						{
							dt.write(buffer.get());
							if(dt.isComplete() && x == eventData.size() - 1)
							{
								//Done with parsing the event
								GWEvent ev = new GWEvent(event, eventData);
								eventData = null;
								headerRead = 0;
								return ev;
							}
							break;
						}
					}
				}
			}
		}
		return null;
	}
}
