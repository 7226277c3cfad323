package net.rim.web.retrieval.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.impl.core.http.filter.ProxyConstants;
import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.ippp.protocol.http.DecodingInputStream;
import net.rim.web.retrieval.ProtocolConstants;

/**
 * This is a utility class for the protocol variations.
 * 
 * 
 */
public class ProtocolUtilities implements ProxyConstants, ProtocolConstants {
    private static int cachedMaxContentLength = 0;

    /**
     * Get the maximum size of data we are to read.
     * 
     * @return The maximum size of the data.
     */
    private static int getMaxReadSize() {
        final RimPublicProperties properties = RimPublicProperties.getInstance();
        final int nowMaxContentLength = properties.getIntProperty("application.handler.http.maxContentLength",
                10485760);

        // Log if the maximum content length has changed.
        if (cachedMaxContentLength != nowMaxContentLength) {
            cachedMaxContentLength = nowMaxContentLength;

            ProxyLogger.log(4, "application.handler.http.maxContentLength = "
                    + nowMaxContentLength);
        } // if
        return nowMaxContentLength;
    } // getMaxReadSize()

    /**
     * Formats a date according to HTTP Spec (RFC-822). Format is
     * EEE, dd MMM yyyy HH:mm:ss 'GMT'
     * 
     * @param date date to format
     * @return date formatted in string
     */
    public static String formatHttpDate(Date date) {
        String formattedDate = null;

        SimpleDateFormat df = null;

        // If date isn't set, we don't send it
        if (date != null) {
            df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);

            df.setTimeZone(TimeZone.getTimeZone("GMT"));
            formattedDate = df.format(date);
        } // if
        return formattedDate;
    } // formatHttpDate(Date)

    /**
     * Parses a RFC 822 format date string and returns Date
     * 
     * @param dateString date string to parse
     * @return Date object created from dateString
     */
    public static Date parseHttpDate(String dateString) {
        Date date = null;

        SimpleDateFormat df = null;

        if (dateString == null) {

            return null;
        }

        // If dateString does not have 'GMT' appended, append it.
        if (!dateString.endsWith("GMT")) {
            StringBuffer sb = new StringBuffer();
            sb.append(dateString);
            sb.append(' ');
            sb.append("GMT");
            dateString = sb.toString();
        }
        // RFC 1123
        try {
            df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss zzz", Locale.US);
            df.setTimeZone(TimeZone.getTimeZone("Africa/Casablanca"));
            date = df.parse(dateString);
        } catch (ParseException e) {
            date = null;
        } // try

        // RFC 850
        if (date == null) {
            try {
                df = new SimpleDateFormat("EEE, d-MMM-yy HH:mm:ss zzz", Locale.US);
                df.setTimeZone(TimeZone.getTimeZone("Africa/Casablanca"));
                date = df.parse(dateString);
            } catch (ParseException e) {
                date = null;
            } // try
        } // if

        // asctime format + "GMT"
        if (date == null) {
            try {
                df = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy zzz", Locale.US);
                df.setTimeZone(TimeZone.getTimeZone("Africa/Casablanca"));
                date = df.parse(dateString);
            } catch (ParseException e) {
                date = null;
            } // try
        } // if

        // If we were unable to parse the date, return null.
        return date;
    } // parseHttpDate(String)

    /**
     * Parses a RFC 822 format date string and returns Date
     * 
     * @param dateString date string to parse
     * @return Date object created from dateString
     */
    public static Date parseHttpDate2(String dateString) {
        Date date = null;

        SimpleDateFormat df = null;

        String dateStringWithGmt = dateString;

        if (dateString == null) {
            return null;
        } // if

        // If dateString does not have 'GMT' appended, append it.
        if (!dateString.endsWith("GMT")) {
            StringBuffer sb = new StringBuffer();
            sb.append(dateString);
            sb.append(' ');
            sb.append("GMT");
            dateStringWithGmt = sb.toString();
        } // if

        String[] dateFormats = {

        "EEE, d MMM yy HH:mm:ss zzz", "EEE, d MMM yyyy HH:mm:ss zzz",
                "EEE, d-MMM-yy HH:mm:ss zzz", "EEE MMM d HH:mm:ss yyyy zzz",
                "EEE, MMM d yy hh:mm:ss zzz", "EEE, MMM d yy hhmmss zzz",
                "EEE, d MMM yy hhmmss zzz", "EEE, d MMM yy, hhmmss zzz",
                "EEE, d MMM yy, hh:mm:ss zzz", "EEE, d-MMM-yy hhmmss zzz",
                "EEE, d-MMM-yy, hhmmss zzz", "EEE, d-MMM-yy, hh:mm:ss zzz",
                "EEE, d MMM yy zzz",
        };
        for (int i = 0; i < dateFormats.length; i++) {
            try {
                df = new SimpleDateFormat(dateFormats[i], Locale.US);
                df.setTimeZone(TimeZone.getTimeZone("Africa/Casablanca"));
                date = df.parse(dateStringWithGmt);
            } catch (ParseException e) {
                date = null;
            } finally {
                if (date != null) {
                    break;
                }
            }
        } // for
        return date;
    } // parseHttpDate2(String)

    /**
     * This method receives all the bytes present from the InputStream 'in'.
     * 
     * @param in the InputStream from which we read data.
     * @param chunkEncoding true to indicate that the data has chunk encoding.
     * @return an array of bytes
     * @exception IOException
     */
    public static byte[] receiveBytes(InputStream in, boolean chunkEncoding) throws IOException {
        byte[] data;

        // chunked data is handled by the decoding InputStream
        if (chunkEncoding) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
            DataInputStream dis = new DataInputStream(new DecodingInputStream(in));

            // read the decoded body to its end into our byte array output stream
            data = new byte[2048];
            int size;
            while ((size = dis.read(data)) != -1) {
                baos.write(data, 0, size);
            }

            return baos.toByteArray();
        } else {
            return receiveBytes(in, getMaxReadSize());
        } // if
    } // receiveBytes(InputStream, boolean)

    /**
     * This method receives all the bytes present from the InputStream 'in' up to the maximum
     * content size. This method assumes that the HttpHeader has been parsed, so that Chunk headers
     * are not present in the stream.
     * 
     * @param in the InputStream from which we read data.
     * @param maxContentLength the maximum size of the content that we are to receive.
     * @return an array of bytes
     * @exception IOException
     */
    public static byte[] receiveBytes(InputStream in, int maxContentLength) throws IOException {
        int totalBytes = 0;
        int readBytes = 0;
        byte[] data;
        boolean trucking = true;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);

        // if the content-length header is absent or invalid, read until the
        // connection closes

        // allocate a buffer
        data = new byte[1024];

        // read bytes until we have received all the bytes in the stream
        while (trucking) {
            try {
                readBytes = in.read(data);
            } catch (InterruptedIOException e) {

                readBytes = e.bytesTransferred;

                ProxyLogger.log(
                        2,
                        Thread.currentThread().getName() + ": "
                                + ProxyLogger.getResource("CONNECTION_TIMED_OUT") + " "
                                + readBytes);

                // we have timed out
                trucking = false;
            } // try

            switch (readBytes) {
                case 0:
                    continue;
                case -1:
                    // reached the end of the stream
                    trucking = false;
                    continue;
                default:
                    totalBytes += readBytes;

                    // How many bytes have we totalled?
                    if (totalBytes > maxContentLength) {
                        throw new MaximumReadSizeExceededException();
                    } // if

                    // write into our outputstream
                    baos.write(data, 0, readBytes);
            } // switch
        } // while

        return baos.toByteArray();
    } // receiveBytes(InputStream, int)

    /**
     * This method receives all the bytes present from the InputStream 'in' up to the maximum
     * content size. This method assumes that the HttpHeader has been parsed, so that Chunk headers
     * are not present in the stream.
     * 
     * @param in the InputStream from which we read data.
     * @param contentLength the length of the content that we are to receive.
     * @return an array of bytes
     * @exception IOException
     */
    public static byte[] receiveContentLengthBytes(InputStream in, int contentLength)
            throws IOException {
        return receiveContentLengthBytes(in, contentLength, getMaxReadSize());
    } // receiveContentLengthBytes(InputStream, int)

    /**
     * This method receives all the bytes present from the InputStream 'in' up to the maximum
     * content size. This method assumes that the HttpHeader has been parsed, so that Chunk headers
     * are not present in the stream.
     * 
     * @param in the InputStream from which we read data.
     * @param contentLength the length of the content that we are to receive.
     * @return an array of bytes
     * @exception IOException
     */
    public static byte[] receiveContentLengthBytes(InputStream in, int contentLength,
            int maxContentLength) throws IOException {
        int totalBytes = 0;
        int readBytes = 0;
        byte[] data;
        boolean trucking = true;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
        int bytesToWrite;

        if (contentLength == 0) {
            return baos.toByteArray();
        } // if

        // allocate a buffer
        data = new byte[1024];

        // read bytes until we have received all the bytes in the stream
        while (trucking) {
            bytesToWrite = 0;

            try {
                readBytes = in.read(data);
            } catch (InterruptedIOException e) {
                readBytes = e.bytesTransferred;

                // we have timed out
                trucking = false;
            } // try

            switch (readBytes) {
                case 0:
                    continue;
                case -1:
                    trucking = false;
                    continue;
                default:
                    // store how many bytes we have received
                    totalBytes += readBytes;

                    // How many bytes have we totalled?
                    if (totalBytes > maxContentLength) {
                        throw new MaximumReadSizeExceededException();
                    } // if

                    // this is the end
                    if (totalBytes >= contentLength) {
                        // store the end point
                        bytesToWrite = contentLength - (totalBytes - readBytes);
                        trucking = false;
                    } else {
                        bytesToWrite = readBytes;
                    } // if
            } // switch

            // write into our outputstream
            baos.write(data, 0, bytesToWrite);
        } // while

        return baos.toByteArray();
    } // receiveContentLengthBytes(InputStream, int, int)

    /**
     * Gets the line as a string.
     * 
     * @return a string right up to the CRLF.
     * @exception IOException
     */
    public static String receiveLine(InputStream in) throws IOException {
        return receiveLineNoTrim(in).trim();
    } // receiveLine(InputStream)

    /**
     * Gets the line as a string.
     * 
     * @return a string right up to the CRLF.
     * @exception IOException
     */
    public static String receiveLineNoTrim(InputStream in) throws IOException {
        boolean trucking = true;
        StringBuffer sb = new StringBuffer(80);
        int c;

        while (trucking) {
            if ((c = in.read()) == '\n' || c == -1) {
                trucking = false;
                continue;
            } // if

            if (c == '\r') {
                continue;
            } // if

            sb.append((char) c);
        } // while
        return sb.toString();
    } // receiveLineNoTrim(InputStream)

    /**
     * Converts an array of bytes to an integer
     * 
     * @param src the source byte array to convert
     * @return a signed integer representation of the byte array
     */
    public static int toInt(byte[] src) {
        if (src == null || // We need at least 4 bytes to make an int.
                src.length < 4) {
            return -1;
        } // if

        return ((src[0] << 0x18) & 0xFF000000) | ((src[1] << 0x10) & 0x00FF0000)
                | ((src[2] << 0x08) & 0x0000FF00) | (src[3] & 0x000000FF);
    } // toInt(byte[])

    /**
     * Gets the Content-Type value.
     * @param originalContentType the full Content-Type header string.
     * @return the Content-Type value.
     */
    public static String getContentType(String originalContentType) {
        int index;
        String contentType = originalContentType;

        if (originalContentType != null) {
            // strip out parameters
            if ((index = contentType.indexOf(';')) != -1) {
                contentType = contentType.substring(0, index);
            } // if
        }

        return contentType;
    } //getContentType(String)

    /**
     * Gets the char set value.
     * @param fullContentType the full Content-Type header string.
     * @return the char set parameter.
     */
    public static String getCharsetValue(String fullContentType) {
        return getAttributeValue(fullContentType, "charset", ";");
    } //getCharsetValue(String)

    /**
     * Gets an attribute value.
     * @param fullValue the full header string.
     * @param attribute the attribute to look for.
     * @param separator the separator string.
     * @return the value that we searched for.
     */
    public static String getAttributeValue(String fullValue, String attribute, String separator) {
        String attributeWithEqualSign = attribute + "=";
        String returnValue = null;
        StringTokenizer st = new StringTokenizer(fullValue, separator);
        String singleParameter;

        while (st.hasMoreTokens()) {
            singleParameter = st.nextToken().trim();

            if (singleParameter.toLowerCase().startsWith(attributeWithEqualSign)) // found
            // the
            // attribute
            {
                returnValue = singleParameter.substring(attributeWithEqualSign.length());

                // if quoted, remove the quotes
                if (returnValue.length() > 1 && returnValue.charAt(0) == '"'
                        && returnValue.charAt(returnValue.length() - 1) == '"') {
                    returnValue = returnValue.substring(1, returnValue.length() - 1);
                } // if

                break;
            } // if
        }
        return returnValue;
    } // getAttributeValue(String, String, String)
}
