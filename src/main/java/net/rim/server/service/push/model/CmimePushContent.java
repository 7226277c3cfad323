package net.rim.server.service.push.model;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import javax.mail.internet.MailDateFormat;

import lombok.SneakyThrows;
import net.rim.protocol.cmimelayer.parser.BerOutputStream;

/**
 * Encodes mail-style headers and a body into a CMIME byte stream. getBytes returns the encoded
 * stream and getContent the raw body.
 */
public class CmimePushContent implements PushPayload
{
    private static final long serialVersionUID = 1L;

    private static final int BUFFER_SIZE = 8192;

    private static Random RANDOM = new Random();

    /**
     * Maps each supported charset to the one-byte code written before every text attribute. Any
     * other charset falls back to UTF-8.
     */
    private static Map ENCODING_CODES = new HashMap(5);

    static
    {
        ENCODING_CODES.put("UTF-8", (byte) 0x00);
        ENCODING_CODES.put("UTF-16BE", (byte) 0x01);
    }

    /**
     * The encoded stream. content keeps the raw body bytes.
     */
    byte[] bytes = null;

    private byte[] content = null;

    @Override
    public PayloadType getPayloadType()
    {
        return PayloadType.CMIME;
    }

    @Override
    public byte[] getContent()
    {
        return content;
    }

    @Override
    public int getContentLength()
    {
        return (content == null) ? 0 : content.length;
    }

