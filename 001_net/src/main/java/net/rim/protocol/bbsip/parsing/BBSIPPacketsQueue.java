/*
 * Turns byte buffers received from a SIP server into BBSIP2Packet objects and keeps them in an
 * ordered list. Both parse methods call parsePin in a loop: parsePin reads one message's header
 * lines, returns the PIN from the uid header and leaves the message's byte length in
 * lastMessageLength. The caller then copies that many bytes into a packet and restarts parsing at
 * the next offset. Queued packets are read and removed by 1-based index, and writeTo sends a
 * packet's bytes to a stream.
 */
package net.rim.protocol.bbsip.parsing;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

import net.rim.protocol.bbsip.packet.BBSIP2Packet;

/**
 * Queue of BBSIP packets parsed from SIP server messages.
 */
public class BBSIPPacketsQueue implements BBSIPConstants
{
    /** Ordered collection of packets to be read or written */
    protected ArrayList packets = new ArrayList();
    
    /**
     * Length in bytes of the last message measured by parsePin.
     */
    int lastMessageLength;
    
    /**
     * Write packet bytes to an output stream.
     * 
     * @param output the output stream to which to write the packet
     * 
     * @exception IOException if an error occurs during write
     */
    protected void writeValue(OutputStream output, byte data[])
        throws IOException
    {
        output.write(data);
    }
    
    private byte[] readGmeData (DataInputStream input)
			throws IOException
	{	
		//read length plus
		int length= net.rim.utility.formatting.MoreEncoding.readMoreEncodedNumber(input);
		
		byte[] data= new byte[length];
		input.readFully(data);
				
		return data;
	}
    
	protected void myLog(int level, String msg)
	{
		net.rim.shared.SharedLogger.log(level, msg);
	}
   
    /**
     * Writes only the packet's data bytes; the PIN is used just for the log line. A missing PIN or
     * missing data raises an IOException with no message, and nothing is written.
     */
    public void writeTo(OutputStream out, BBSIP2Packet pkt, boolean isTcpTransport)
			throws IOException
	{
		byte data[] = null;
		String pin = pkt.getPIN();
		
		if(pin != null)
		{	
			myLog(1, "Send sip message for pin:" + pin );
			data = pkt.getData();
			if(data != null)
				out.write(data);
			else
				throw new IOException();
		}
		else
		{
			myLog(1, "BBSIP packet has no pin");
			throw new IOException();
		}
	}
    
  	// Reads header lines up to the blank line; returns the uid header's PIN
  	// and records the message length (headers plus body) in lastMessageLength.
  	public  String parsePin(DataInputStream dis)
							throws IOException
  	{   		
          // The BufferedReader below reads ahead from dis in blocks, so when this returns, dis may
          // sit past the headers and even past later messages; callers therefore rebuild their
          // stream at the computed offset. Lengths assume one byte per character and CR-LF line
          // ends. For example, "x-rim-bbsip-uid: 123", "Content-Length: 5", a blank line and a
          // 5-byte body give 22 + 19 + 2 + 5 = 48.
          String line = null;
          
          String pin = null;
          int bodyLength = 0;
          boolean continueLoop = true;
          
          BufferedReader reader = new BufferedReader(new InputStreamReader(dis));
          int totalMsgLen = 0;
          lastMessageLength = 0;
          while (continueLoop)
          {
              line = reader.readLine();

              /*
               * Add 2 for the CR-LF
               */
              if (line != null)
              {
                  if (line.length() == 0)
                  {
                      // Adding the body length could overflow int, so the total is capped at
                      // Integer.MAX_VALUE; callers then see a length larger than any buffer and
                      // stop parsing.
                      if (bodyLength > Integer.MAX_VALUE - totalMsgLen - 2)
                      {
                          totalMsgLen = Integer.MAX_VALUE;
                      }
                      else
                      {
                          totalMsgLen += 2 + bodyLength;
                      }
                      continueLoop = false;
                  }
                  else
                  {
                      totalMsgLen += line.length() + 2;
                  }
              }
              
              // If input ends before a blank line, the scan ends without adding the body, so the
              // total covers only the header lines read.
              if (line == null)
              {
                  continueLoop = false;
              }
              else if (line.startsWith(uidHeader))
              {
                  pin = line.substring(uidHeader.length()).trim();
                  
              }else if (line.startsWith(contentLengthHeader))
              {
                  String sBodyLength = line.substring(contentLengthHeader.length()).trim();
                  
                  try
                  {
                      bodyLength = Integer.valueOf(sBodyLength).intValue();
                  }
                  catch (NumberFormatException ex)
                  {
                      throw new IOException("Invalid Content-Length: " + sBodyLength);
                  }
                  if (bodyLength < 0)
                  {
                      throw new IOException("Invalid Content-Length: " + sBodyLength);
                  }
              }
          }
          
          myLog(3, "SIP Connector- parsing sip message - total lenght:" + totalMsgLen + 
        		  "Body len:" + bodyLength);
          if(pin==null)
          {
        	  myLog(1, "SIP msg does not have a pin number");
          }
          
          lastMessageLength = totalMsgLen;
          
          return pin;
  	}
  	
