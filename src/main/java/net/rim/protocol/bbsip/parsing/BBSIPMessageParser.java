package net.rim.protocol.bbsip.parsing;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Random;

import net.rim.protocol.bbsip.BBSIPLayerSharedData;
import net.rim.protocol.bbsip.packet.BBSIP2Packet;
import net.rim.protocol.bbsip.packet.BBSIP2ProvPacket;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.log.LogService;

/**
 * Parses and composes BBSIP / SIP provisioning messages.
 */
public class BBSIPMessageParser implements BBSIPConstants
{
    
    /** List of received packets to be processed */
    protected ArrayList packetQueue = new ArrayList();
    
    /** After parsing a full message, keep track of how many bytes you read */
    int lastParsedLength;
    Object _lock = new Object();
    private static InterruptedIOException interruptException = new InterruptedIOException();
    private Random random;
    /**
     * Maintain a list of CSeqs that were sent but have not yet been acknowledged
     * by the device
     */
    protected ArrayList pendingCSeqs;
    Object cSeqLock = new Object();
    protected int counter;
    
    
    /** Default Constructor */
    public BBSIPMessageParser()
    {
        pendingCSeqs = new ArrayList();
        random = new Random(Calendar.getInstance().getTimeInMillis());
        counter = 1;
    }
    
    /**
     * A place to call the logger 
     * @param level
     * @param m
     */
    protected void myLog(int level, String m) {
    	SharedLogger.log(level,m);
    }
    
    /**
     * Parse the headers of a message from the stream
     * @param strm The DataInputStream passed in
     * @return the UID in string form, or NULL if the message has no UID header.
     */
    public String parsePin(DataInputStream strm) throws java.io.IOException
    {
        String strPIN = null;
        int nBodyLength = 0;

        
        boolean bParsing = true;
        BufferedReader bufRead = new BufferedReader(new InputStreamReader(strm));
        
        /** 
         * After parsing full message,  keep track of how many bytes you 
         * read, we'll need to clear them!
         */
        int nMessageLength = 0;
        lastParsedLength = 0;
        
        while(bParsing)
        {
            // BufferedReader reads ahead, so the underlying stream's position does not match
            // nMessageLength. The count is kept separately for that reason.
            String txtLine = bufRead.readLine();
            if(txtLine != null) {
                if (txtLine.length() == 0) {
                    // empty line, end of parsing, stop parsing and check for UID
                    nMessageLength += (2 + nBodyLength);
                    bParsing = false;
                } else {
                    // Assumes each line ended in CRLF and each char is one byte. Any other line
                    // ending or encoding makes lastParsedLength differ from the bytes consumed.
                    nMessageLength += txtLine.length() + 2;
                }
            }
            if(txtLine == null) {
                //end of stream
                bParsing = false;
                continue;
            } else if(txtLine.startsWith("x-rim-bbsip-uid:")) {
                //found UID line!
                strPIN = txtLine.substring("x-rim-bbsip-uid:".length()).trim();
                // The UID line is not checked for Content-Length, so a line matching both prefixes
                // is taken as the UID only.
                continue;
            }else if(txtLine.startsWith("Content-Length:")) {
                //found body length in header
                String num = txtLine.substring("Content-Length:".length()).trim();
                // A non-numeric value throws NumberFormatException out of this method, and
                // parseBBSIPPacket catches only IOException.
                nBodyLength = Integer.valueOf(num).intValue();
            }
        }


        myLog(LogService.LEVEL_INFO, "SIP Connector- parsing sip message - total lenght:" + nMessageLength + "Body len:" + nBodyLength);
        if(strPIN == null) {
            myLog(LogService.LEVEL_DEBUG, "SIP msg does not have a pin number");
        }
        lastParsedLength = nMessageLength;
        return strPIN;
        
        
    }
    
        
    /**
     * @return The number of BBSIP packets currently in the queue
     */
    public int GetTotalPacketsInQueue() {
        return packetQueue.size(); 
    }
    
    /**
     * Return the packet at the specified index (1-based). 
     * 
     * @param nIndex 
     * @return the packet at that position
     */
    public BBSIP2Packet getPacketAt(int nIndex)
    {
        // Indexes are 1-based: 1 gives element 0, and 0 throws IndexOutOfBoundsException.
        return (BBSIP2Packet)packetQueue.get(--nIndex);
    }
    
