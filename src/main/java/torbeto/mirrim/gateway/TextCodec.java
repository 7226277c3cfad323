package torbeto.mirrim.gateway;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface to transform text to/from binary streams. 
 */
public interface TextCodec {
    /**
     * Interface to transform text to raw/binary format. 
     * @param command the command line
     * @param os OutputStream to write raw data to
     * 
     * @exception IOException
     */
    public void encode(String command, OutputStream os) throws IOException;

    /**
     * Interface to transform raw/binary to text format. 
     * @param is InputStream of raw data to parse
     * @param sb StringBuffer to fill with incoming data
     * 
     * @exception IOException
     */
    public void decode(InputStream is, StringBuffer sb) throws IOException;
}
