package net.rim.ippp.mail.cmime;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Random;

import javax.mail.Address;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MailDateFormat;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 *
 * Class for constructing the output streams (to the device)
 * of a MimeMessage from JavaMail.
 *
 */
public class MessageEncoder implements MimeConstants {

    /**
     * Replaced at the start of each encode call. partIndex, attachmentIndex, nestingDepth and
     * plainBody are shared too, so one instance must encode one message at a time.
     */
    private TlvOutputStream encoder = null;
    private final static int CHUNK_SIZE = 8192;

    public int partIndex = 0;
    /**
     * Never reset in this class, so attachment reference ids keep rising across every message this
     * instance encodes.
     */
    public int attachmentIndex = 0;
    public int nestingDepth = 0;

    public String plainBody = "";

    /**
     * Encode just the message id and the request type
     * 
     * @param msgNumber The message ID number
     * @param requestType The tye of request
     */
    public byte[] encodeSimpleRequest(int msgNumber, byte requestType) {
        // requestType is widened from byte, so a negative value is sign-extended: (byte)0x90 goes
        // out as the short 0xFF90.
        return encodeRequest(msgNumber, requestType, null);
    }

    private static Random random = new Random();

    /**
     * Encode the message frame with it's message number
     * and request type.
     * 
     * @param msgNumber The message ID number
     * @param requestType The tye of request
     * @param folderName The foldername
     */
    public byte[] encodeRequest(int msgNumber, int requestType, String folderName) 
    {
        // Frame layout: 254, a 48 entry with the 4-byte message number, a 48 entry with the 2-byte
        // request type, then an optional 64 entry with the folder name in the platform default
        // charset.
        encoder = new TlvOutputStream();        

        try {
            encoder.write(254);

            encoder.write(48);
            encoder.writeLength(4); // 4 bytes for an int
            encoder.writeInt(msgNumber);

            encoder.write(48);
            encoder.writeLength(2); // 2 bytes for a short
            encoder.writeShort(requestType);

            if (folderName != null) {
                encoder.write(64);
                encoder.writeLength(folderName.getBytes().length);
                encoder.write(folderName.getBytes());
            }
        }
        catch (IOException e) { }

        return encoder.toByteArray();
    }

    /**
     * Encode the MESSAGE_CONTENT frame
     * 
     * @param mimeMessage the MimeMessage
     */
    public byte[] encodeMessageBody(MimeMessage mimeMessage, int part, int count, int maxSize) {
        // Layout: 5, the Message-ID hash, part, count, the chunk size, then a 64 entry with the
        // chunk. count is the byte offset in the selected data where this chunk starts. Any
        // exception, including a missing Message-ID or a part that is not found, makes the result
        // null.
        byte[] mBuf;
        InputStream inStream;

        int chunkSize;

        try {
            encoder = new TlvOutputStream();

            encoder.write(5);

            encoder.write(48);
            encoder.writeLength(4); // 4 bytes for an int
            // Must match the 0xF1 hash written by encodeMessage; both hash the Message-ID value.
            encoder.writeInt(mimeMessage.getMessageID().hashCode());

            encoder.write(48);
            encoder.writeLength(4); // 4 bytes for an int
            encoder.writeInt(part);
            
            encoder.write(48);
            encoder.writeLength(4);
            encoder.writeInt(count);
            
            InputStream msgStream = null;
            Object content = mimeMessage.getContent();

            if (content instanceof MimeMultipart) {
                // getPartData counts parts in the partIndex field, so it restarts at zero for each
                // request.
                partIndex = 0;
                mBuf = getPartData((MimeMultipart)content, part);
            }
            else if (content instanceof String) {
                mBuf = ((String)content).getBytes();
            }
            else if (content instanceof MimeMessage) {
            	String embedded_text = embeddedText((MimeMessage)content);
            	mBuf = embedded_text.getBytes();
            } else {
                inStream = mimeMessage.getDataHandler().getInputStream();
                mBuf = inStream.readAllBytes();
            }

            // Example: a 20000-byte part with count 16384 leaves 3616, sent whole; with count 0 it
            // is capped to 8192. With maxSize -1 the whole remainder goes in one frame. A count
            // past the end gives a negative size and the result is null.
            chunkSize = mBuf.length - count;

	    if ((chunkSize > CHUNK_SIZE) && (maxSize != -1)) {
            	chunkSize = CHUNK_SIZE;
	    }
            byte buf[] = new byte[chunkSize];

            for (int index = 0; index < buf.length; index++) {
		buf[index] = mBuf[index + count];
            }

            encoder.write(48);
            encoder.writeLength(4);
            // Equals buf.length.
            encoder.writeInt(chunkSize);

            encoder.write(64);
            encoder.writeLength(buf.length);
            encoder.write(buf);
        }
        catch (Exception e) {
            return null;
        }

        return encoder.toByteArray();
    }