  	public int GetTotalPacketsInQueue()
  	{
  		return packets.size();  		
  	}
  	
  	/**
  	 * Indexes are 1-based: 1 is the first packet, and 0 or a value above the size throws
  	 * IndexOutOfBoundsException.
  	 */
  	public BBSIP2Packet getPacketAt(int pktIndex)
  	{
  		BBSIP2Packet pkt = null;
  		
  		pktIndex = pktIndex -1;
  		pkt = (BBSIP2Packet)packets.get(pktIndex);
  		return pkt;
  	}
  	
  	public void removePacketAt(int pktIndex)
  	{
  		pktIndex = pktIndex -1;
  		packets.remove(pktIndex);
  	}
  	
  	public void removeAll()
  	{
  		packets.clear();  		
  	}
  	
  	public void parseRawStreamFromSIPServer(ByteArrayOutputStream byteArrStr)
  						throws IOException
	{
  		String pin=null;
  		byte data[]=null;
  		int msgOffset = 0;
  		boolean continueLoop = false;
  		int streamLen;
  		
  		byte raw[] = byteArrStr.toByteArray();
  		ByteArrayInputStream byteIstr = 
  			new ByteArrayInputStream(raw);
  		
  		DataInputStream dis = new 
  					DataInputStream(byteIstr );
  		
  		streamLen = byteIstr.available();
  		
  		// The loop runs while continueLoop is false; setting it to true is what stops parsing.
  		do{
  			lastMessageLength = 0;
  			pin = parsePin(dis);
  			if(pin!=null)
  			{
  				// The whole buffer is one message, so the packet takes a fresh copy of all of it.
  				if(msgOffset == 0 && lastMessageLength == streamLen) //There was only one msg in stream
	  			{	
  					continueLoop = true;
	  	  			BBSIP2Packet pkt = new BBSIP2Packet
	  	  				(pin, byteArrStr.toByteArray());
	  	  			packets.add(pkt);
	  			}
	  			else if (lastMessageLength <= streamLen - msgOffset)
	  			{
	  				myLog(3, "SIP Connector- stream size:" + streamLen + 
						  	"msg lenght:" + lastMessageLength);
	  				
	  				data = new byte[lastMessageLength];
	  				System.arraycopy(raw, msgOffset, data, 0, lastMessageLength);
	  				
	  				BBSIP2Packet pkt = new BBSIP2Packet(pin, data);
	  				packets.add(pkt);
	  				msgOffset += lastMessageLength;
	  				// A new stream over the remaining bytes is needed because parsePin's reader
	  				// has already consumed ahead in the old one.
	  				dis = new DataInputStream(new ByteArrayInputStream(raw, msgOffset, streamLen - msgOffset));
	  				
	  			}
	  			else //lastMessageLength > remaining stream length 
	  			{
	  				// A message longer than what is left is logged and dropped, and parsing stops.
	  				myLog(3, "SIP Connector-parseRawStreamFromSIPServer- msglen:" 
	  						+ lastMessageLength + "Stream lenght:" + streamLen);
	  				continueLoop = true;
	  			}
  			}
  			else
  			{
  				// A message without a uid header, or the empty end of the buffer, also stops the
  				// loop, so any messages after it are not parsed.
  				continueLoop = true;
  			}
  			
  		}while(!continueLoop);
	}
  	
