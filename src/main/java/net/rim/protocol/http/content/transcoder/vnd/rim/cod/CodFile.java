/*
 * Holds the bytes of one COD file, or, when built from a CodErrorException, the error that takes
 * the place of the file, with no data. getSize reports 0 while data is null. The static
 * hasMagicNumber test lets CodFileFactory tell a plain COD from a ZIP.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import java.io.Serializable;

/**
 * Wrapper for a COD file.
 */
public class CodFile implements Serializable {
    private static final long serialVersionUID = 4296794969932483635L;
    
    static final private int MAGIC_NUMBER = 0xFFFFC0DE;

    private byte[] data = null;

    private boolean flag;

    private CodErrorException error = null;

    public CodFile(byte[] data) {
        this.data = data;
    }

    public CodFile(CodErrorException error) {
        this.error = error;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public int getSize() {
        int size = 0;

        if (data != null)
            size = data.length;

        return size;
    }

    /**
     * @return the error
     */
    public CodErrorException getError() {
        return error;
    }

    /**
     * @param error the error to set
     */
    public void setError(CodErrorException error) {
        this.error = error;
    }

    /**
     * Tests if the contents of a byte[] array has the magic number, consistent
     * with a valid COD file.
     * 
     * @param bytes The byte[] to inspected.
     * @return true if the magic number was found as the first bytes.
     */
    static public boolean hasMagicNumber(byte[] bytes) {
        // An array shorter than four bytes cannot hold the number and is rejected; a null array
        // throws NullPointerException.
        if (bytes.length < 4)
            return false;
        
        int num = 0;
        for (int i = 0; i < 4; i ++) {
            // Reads the first four bytes little-endian, so bytes 01 02 03 04 give 0x04030201.
            num |= (( bytes[ i ] & 0xFF) << (8 * i));
        }
        return num == MAGIC_NUMBER;
    }
}