    /**
     * Search through a MimeMultipart structure and return the part data that matches
     * the requested part.  If the special part value of -2 is  given, then the
     * text part is returned with the embedded messages inserted into it.
     * 
     * @param multiPart The MimeMultipart representing the MimeMessage
     * @param part The part requested
     */
    private byte[] getPartData(MimeMultipart multiPart, int part) 
        throws IOException, MessagingException {

    	// Parts are counted in order, across nested multiparts, through the partIndex field.
    	// String and MimeMessage parts count as well as attachments.
    	byte[] data = null;

        for (int i = 0; i < multiPart.getCount(); i++) {
            Object newContent = multiPart.getBodyPart(i).getContent();
            // With -2 the first String part is returned with every embedded message of this same
            // multipart inserted into it.
            if(newContent instanceof String && part == -2) {
            	String body = (String)newContent;
            	for(int j=0; j< multiPart.getCount(); j++) {
            	  newContent = multiPart.getBodyPart(j).getContent();
            	  if(newContent instanceof MimeMessage) {
            		body = insertEmbedded(body, ((MimeMessage)newContent).getSubject(), embeddedText((MimeMessage)newContent));
            	  }
            	}
            	return body.getBytes();
            } else if (newContent instanceof MimeMultipart) {
                // A nested multipart is searched in place and is not counted itself; the search
                // goes on past it when nothing inside matched.
                byte[] nested = getPartData((MimeMultipart)newContent, part);
                if (nested != null) {
                    return nested;
                }
                continue;
            } else if (partIndex == part) {
                InputStream inStream = multiPart.getBodyPart(i).getDataHandler().getInputStream();
                data = inStream.readAllBytes();

                return data;
            }

            partIndex++;
        }

        // null when no part matched; encodeMessageBody then returns null.
        return data;
    }
    
	/**
	 * Replaces the marker <<subject>> together with one character on each side; e.g. "see [<<Hi>>]
	 * end" becomes "see " + fullBody + " end". Without a marker fullBody is appended. A marker at
	 * the very start or end of partialBody loses only the neighbour that exists. A null subject
	 * searches for <<null>>.
	 */
	private static String insertEmbedded(String partialBody, String subject, String fullBody) {
		String target = "<<" + subject + ">>";
		int index = partialBody.indexOf(target);
		if(index != -1) {
			int endIndex = index + target.length();
			return partialBody.substring(0, Math.max(index - 1, 0)) + fullBody + partialBody.substring(Math.min(endIndex + 1, partialBody.length()));
		} else {
		return partialBody + fullBody;
		}
	}
	
	/**
	 * Recurses into messages embedded at any depth. Each level gets its own begin and end banners,
	 * so an inner message's text sits inside the outer one's, before its end banner.
	 */
	public static String embeddedText(MimeMessage emailMsg) throws IOException, MessagingException {
		String text = "\n\n-----Embedded Message-----";
        text += CmimeMessageParser.buildHeaderText(emailMsg);
        text += CmimeMessageParser.extractText(emailMsg);
        Object newContent = emailMsg.getContent();
        if (newContent instanceof MimeMultipart) {
            for (int j = 0; j < ((MimeMultipart) newContent).getCount(); j++) {
                Object content = ((MimeMultipart) newContent).getBodyPart(j).getContent();
                if (content instanceof MimeMessage) {
                    text = insertEmbedded(text, ((MimeMessage)content).getSubject(), embeddedText((MimeMessage)content));
                }
            }
        } else if (newContent instanceof MimeMessage) {
            text = insertEmbedded(text, ((MimeMessage)newContent).getSubject(), embeddedText((MimeMessage)newContent));
        }
        text += "\n\n-----End of Embedded Message-----\n";
    	return text;
	}
    