    /**
     * Remove the packet at the specified index (1-based)
     * @param nIndex
     */
    public void removePacketAt(int nIndex) {
        packetQueue.remove(--nIndex);
    }
    
    /**
     * Remove all packets from the queue
     */
    public void removeAll() {
        packetQueue.clear();
    }
         
    
    /**
     * Parse a BBSIP packet and extract its UID
     * @param data
     * @return the packet, or null if no UID was found
     */
    public BBSIP2Packet parseBBSIPPacket(byte[] data)
    {
        BBSIP2Packet packet = null;
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bis);

        try {
            String uid = parsePin(dis);
            if(uid != null) {
                packet = new BBSIP2Packet(uid, data);
            }
        } catch(IOException ex) {
            myLog(LogService.LEVEL_DEBUG, "parsePinFromDevice- Exception:" + ex.getMessage());
        }

        return packet;
    }
    
    
    /**
     * Look for the uid given in the x-rim-bbsip-uid= form of an options request
     * 
     * @param lineBefore header line to check
     * @param data
     * @param packet
     * @return 0, or an error code if the UID is missing
     */
    public int parseOptionsUid(String lineBefore, byte[] data, BBSIP2Packet packet)
    {
        int nFinalByte = 0;
        ByteArrayInputStream bis = new ByteArrayInputStream(packet.getData(), 0, packet.getData().length); 
        BufferedReader bufRead = new BufferedReader(new InputStreamReader(bis));
        String txtLine = null;
        boolean bParsing = true;
        try {
	        //read through until you find the app id header line or the end of the stream
	        while(bParsing) {    
	            txtLine = bufRead.readLine(); 
	            if(txtLine == null || txtLine.startsWith("x-rim-bbsip-app-id:")) {
	            		 bParsing = false;
	            }
	        }
        } catch (IOException ex) {
        		myLog(LogService.LEVEL_DEBUG, "parsePinFromDevice- Exception:" + ex.getMessage());
        }
        if(lineBefore.startsWith("x-rim-bbsip-app-id:")) {
 
        		//let's see if you see UID header
        		if(lineBefore.indexOf("x-rim-bbsip-uid=") >= 0) {
        			int startUID = lineBefore.indexOf("x-rim-bbsip-uid=");
        			int end = lineBefore.lastIndexOf(" ");
        			String strUid = lineBefore.substring(startUID + "x-rim-bbsip-uid=".length(), end);
        			
        			if(strUid != null) {
        				packet = new BBSIP2Packet(strUid, data);
        			} else {
                    		myLog(LogService.LEVEL_DEBUG, "parsePinFromDevice- UID is null");
                    		nFinalByte = 9;
                	}
        		} else {
        			myLog(LogService.LEVEL_DEBUG, "parsePinFromDevice-RIM OPTIONS message does not have x-rim-bbsip-uid=");
        			nFinalByte = 9;
        		}
	        
        }
        return nFinalByte;
    }
    
    /**
     * Parse the headers and body of an OPTIONS message into finalPacket.
     * @param bufRead reader positioned after the request line
     * @param packet
     * @param finalPacket
     * @return 514 for a sam provisioning message, 8 if the UID is missing,
     * 6 on a read error, otherwise 0
     */
    public int parseOptionsMessage(BufferedReader bufRead, BBSIP2Packet packet, BBSIP2ProvPacket finalPacket)
    {
        boolean bParsing = true;
        int nResult = 0;
        int nBody = 0;
		
		try {     
	     	      	
	     	while(bParsing) {
	     		String str = bufRead.readLine();
	     		//uid header        	
	     		if(str != null) {
	     			if(str.startsWith("x-rim-bbsip-uid:")) {
	     				// e.g. x-rim-bbsip-uid: 0000000
	     				int startDex = str.indexOf("x-rim-bbsip-uid:") + "x-rim-bbsip-uid:".length();
	     				// The text PIN comes from this header, while the hex form is copied from
	     				// the outer packet's PIN.
	     				finalPacket.setPIN(str.substring(startDex).trim());
	     				//set the hex uid
	     				finalPacket.setHexPin(packet.getPIN());
	     			} else if(str.startsWith("x-rim-bbsip-app-id: sam")) {
	     				//this looks like a sip provisioning message!
	     				finalPacket.setType(1);
	     				nResult = 514;
	     			} else if(str.startsWith("CSeq:")) {
	     				// Expects a line like "CSeq: 12 OPTIONS", which gives " 12 " and is
	     				// trimmed to "12". If the line lacks "OPTIONS", end is -1 and substring
	     				// throws, which the IOException handler does not catch.
	     				int start = str.indexOf("CSeq:");
	     				int end = str.indexOf("OPTIONS");
	     				String cSeq = str.substring(start + "CSeq:".length(), end);
	     				finalPacket.setCseq(cSeq.trim());
	     			} else if(str.startsWith("Call-Id:")){
	     				finalPacket.setCallID(str.substring(str.indexOf("Call-Id:") + "Call-Id:".length()).trim());
	     			} else if(str.startsWith("To:")) {
	     				finalPacket.setTo(str.substring(str.indexOf("To:") + "To:".length()));
	     			} else if(str.startsWith("From:")) {
	     				finalPacket.setFrom(str.substring(str.indexOf("From:") + "From:".length()));
	     			} else if(str.startsWith("Contact:")) {
	     				finalPacket.setContact(str.substring(str.indexOf("Contact:") + "Contact:".length()));
	     			} else if(str.startsWith("Via:")) {
	     				finalPacket.setVia(str.substring(str.indexOf("Via:") + "Via:".length()));
	     			} else if(str.startsWith("Content-Length:")) {
	     				//length of the bbsip body that follows the headers
	     				nBody = Integer.parseInt(str.substring(str.indexOf("Content-Length:") + "Content-Length:".length()).trim());
	     			} else if(str.length() == 0 && nBody > 0) {
	     				//read the BBSIP body
	     				//the body cannot be longer than the packet data it came in
	     				char[] body = new char[Math.min(nBody, packet.getData().length)];
	     				//a single read may return fewer chars than requested
	     				bufRead.read(body, 0, body.length);
	     				finalPacket.setBranch(new String(body));
	     				bParsing = false;
	     			}
	     			
	     		} else {
	     			//null string we reached end of stream
	     			bParsing = false;
	     		}
	     		
	     	}
		        	
	     	// A missing UID gives 8 even when the sam header was seen, so 514 is returned only
	     	// when both the UID and the sam header are present.
	     	if(finalPacket.getPIN() == null) {
	     		nResult = 8;
	     		myLog(LogService.LEVEL_DEBUG, "parseOptionsMsgFromDevice- This SIP Provisioning message has no UID"); 
	     	} else if(nResult != 514) {
	     		//message has uid but was NOT sam type 
	     		nResult = 0;
	     		myLog(LogService.LEVEL_DEBUG, "parseOptionsMsgFromDevice- This SIP Provisioning message has no x-rim-bbsip-app-id: sam"); 
	     	}
		} catch (IOException ex) {
			myLog(LogService.LEVEL_DEBUG, "parseOptionsMsgFromDevice- " + ex.getMessage());
			nResult = 6;
		}
		
        return nResult;
    }
    
    /**
     * Scan the lines of this packet data stream to see if one starts with the substring
     * @param is
     * @param txt
     * @return true if a line starting with txt was found
     */
    protected boolean parseSubString(DataInputStream is, String txt) {
    	boolean rValue = false;
		boolean bParsing = true;
     	BufferedReader bufRead = new BufferedReader(new InputStreamReader(is));
     	try {
     		while(bParsing) {
     			String str = bufRead.readLine();
     			if(str != null) {
     				if(rValue = str.startsWith(txt)) {
     					bParsing = false;
     				}
     			} else {
     				//null string we reached end of stream
     				bParsing = false;
     			}
     		}
     	} catch (IOException ex) {
     		myLog(LogService.LEVEL_ERROR,  "parseSubString- Exception:" + ex.getMessage());
     	}
     	return rValue;
    }
    
    
    /**
     * Check if this BBSIPPacket is actually a SIP Provisioning OPTIONS request
     * and enqueue it if so.
     * @param packet
     * @return true if it is a sam provisioning OPTIONS message
     */
    public boolean isSipProvOptionMessage(BBSIP2Packet packet) {
        boolean rValue = false;
        int nFinalByte = 0;
        ByteArrayInputStream bis = new ByteArrayInputStream(packet.getData(), 0, packet.getData().length);
        BufferedReader bufRead = new BufferedReader(new InputStreamReader(bis));

        try {
        	//now the first line should be OPTIONS
            String txtLine = null;
   			txtLine = bufRead.readLine();
   			// Only a first line beginning with OPTIONS is parsed further. Any other request line
   			// returns false without reading the rest of the data.
   			if(txtLine.startsWith("OPTIONS")){

   				BBSIP2ProvPacket finalPacket = new BBSIP2ProvPacket();
   				nFinalByte = parseOptionsMessage(bufRead, packet, finalPacket);
   				if((nFinalByte == 514) && (finalPacket != null)) {
   					
   					//if this is a SIP Provisioning OPTIONS message, enqueue it
   					rValue = true;
   					synchronized(_lock) {
   						packetQueue.add(finalPacket);
   						// Wakes one thread blocked in waitForPacket. The queued object is the
   						// parsed BBSIP2ProvPacket, not the raw packet.
   						_lock.notify();
   					}
   					myLog(LogService.LEVEL_INFO, "Received OPTIONS provisioning message with UID:" + packet.getPIN() + "(Hex)/" + finalPacket.getPIN());
   				} else {
   					rValue = false;
   					finalPacket = null;
   				}

            		
   			}
        } catch (IOException ex) {
        	myLog( LogService.LEVEL_ERROR, "isSIPProvOptionMsg- Exception:" + ex.getMessage() );   
        	rValue = false;
        }  	
        return rValue;	
    }

    /**
	 * 
	 * @param packet
	 * @return - If this is a BBSIP message
	 */
    public boolean isBBSIPMessage(BBSIP2Packet packet) {
        boolean rValue = false;
        ByteArrayInputStream bis = new ByteArrayInputStream(packet.getData(), 0, packet.getData().length);
        BufferedReader bufRead = new BufferedReader(new InputStreamReader(bis));
 
        try {
        	//now the first line should be "BBSIP"
            String txtLine = null;
   			txtLine = bufRead.readLine();
   			if(txtLine.startsWith("BBSIP")){
   				rValue = true;
   			} else {
   				rValue = false;
   			}
        	
   	        
        } catch (IOException ex) {
        	myLog( LogService.LEVEL_ERROR, "isBBSIPMsg- Exception:" + ex.getMessage() );
        	rValue = false;
        }
        return rValue;			
	}
    
    /**
     * Device may be responding with 200 OK to a SIP OPTIONS Provisioning Request.
     * A matching CSeq is removed from the pending list.
     * @param packet
     * @return true if the response carries the x-rim-bbsip-app-id: sam header
     */
    public boolean isSipProv200OkMessage(BBSIP2Packet packet) {
     	BufferedReader bufRead = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(packet.getData(), 0, packet.getData().length)));

     	boolean bParsing = true;
     	boolean bValid = false;

     	try {
     		String str = bufRead.readLine();
     		if(str == null || !str.startsWith("SIP/2.0 200 OK")) {
     			bParsing = false;
     		}
     		
     		while(bParsing) { 
     			str = bufRead.readLine();
     			if(str != null && str.length() !=0) {
     				if(str.startsWith("x-rim-bbsip-app-id: sam")) {
     					bValid = true;
     				} else if(str.startsWith("CSeq:")) {
     					//must match one of our pending OPTIONS requests
     					int cSeqStart = str.indexOf(" ");
     					int cSeqEnd = str.indexOf("OPTIONS");
     					if(cSeqStart > 0 && cSeqEnd > 0) {
     						String cSeq = str.substring(cSeqStart, cSeqEnd).trim();
     						// Pending CSeqs are matched only if the sam header came before the
     						// CSeq line. If it comes after, the method still returns true but the
     						// CSeq stays pending.
     						if(cSeq != null && cSeq.length() > 0 && bValid) {
     	     					if(removePendingCSeq(cSeq)) {
     	     						myLog(LogService.LEVEL_DEBUG, "Received a SIP/2.0 200 OKWith CSeq:" + cSeq + "from UID:" + packet.getPIN() + "(Hex)");	
     	     					} else {
     	     						myLog(LogService.LEVEL_DEBUG, "SIP/2.0 200 OKhas an invalid CSeq:" + cSeq + "from UID:" + packet.getPIN() + "(Hex)");	
     	     					}
     	     					bParsing = false;
     	     				}
     					} else {
     						bParsing = false;
     					}
     					
     				}
     			} else {
     				//end of headers or end of stream
     				bParsing = false;
     			}
     			
     		}   

	    				
	    } catch(Exception ex) {
	    	myLog(LogService.LEVEL_ERROR, "isSIPProv200OKMsg- Exception:" + ex.getMessage() );
	    }
	    return bValid;		
    }
    
    /** Remove the specified CSeq if it is pending; returns whether it was found **/
    private boolean removePendingCSeq(String cSeq) {
		boolean rValue = false;
		
		synchronized(cSeqLock) {
			Iterator i = pendingCSeqs.iterator();
			while(i.hasNext() && !rValue) {
				String temp = (String)i.next();
				// The comparison ignores case and removes only the first equal entry. A duplicate
				// stays pending until a second matching 200 OK arrives.
				if(temp.equalsIgnoreCase(cSeq)) {
					//removal successful
					i.remove();
					rValue =  true;
				}
			}
		}
        
		return rValue;
	}
    
    /** Add a pending CSeq **/
    private void addPendingCSeq(String cSeq) {
		synchronized(cSeqLock) {
			pendingCSeqs.add(cSeq);
		}
	}
    
    /**
     * Wait for packet until waitTime has elapsed
     * @return the packet, or null if none arrived
     * @throws InterruptedIOException
     */
    public BBSIP2ProvPacket waitForPacket(long waitTime) throws InterruptedIOException {
        BBSIP2ProvPacket pkt = null; 
        try {
            synchronized(_lock) {
                // This is a single wait, not a loop. A timeout, a spurious wakeup, or another
                // consumer taking the packet all return null. A waitTime of 0 waits until
                // notified.
                if(packetQueue.size() == 0) {
                    _lock.wait(waitTime);
                }
                
                if(packetQueue.size() > 0) {
                    pkt = (BBSIP2ProvPacket)packetQueue.remove(0);
                }
            }
        } catch(InterruptedException e) {
            // One shared exception instance is rethrown, so its stack trace is from class
            // initialisation, not from this call.
            throw interruptException;
        }
        
        return pkt;
    }
    
    public int enqueuePacket(BBSIP2ProvPacket packet) {
	   
	   synchronized(_lock) {
	   	   packetQueue.add(packet);
	   		_lock.notify();
	   }  
	   // Always returns 0.
	   return 0; 
	}

    /**
     * 
     * @param responsePacket
     * @param mdsc
     * @param finalPacket
     * @return The BBSIPPacket Wrapper around composing the options request
     */
    public BBSIP2Packet composeOptionsMessage(String responsePacket, MDSConfiguration mdsc, BBSIP2ProvPacket finalPacket) {
    	
    	byte[] sipOptions = null;
    	
    	String hdrs = new String();
    	
        String hostname =  null;
    	String request = null;
    	
        //get info from the mds configuration interface
        hostname = mdsc.getPropertyValue("bbsip.HostName");
        if (hostname == null) {
        	myLog(LogService.LEVEL_DEBUG, "composeSIPOptionsMsg - SIP Connector host name is null);");
        } else {
	        // Drops the first label of the configured name, so "sip.host.example" becomes
	        // "host.example". A name with no dot, or one starting with a dot, is used unchanged.
	        int host = hostname.indexOf(".");
	        if(host > 0) {
	        	hostname = hostname.substring(host + 1);
	        }
        }
        if(hostname == null) {
            // default domain when no host name is configured
            hostname = "sip.example";
        } 
        
        String strTo = new String("sip:" + "sam" + "@" + hostname);
        String strFrom = new String("sip:" + finalPacket.getPIN() + "@" + hostname);
        
        request = "OPTIONS" + " " + strTo + " ";
        request += "SIP/2.0 " + "\r\n";
        request += "x-rim-bbsip-uid:" + finalPacket.getPIN() + "\r\n"; 
        request += "x-rim-bbsip-app-id:" + " " +  "sam" + "\r\n";
        request += "To: <" + strTo + ">" + ";";
        
        //fixed tag
        request += "tag=" + 726 + "\r\n";
        
        request += "From: <" + strFrom + ">" + ";";
        request += "tag=" + 726 + "\r\n";

        //Call-ID header
        request += "Call-Id: " + 726 + "\r\n";
        
        //Via  
        String serverIP = null;
        try {
            serverIP = InetAddress.getLocalHost().getHostAddress();
        } catch(UnknownHostException ex) {
        	myLog(LogService.LEVEL_DEBUG, "composeSIPOptionsMsg- Exception:" + ex.getMessage());
        	serverIP = "10.10.10.10";
       }
        
       int serverPort = BBSIPLayerSharedData.getListenPort();
       request += "Via: SIP/2.0/UDP " + serverIP + ":" + serverPort;
       
       String branchD = new String(";branch=z9hg4bk-3db60-f10ef74-sipconnector");
       request += branchD + "\r\n"; 

       //CSeq
       
       String strCseq = String.valueOf(counter++);
       if(counter == Integer.MAX_VALUE) counter = 1;
       //keep track of pending CSeq
       addPendingCSeq(strCseq);

       request +=  "CSeq: " + strCseq + " " + "OPTIONS" + "\r\n";
        String strContact = new String("Contact: <" + strTo + ">");
        request +=  strContact + "\r\n"; 

        request += "Content-Type: application/xml" + "\r\n";
        
        //bbsip body has the response
 		request += "Content-Length: " + responsePacket.length() + "\r\n";
 		
        //now the body
        request += "\r\n";
 		request += responsePacket + "\r\n";
 	    sipOptions = request.getBytes();
    

        BBSIP2Packet packet = new BBSIP2Packet(finalPacket.getHexPin(), sipOptions);
        return packet;
    }
    
    /**
     * Create a SIP 200 OK request w/ proper headers, body length, and a bbsip body
     * @param responsePacket
     * @param mdsc
     * @param finalPacket
     */
    public BBSIP2Packet composeSip200OkMessage(String responsePacket, MDSConfiguration mdsc, BBSIP2ProvPacket finalPacket) {
		 
		BBSIP2Packet packet = null  ;
		String request = new String();
		byte[] sip200Ok = null; 
       
		//bbsip headers
       request = "SIP/2.0 200 OK" + "\r\n";
       request += "x-rim-bbsip-uid:" + finalPacket.getPIN() + "\r\n"; 
       request += "x-rim-bbsip-app-id:" +  " " +  "sam" + "\r\n";  
       
       //a few of the fields below can be empty, check before setting them
       if (finalPacket.getFrom() != null)
    	   request += "To: " + finalPacket.getFrom() + "\r\n";
       if (finalPacket.getVia() != null)
    	   request += "Via: " + finalPacket.getVia() + "\r\n";
       if (finalPacket.getTo() != null)
    	   request += "From: " + finalPacket.getTo() + "\r\n";
       if (finalPacket.getCallID() != null)
    	   request += "Call-Id:" + finalPacket.getCallID() + "\r\n";
       if (finalPacket.getCseq() != null)
    	   request +=  "CSeq:" +  finalPacket.getCseq() + " " + "OPTIONS" + " " + "\r\n";
       if (finalPacket.getContact() != null)
    	   request +=  "Contact:" + finalPacket.getContact() + "\r\n"; 

        request += "Content-Type: application/xml" + "\r\n";
        
        //bbsip body has the response
        if (responsePacket != null)
        {
     		request += "Content-Length: " + responsePacket.length() + "\r\n";
     		
            //now the body
            request += "\r\n";
     		request += responsePacket + "\r\n";
     	    sip200Ok = request.getBytes();
         
             packet = new BBSIP2Packet(finalPacket.getHexPin(), sip200Ok);
        }
        else
        {
            // no body, but still must terminate header
       	    request += "Content-Length: 0" + "\r\n";
       	    request += "\r\n";
            sip200Ok = request.getBytes();
            packet = new BBSIP2Packet(finalPacket.getHexPin(), sip200Ok);
        }
        
        return packet;
    }


}
