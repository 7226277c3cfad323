package net.rim.ippp.mail.cmime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.activation.DataSource;

/**
 * A Message represented in a byte array
 * used with JavaMail
 */
public class ByteArrayDataSource implements DataSource {

    private byte[] data;
    private String contentType;

    /**
     * Create a ByteArrayDataSource backed by a message
     * read from an InputStream.
     * 
     * @param inStream The InputStream containing the message
     * @param contentType The MIME type of the inputstream data
     */
    public ByteArrayDataSource(InputStream inStream, String contentType) {
        // Reads one byte at a time until -1, and the stream is not closed here. An IOException
        // leaves data null, so the failure only shows up later when getInputStream throws "no
        // data".
        this.contentType = contentType;

        // Read the message into the buffer
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            int n;
            while ((n = inStream.read()) != -1) outStream.write(n);

            data = outStream.toByteArray();
        }
        catch (IOException e) { }
    }

    /**
     * Create a ByteArrayDataSource backed by a message
     * contained in a byte array.
     * 
     * @param data The byte array to read from
     * @param contentType The MIME type of the inputstream data
     */
    public ByteArrayDataSource(byte[] data, String contentType) {
        // The array is kept, not copied, so later changes by the caller show in every stream
        // handed out.
        this.data = data;
        this.contentType = contentType;
    }

    /**
     * Create a ByteArrayDataSource backed by a message
     * contained in a String.
     * 
     * @param data The String to read from
     * @param contentType The MIME type of the inputstream data
     */
    public ByteArrayDataSource(String data, String contentType) {
        try {
            // ISO-8859-1 maps each char up to U+00FF to one byte of the same value; other chars
            // become '?'.
            this.data = data.getBytes("iso-8859-1");
        }
        catch (UnsupportedEncodingException e) { }

        this.contentType = contentType;
    }

    /**
     * Return an InputStream to the given data
     */
    public InputStream getInputStream() throws IOException {
        if (data == null) throw new IOException("no data");
        // Each call returns a fresh stream starting at byte 0.
        return (new ByteArrayInputStream(data));
    }

    /**
     * Writing is not supported; always throws.
     */
    public OutputStream getOutputStream() throws IOException {
        throw new IOException("cannot do this");
    }

    /**
     * Get the MIME type for this data source
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Return a filename for this data source.
     * There is no current implementation.
     */
    public String getName() {
        return "dummy";
    }
}