    /**
     * Given a MimeMessage, encode into a byte array the
     * headers and then the content.
     * 
     * @param message The MimeMessage to encode
     */
    public byte[] encodeMessage(MimeMessage message) {
    	// Any exception stops encoding, but whatever was already written is still returned. A
    	// failure therefore yields a truncated frame rather than null.
    	try {
	        encoder = new TlvOutputStream();
	
	        encoder.write(1);
	
	        // Write out the header stuff
	        encoder.write(16);
	
	        // Address types: 1 From, 2 Sender, 3 Reply-To, 4 To, 5 Cc. Each address must be an
	        // InternetAddress, or the cast throws and the frame ends there.
	        Address from[] = message.getFrom();
	        Address to[] = message.getRecipients(Message.RecipientType.TO);
	        Address cc[] = message.getRecipients(Message.RecipientType.CC);
	        Address replyTo[] = message.getReplyTo();
	        Address sender = message.getSender();
	
	        boolean foundMessageID = false;
	
	        // FROM
	        if (from != null) {
	            for (int i = 0; i < from.length; i++) {
	                encoder.writeInternetAddress((InternetAddress)from[i], (byte) 1);
	            }
	        }
	
	        // TO
	        if (to != null) {
	            for (int i = 0; i < to.length; i++) {
	                encoder.writeInternetAddress((InternetAddress)to[i], (byte) 4);
	            }
	        }
	
	        // CC
	        if (cc != null) {
	            for (int i = 0; i < cc.length; i++) {
	                encoder.writeInternetAddress((InternetAddress)cc[i], (byte) 5);
	            }
	        }
	        
	        // REPLY-TO
	        if (replyTo != null) {
	            for (int i = 0; i < replyTo.length; i++) {
	                encoder.writeInternetAddress((InternetAddress)replyTo[i], (byte) 3);
	            }
	        }        
	        
	        // SENDER
	        if (sender != null) {
	        	encoder.writeInternetAddress((InternetAddress)sender, (byte) 2);
	        }
	
	        // Headers...
	        for (Enumeration e = message.getAllHeaders(); e.hasMoreElements();) {
	            Header header = (Header)e.nextElement();
	            String headerName = header.getName();
	            if (headerName.equalsIgnoreCase("DATE")) {
                    encoder.write(7);

                    SimpleDateFormat sdf = new MailDateFormat();
                    // A value that does not match the pattern parses to null and ends the frame
                    // early, leaving tag 7 with nothing after it.
                    Date date = sdf.parse(header.getValue(), new ParsePosition(0));
                    // Seconds since the epoch. writeLong adds its own length, e.g. 1000000000 =
                    // 0x3B9ACA00 goes out as length 4 and 3B 9A CA 00.
                    long timeStamp = (date.getTime() / 1000);
	
	                encoder.writeLong(timeStamp);
	            }
	            else if (headerName.equalsIgnoreCase("SUBJECT")) {
	                encoder.write(8);
	                encoder.writeLength(header.getValue().getBytes().length);
	                encoder.write(header.getValue().getBytes());
	            }
	            else if (headerName.equalsIgnoreCase("MESSAGE-ID")) {
	                foundMessageID = true;
	                encoder.write(9);
	                encoder.writeLength(header.getValue().getBytes().length);
	                encoder.write(header.getValue().getBytes());
	
	                encoder.write(0xF1);
	                encoder.writeLength(4);
	                // The same hash that encodeMessageBody computes from getMessageID(). A
	                // repeated Message-ID header writes both entries again.
	                encoder.writeInt(header.getValue().hashCode());
	            }
	            else if (headerName.equalsIgnoreCase("IN-REPLY-TO")) {
	                encoder.write(10);
	                encoder.writeLength(header.getValue().getBytes().length);
	                encoder.write(header.getValue().getBytes());
	            }
	            else if (headerName.equalsIgnoreCase("IMPORTANCE") || headerName.equalsIgnoreCase("X-Priority")) {
	                encoder.write(11);
	                encoder.writeLength(1);
	
	                // Substring match: "1 (Highest)" maps to 2 and "5 (Lowest)" to 3; anything
	                // else, including a bare 1 or 5, maps to 1. If both headers are present, two
	                // tag 11 entries are written.
	                String value = header.getValue().toLowerCase();
	
	                if (value.indexOf("high") != -1) {
	                    encoder.write(2);
	                }
	                else if (value.indexOf("low") != -1) {
	                    encoder.write(3);
	                }
	                else {
	                    encoder.write(1);
	                }
	            }
	            else if (headerName.equalsIgnoreCase("SENSITIVITY")) {
	                encoder.write(12);
	                encoder.writeLength(1);
	
	                if (header.getValue().equalsIgnoreCase("NORMAL")) {
	                    encoder.write(0x01);
	                }
	                else if (header.getValue().equalsIgnoreCase("PERSONAL")) {
	                    encoder.write(0x02);
	                }
	                else if (header.getValue().equalsIgnoreCase("PRIVATE")) {
	                    encoder.write(0x03);
	                }
	                else if (header.getValue().equalsIgnoreCase("CONFIDENTIAL")) {
	                    encoder.write(0x04);
	                }
	                else { // unrecognised: the declared data byte is still written, as unspecified
	                    encoder.write(0x00);
	                }
	            }
	        }

	        // We always write out a message ID hash.  If we haven't found
	        // one in the headers, then we generate one here.
	        if (!foundMessageID) {
	            encoder.write(0xF1);
	            encoder.writeLength(4);
	            // Random on every call, so a message without a Message-ID gets a different hash
	            // each time it is encoded.
	            encoder.writeInt(random.nextInt());
	        }
	
	        // Write out the headers component
	        encoder.write(0xFB);
	        encoder.writeLength(1);
	        encoder.write((byte)0x01);
	        encoder.write((byte)0x00);
	
	        // Write out the content
	        Object content = message.getContent();
	        if (content instanceof String) {
	            // A plain string body goes out as one text part, cut at CHUNK_SIZE bytes.
	            encoder.writeTextPart((String)content, CHUNK_SIZE);
	        }
	        else if (content instanceof MimeMultipart) {
	            encoder.write(1); 										           // Normal message part
	            encoder.writeLength(2);										       // Write out the message attributes
	            encoder.write(1);			                                       // Attribute id for how many parts
	            encoder.write(1);											       // only 1 top level part in the array (write this length)
	            encoder.write(0);											       // set a boundary code of 0
	            // encodeMultipart accumulates plain text into plainBody and writes it only at
	            // depth 1, so both must be reset before each message. Its result already carries
	            // its own length prefix.
	            nestingDepth = 1;
	            plainBody = "";
	            encoder.write(encodeMultipart((MimeMultipart)content));            // Write the whole MimeMulti part as the first part
	        } else if (content instanceof MimeMessage) {
	            encoder.write(1); // Normal message part
	            encoder.writeLength(2); // Write out the message attributes
	            encoder.write(1); // Attrib id
	            encoder.write(1); // only 1 part
	            encoder.write(0); // set a boundary code of 0
	            // The embedded message is sent as a named part whose body is its rendered text.
	            String partialBody = embeddedText((MimeMessage)content);
	            
	            TlvOutputStream messageHeader = new TlvOutputStream();
                messageHeader.write(1);
                
                // Two spaces follow "msg:"; encodeMultipart uses the same prefix for embedded
                // parts.
                String filename = "msg:  " + ((MimeMessage)content).getSubject();
                
                
                TlvOutputStream contentDisposition = new TlvOutputStream();
                contentDisposition.write(3);
                contentDisposition.write(255);
                contentDisposition.writeLength(filename.getBytes().length);
                contentDisposition.write(filename.getBytes());
                
                // Content-disposition entry: 3, 255, then the length-prefixed filename, wrapped in
                // its own length.
                messageHeader.writeLength(contentDisposition.size());
                messageHeader.write(contentDisposition.toByteArray());
                
                // Write our filename info
                messageHeader.write(0xF2);
                messageHeader.writeLength(filename.getBytes().length);
                messageHeader.write(filename.getBytes());
                // Flag byte, always 0
                messageHeader.write(0); 
                messageHeader.writeLength(0);
                messageHeader.writeTextPart(partialBody, CHUNK_SIZE);
	            // The whole part is length-prefixed in the outer frame.
	            encoder.writeLength(messageHeader.size());
	            encoder.write(messageHeader.toByteArray());
	        } else {
	            encoder.write(1); // Normal message part
            
	            InputStream inStream = message.getDataHandler().getInputStream();
	            String filename = message.getFileName();
	            TlvOutputStream messageHeader = new TlvOutputStream();
	            messageHeader.write(3);
	            messageHeader.write(255);
	            messageHeader.writeLength((filename == null ? "" : filename).getBytes().length);
	            messageHeader.write((filename == null ? "" : filename).getBytes());   
	            
	            encoder.writeLength(messageHeader.size());
	            encoder.write(messageHeader.toByteArray());
	            
	            // Write the attachment reference id
	            encoder.write(0xF1);
	            encoder.writeLength(4);
	            encoder.writeInt(attachmentIndex++);
	            
	            // Write our encoded size and then our real size
	            encoder.write(0xF3);
	            encoder.writeLength(4);
	            // 0xF3 and 0xF0 both carry available() from the same unread stream, so they hold
	            // the same number.
	            encoder.writeInt(inStream.available());
	            
	            encoder.write(0xF0);
	            encoder.writeLength(4);
	            encoder.writeInt(inStream.available());
	            
	            // Only filenames containing x-rimdevice, in any case, have their content inlined;
	            // others get a zero-length value.
	            if(filename != null) {
	                // Write our filename info
	                encoder.write(0xF2);
	                encoder.writeLength(filename.getBytes().length);
	                encoder.write(filename.getBytes());
	
	                // Flag byte, always 0
	                encoder.write(0x00);        
	                 // For x-rimdevice attachments, write out the actual
	                 // file content instead of a reference ID.
	                if(filename.toLowerCase().indexOf("x-rimdevice") != -1) {
	                    byte[] buffer = inStream.readAllBytes();
	                    encoder.writeLength(buffer.length);
	                    encoder.write(buffer);
	                } else {
	                    // don't write anything.
	                    encoder.writeLength(0);
	                }
	            } else {
	            	encoder.write(0x00);
	            	encoder.writeLength(0);
	            }
			}
        }
    	catch(Exception e) {
    	}
        return encoder.toByteArray();
    }

