package net.rim.protocol.dftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The {@link Content} class maintains content information for application
 * rendering and document building. 
 */
abstract class Content {
    /**
     * Null until setMimeType is called; no default type is assumed.
     */
    private String mimeType;

    /**
     * Gets the MIME type for the content.
     * 
     * @return The content MIME type or <code>null</code> if none was set.
     */
    public String getMimeType() {
        return mimeType;
    }

    /**
     * Sets the declared MIME type for the content.
     * 
     * @param mimeType
     *            The MIME type.
     */
    public void setMimeType(String mimeType) {
        // Stored as given, so null clears the type.
        this.mimeType = mimeType;
    }
    
    /**
     * Returns the length of the content.
     * @return The content length.
     */
    public abstract int getContentLength();

    /**
     * Gets an {@link InputStream} that reads this content.
     * 
     * @return The input stream acquired from this content.
     * @exception IOException
     *                Thrown if the content cannot be read.
     */
    public abstract InputStream openInputStream() throws IOException;

    /**
     * Writes the content to the specified stream.
     *
     * @param out
     *            The stream to write to.
     * @throws IOException
     *             Thrown for write errors.
     */
    public abstract void writeTo(OutputStream out) throws IOException;
}