  	/**
  	 * Runs the same loop as parseRawStreamFromSIPServer, but only the first len bytes of the array
  	 * count as the stream, and each packet's bytes are copied out of the array.
  	 */
  	public void parseDatagramFromSIPServer(byte[] byteArrStr, int len)
						throws IOException
	{
  		String pin=null;
  		byte data[]=null;
  		int msgOffset = 0;
  		boolean continueLoop = false;
  		int streamLen;
  		
  		ByteArrayInputStream byteIstr = 
  			new ByteArrayInputStream(byteArrStr, 0, len); //only the first len bytes are read
  		
  		DataInputStream dis = new 
  					DataInputStream(byteIstr );
  		
  		streamLen = byteIstr.available();
  		
  		do{
  			lastMessageLength = 0;
  			pin = parsePin(dis);
  			if(pin!=null)
  			{
  				if(msgOffset == 0 && lastMessageLength == streamLen) //There was only one msg in stream
	  			{	
  					continueLoop = true;
	  	  			data = new byte[streamLen];
	  	  			System.arraycopy(byteArrStr, 0, data, 0, streamLen);
	  	  			BBSIP2Packet pkt = new BBSIP2Packet(pin, data);
	  	  			if(pkt!=null)
	  	  				packets.add(pkt);
	  			}
	  			else if (lastMessageLength <= streamLen - msgOffset)
	  			{
	  				myLog(3, "SIP Connector- stream size:" + streamLen + 
						  	"msg lenght:" + lastMessageLength);
	  				
	  				data = new byte[lastMessageLength];
	  				System.arraycopy(byteArrStr, msgOffset, data, 0, lastMessageLength);
	  				
	  				BBSIP2Packet pkt = new BBSIP2Packet(pin, data);
	  				if(pkt!=null)
	  				{	
	  					packets.add(pkt);
	  					msgOffset += lastMessageLength;
	  					dis = new DataInputStream(new ByteArrayInputStream(byteArrStr, msgOffset, streamLen - msgOffset));
	  				}
	  				
	  			}
	  			else //lastMessageLength > streamLen 
	  			{
	  				myLog(3, "SIP Connector-parseRawStreamFromSIPServer- msglen:" 
	  						+ lastMessageLength + "Stream lenght:" + streamLen);
	  				continueLoop = true;
	  			}
  			}
  			else
  			{
  				continueLoop = true;
  			}
  			
  		}while(!continueLoop);
	}
  	
  	/**
  	 * Scans lines until one starts with substring and returns whether it found one; an IOException
  	 * is logged and ends the scan. The reader may consume bytes beyond the matching line.
  	 */
  	protected  boolean 
	parseSubString(DataInputStream dis, String substring)
	{   		
	    String line = null;
	    
	    boolean subString = false;
	    boolean continueLoop = true;
	    
	    BufferedReader reader = new BufferedReader(new InputStreamReader(dis));
	   
	    try
	    {
		    while (continueLoop)
		    {
		        line = reader.readLine();
		        
		        if (line == null)
		            continueLoop = false;
		        else
		        {
		        	subString = line.startsWith(substring);
		            if(subString)
		            	continueLoop = false;
		        }
		    }
        }
	    catch(IOException ex)
	    {
	    	myLog(1, "parseSubString- Exception:"+ex.getMessage());
	    }

	    return subString;
	}

  	/**
  	 * Appends the packet at the end and always returns 0; the new packet's 1-based index for
  	 * getPacketAt is GetTotalPacketsInQueue() right after the call.
  	 */
  	public int addPacket(BBSIP2Packet pkt)
  	{
    	int PktIndex = 0;
    
    	packets.add(pkt);
    	return PktIndex;
  	}
}