    /**
     * This utility method is used by encodeMessage() to
     * write the message body. The content is an instance of
     * MimeMultipart.
     * 
     * @param multiPart The JavaMail MimeMultipart sub-part
     */
    private byte[] encodeMultipart(MimeMultipart multiPart) {
        // Returns the part list as one length-prefixed block, or an empty array if an IOException
        // or MessagingException occurs. Other exceptions, such as a ClassCastException from the
        // MimeBodyPart cast, reach the caller.
        TlvOutputStream internalBuf = new TlvOutputStream();
        InputStream inStream;
        MimeBodyPart bodyPart;
        Enumeration headerList;

        Header header;
        String cType = null;
        String cDisposition = null;

        // Not reset per part, so a part without a Content-Type header keeps the previous part's
        // value.
        boolean isPlainText = false;

        try {
            for (int i = 0; i < multiPart.getCount(); i++) {
                bodyPart = (MimeBodyPart)multiPart.getBodyPart(i);
                headerList = null;

                // Walk the headers and get the content-type of this part
                for (Enumeration e = bodyPart.getAllHeaders(); e.hasMoreElements();) {
                    header = (Header)e.nextElement();
                    if (header.getName().equalsIgnoreCase("CONTENT-TYPE")) {
                        String name = null, type = null;
                        boolean plainText = true;

                        // Let's make sure we get a text/plain out of this
                        int sIndex = header.getValue().indexOf(";");

                        if (sIndex != -1) {
                            name = header.getValue().substring(0,sIndex).trim();
                            type = header.getValue().substring(sIndex).trim();
                        }
                        else {
                            name = header.getValue().trim();
                        }

                        // Parameters after ';' are ignored; only the bare type decides,
                        // case-insensitively.
                        if (name.equalsIgnoreCase("text/plain")) {
                            isPlainText = true;
                        }
                        else {
                            // Treat everything else the same
                            isPlainText = false;
                        }
                    }
                }

                Object newContent = bodyPart.getContent();
                if (newContent instanceof String) {
                    // Non-plain strings, such as text/html, are dropped. Plain text from every
                    // part at every depth is joined into one body.
                    if (isPlainText) {
                        plainBody += (String)newContent;
                    }
                }
                else if (newContent instanceof MimeMultipart) {                 // Nested MimeMultipart
                    nestingDepth++;
                    byte[] mBuf = encodeMultipart((MimeMultipart)newContent);   // Recursive call

                    // A result of a single byte means nothing was written
                    // for the nested part, so skip it.
                    if(mBuf.length != 1) {
                        internalBuf.write(1); // Normal message part
                        internalBuf.writeLength(2); // Length of the attribute block
                        internalBuf.write(1); // Attrib id
                        internalBuf.write(1); // only 1 part
                        internalBuf.write(0); // set a boundary code of 0
                        internalBuf.write(mBuf); // Write the whole MimeMultipart as a single MessagePart
                    }
                    nestingDepth--;
                }
                else if (newContent instanceof MimeMessage) {  // Embedded message
                    // The embedded text joins the accumulated body. The part written below carries
                    // only its name, with no reference id or size.
                    plainBody = insertEmbedded(plainBody, ((MimeMessage)newContent).getSubject(), embeddedText((MimeMessage)newContent));
                    
                    // Write out our attachment header info
                    internalBuf.write(1); // Normal message part
                    
                    
                    
                    
                    String filename = "msg:  " + ((MimeMessage)newContent).getSubject();
                    
                    
                    TlvOutputStream contentDisposition = new TlvOutputStream();
                    contentDisposition.write(3);
                    contentDisposition.write(255);
                    contentDisposition.writeLength(filename.getBytes().length);
                    contentDisposition.write(filename.getBytes());
                    
                    internalBuf.writeLength(contentDisposition.size());
                    internalBuf.write(contentDisposition.toByteArray());
                    
                    // Write our filename info
                    internalBuf.write(0xF2);
                    internalBuf.writeLength(filename.getBytes().length);
                    internalBuf.write(filename.getBytes());

                    // Flag byte, always 0
                    internalBuf.write(0); 
                    internalBuf.writeLength(0);
                }
                
                else {  // Byte array, attachments etc..
                    inStream = bodyPart.getDataHandler().getInputStream();
                    String filename = bodyPart.getFileName();

                    // Write out our attachment header info
                    internalBuf.write(1); // Normal message part

                    TlvOutputStream contentDisposition = new TlvOutputStream();
                    contentDisposition.write(3);
                    contentDisposition.write(255);
                    contentDisposition.writeLength((filename == null ? "" : filename).getBytes().length);
                    contentDisposition.write((filename == null ? "" : filename).getBytes());                    
                    
                    internalBuf.writeLength(contentDisposition.size());
                    internalBuf.write(contentDisposition.toByteArray());
                    
                    // Write the attachment reference id
                    internalBuf.write(0xF1);
                    internalBuf.writeLength(4);
                    internalBuf.writeInt(attachmentIndex++);

                    // Write our encoded size and then our real size
                    internalBuf.write(0xF3);
                    internalBuf.writeLength(4);
                    internalBuf.writeInt(inStream.available());

                    internalBuf.write(0xF0);
                    internalBuf.writeLength(4);
                    internalBuf.writeInt(inStream.available());

                    if (filename != null) {
                        // Write our filename info if we have one
                        internalBuf.write(0xF2);
                        internalBuf.writeLength(filename.getBytes().length);
                        internalBuf.write(filename.getBytes());

                        // Flag byte, always 0
                        internalBuf.write(0);
                        // For x-rimdevice attachments, write out the actual
                        // file content instead of a reference ID.
                        if(filename.toLowerCase().indexOf("x-rimdevice") != -1) {
                            byte[] buffer = inStream.readAllBytes();
                            internalBuf.writeLength(buffer.length);
                            internalBuf.write(buffer);
                        } else {
                            // don't write anything.
                            internalBuf.writeLength(0);
                        }
                    } else {
                        // Didn't have a filename, so write a 0 length name.
                        internalBuf.write(0);
                        internalBuf.writeLength(0);
                    }
                }
            }
            
            
            // Write the final plain text part that we've been building up
            if ( !plainBody.equals("") && (nestingDepth == 1)) {
                internalBuf.writeTextPart(plainBody, CHUNK_SIZE);
            }
            
            TlvOutputStream returnBuf = new TlvOutputStream();
            // Prefixed with the byte length of the list, e.g. a 300-byte list starts 0x82 0x2C.
            returnBuf.writeLength(internalBuf.toByteArray().length);
            returnBuf.write(internalBuf.toByteArray());
            
            return returnBuf.toByteArray();
        }
        catch (IOException e) {
        }
        catch (MessagingException e) { }

        // If we failed above in anyway
        // just return an empty byte array
        return new byte[0];
    }
}