    @SneakyThrows
    public CmimePushContent(Map headers, byte[] content)
    {
        boolean fMessageIdPresent = false;
        String strUnicodeEncoding = "UTF-8";
        String strSubject = null;
        String strSender = null;
        String strFrom = null;

        // put the header info into the content
        // we need to process the citems first if we want to
        // add anything to them later (i.e. messageids)
        BerOutputStream cStream = new BerOutputStream();

        // need a guid here! Or, we can push only a body section.
        cStream.write(0x01); // top-level (guid !00000000000000000000000000000000
        cStream.write(0x10); // 16 bytes

        //iterate through the name-value pairs
        Iterator i = headers.keySet().iterator();
        // Headers are visited in map iteration order. Subject, from and sender are only collected
        // here and written after the loop, because their encoding depends on CONTENT-TYPE, which
        // may come later.
        while (i.hasNext())
        {
            String key = (String) i.next();

            // from and sender are named differently in the pair
            if (key.equalsIgnoreCase("FROM"))
            {
                strFrom = (String) headers.get(key);
            }
            else if (key.equalsIgnoreCase("SENDER"))
            {
                strSender = (String) headers.get(key);
            }
            else if (key.equalsIgnoreCase("SUBJECT"))
            {
                strSubject = (String) headers.get(key);
            }

            // date needs to be converted to java seconds format
            else if (key.equalsIgnoreCase("DATE"))
            {
                cStream.write(0x07); // date citem id
                SimpleDateFormat cFormat = new MailDateFormat();
                Date d = cFormat.parse((String) headers.get(key),
                        new ParsePosition(0));
                // Written as seconds since the epoch. For example, 1,000,000,000,000 ms becomes
                // 1,000,000,000.
                cStream.writeLong(d.getTime() / 1000L);
            }
            else if (key.equalsIgnoreCase("CONTENT-TYPE"))
            {
                String strType = ((String) headers.get(key)).toLowerCase();

                //try to find the character encoding in the header value
                int iIndex = strType.indexOf("charset");
                // The 8 skipped characters are "charset=". For "text/plain; charset=utf-16be" this
                // yields "utf-16be", which becomes "UTF-16BE".
                if (iIndex > 0)
                {
                    int iIndex2 = strType.indexOf(";", iIndex);
                    String strUnicode = null;

                    if (iIndex2 > 0)
                    {
                        // charset was in the middle
                        strUnicode = strType.substring(iIndex + 8, iIndex2).trim();
                    }
                    else
                    {
                        // charset was the last item
                        strUnicode = strType.substring(iIndex + 8).trim();
                    }

                    strUnicodeEncoding = strUnicode.toUpperCase();

                    // make sure strUnicodeEncoding is a supported encoding
                    // if not we'll use the default
                    if (!ENCODING_CODES.containsKey(strUnicodeEncoding))
                    {
                        strUnicodeEncoding = "UTF-8";
                    }
                }
            }
            else if (key.equalsIgnoreCase("MESSAGE-ID"))
            {
                cStream.write(0x09); // messageid citem id

                // put the value
                cStream.writeLength(((String) headers.get(key)).getBytes().length);
                cStream.write(((String) headers.get(key)).getBytes());

                // put a third party value
                cStream.write((byte) 0xf1);
                cStream.writeLength(4);
                cStream.writeInt(((String) headers.get(key)).hashCode());

                fMessageIdPresent = true;
            }
            else if (key.equalsIgnoreCase("IN-REPLY-TO"))
            {
                cStream.write(0x0a); // in reply-to citem id
                cStream.writeLength(((String) headers.get(key)).getBytes().length);
                cStream.write(((String) headers.get(key)).getBytes());
            }

            // the priorities are different on on the phone (1,2,3)
            // than on the pc (5,3,1) so we switch them
            else if ((key.equalsIgnoreCase("IMPORTANCE"))
                    || (key.equalsIgnoreCase("X-Priority")))
            {
                cStream.write(0x0b); // priority	

                cStream.writeLength(1); // data length

                String strTemp = ((String) headers.get(key)).toLowerCase();
                // Maps text to the device codes: anything containing "high" becomes 2, "low"
                // becomes 3, and everything else becomes 1.
                if (strTemp.indexOf("high") != -1)
                {
                    cStream.write(2);
                }
                else if (strTemp.indexOf("low") != -1)
                {
                    cStream.write(3);
                }
                else
                { // normal or unrecognised
                    cStream.write(1);
                }
            }
            else if (key.equalsIgnoreCase("SENSITIVITY"))
            {
                cStream.write(0x0c);

                cStream.writeLength(1);

                if (((String) headers.get(key)).equalsIgnoreCase("NORMAL"))
                {
                    cStream.write(1);
                }
                else if (((String) headers.get(key)).equalsIgnoreCase("PERSONAL"))
                {
                    cStream.write(2);
                }
                else if (((String) headers.get(key)).equalsIgnoreCase("PRIVATE"))
                {
                    cStream.write(3);
                }
                else if (((String) headers.get(key)).equalsIgnoreCase("CONFIDENTIAL"))
                {
                    cStream.write(4);
                }
                else
                { // unrecognised: the declared data byte is still written, as unspecified
                    cStream.write(0);
                }

            }
        }

        if (strSubject != null)
        {
            cStream.write((byte) 0x88); // 0x88 is the cstream indicator for the subject attribute

            byte[] barrText = strSubject.getBytes(strUnicodeEncoding);
            // The extra byte is the encoding code. For example, "Hi" in UTF-8 is written with
            // length 3: code 0x00 followed by two text bytes.
            cStream.writeLength(barrText.length + 1);

            // Only charsets in ENCODING_CODES can reach here, so the lookup always finds a code.
            cStream.write(((Byte) ENCODING_CODES.get(strUnicodeEncoding)).byteValue());
            cStream.write(barrText);
        }

        if (strFrom != null)
        {
            cStream.write((byte) 0x81); // 0x81 is the cstream indicator for the from attribute
            byte[] barrText = strFrom.getBytes(strUnicodeEncoding);

            cStream.writeLength(barrText.length + 1);
            cStream.write(((Byte) ENCODING_CODES.get(strUnicodeEncoding)).byteValue());
            cStream.write(barrText);
        }

        if (strSender != null)
        {
            cStream.write((byte) 0x82); // 0x82 is the cstream indicator for the sender attribute

            byte[] barrText = strSender.getBytes(strUnicodeEncoding);

            cStream.writeLength(barrText.length + 1);
            cStream.write(((Byte) ENCODING_CODES.get(strUnicodeEncoding)).byteValue());
            cStream.write(barrText);
        }

        // Ensures every stream carries a 0xf1 item, even without a MESSAGE-ID header.
        if (!fMessageIdPresent)
        {
            // add a bogus messageid for the phone.
            cStream.write((byte) 0xf1);
            cStream.writeLength(4);
            cStream.writeInt(RANDOM.nextInt());
        }

        // add the actual body
        cStream.write((byte) 0xfb); // body citem

        cStream.writeLength(1);

        cStream.write(0x01); // op
        cStream.write(0x00); // body items

        // The body uses the same charset as the header text and is written in chunks of up to 8192
        // bytes.
        cStream.writeContent(content, strUnicodeEncoding, CmimePushContent.BUFFER_SIZE);

        this.bytes = cStream.toByteArray();
        this.content = content;
    }

    public byte[] getBytes()
    {
        return bytes;
    }
}
