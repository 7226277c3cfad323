package net.rim.utility.formatting;

import net.rim.shared.SharedLogger;

/**
 * Implementation of a hex dump of a byte array.
 * 
 */
public class HexDumper extends BufferFormatter {

    private static final char SPACE_CHAR = ' ';
    private static final char DOT_CHAR = '.';
    private static final String NEWLINE = "\r\n";
    private static final String SEPARATOR="  |  ";
    
    /**
     * Filled once in the static block so each byte is a table lookup.
     */
    private static final String[] HEX_TABLE = new String[256];
    private static final int WIDTH = 16;
    private static final int BASE = 16;
    private static final int HEX_WIDTH =
        Integer.toString(255, BASE).length();

    // The dump string.
    private StringBuilder _output;
    
    // Indicates the valid length of the buffer.
    private int _validLength;

    // For chunked processing
    private int _offset = 0;
    private int _dataLength = 0; // the passed in byte[] buffer length
    
    // 'x' values as an array of Strings.  This will optimize the conversion.
    static {
        // Each entry is the uppercase two-digit form, zero-padded, so 10 gives "0A". HEX_WIDTH is
        // 2, the length of "ff".
        StringBuilder sb = new StringBuilder(2);
        for(int xCount = 0; xCount < 256; xCount++) {
            sb.setLength(0);
            // Format currently doesn't localize.
            sb.append(Integer.toString(xCount, BASE).toUpperCase());
            int sbLength = sb.length();
            for (int i = 0; i < (HEX_WIDTH - sbLength); i++) {
                sb.insert(0, '0');
            }
            HEX_TABLE[xCount] = sb.toString();
        }
    }
    
    /**
     * Short cut method to dump all the data in byte[], returns StringBuilder content 
     * as String format
     * 
     * example of output for Hexdump Of "This program cannot".getBytes():
     * 
        000000 - 54 68 69 73 20 70 72 6F 67 72 61 6D 20 63 61 6E   |  This program can
        000010 - 6E 6F 74                                          |  not  
        ^  ^^    ^^                                                   ^^
        A  BB    CC                                                   DD
        
        A .. memory address in hex
        B .. value in Hexidem Byte
        C .. value in Hexidem Byte
        D .. value in ASCII from A to B (Byte B is not included)
     * 
     * @param data the byte array data
     * @return (String) the dump in String format
     */
    public static String dump(byte[] data) {
        StringBuilder sb = (new HexDumper(data)).getOutput();
        return sb.toString();
    }

    /**
     * Constructor of a new HexDumper.
     * @param data the byte array data
     */
    public HexDumper(byte[] data) {
        this(data, null);
    }

    /**
     * Constructor of a new HexDumper with an appendable object
     * 
     * @param data the byte array data
     * @param appendable the StringBuilder for output
     */
    public HexDumper(byte[] data, StringBuilder appendable) {
        this(data, appendable, true);
    }

    /**
     * @param data the byte array data
     * @param appendable the StringBuilder for output, or null for a new one
     * @param processAll whether to dump all rows at once or only the first row
     */
    public HexDumper(byte[] data, StringBuilder appendable, boolean processAll) {

        // Null data throws, with the BUFFER_NULL resource text as the message.
        if (data == null)
            throw new NullPointerException(
                " " + SharedLogger.getResource("BUFFER_NULL") + " ");

        this._dataLength = data.length;
        // This always equals data.length; appendRow pads any row past it.
        this._validLength =
            (_dataLength <= data.length) ? _dataLength : data.length;

        this._output = appendable;
        if(this._output == null) {
            this._output = new StringBuilder();
        }
       
        // dump all data not dependent on validLength
        if(processAll) {
            // Each row starts with its offset as six uppercase hex digits; offsets above 0xFFFFFF
            // take more digits.
            for (int offset = 0; offset < _dataLength; offset += WIDTH) {
                this._output.append(String.format("%06X - ", offset));
                appendRow(data, offset);
            }
        } else { // try the next chunk
            // Only the first row is written. _offset moves to 16 so appendNext continues with the
            // second row.
            this._offset = 0;
            if (this._offset < _dataLength) {
                this._output.append(String.format("%06X - ", this._offset));
                appendRow(data, this._offset);
                this._offset += WIDTH;
            }
        }
    }


    /**
     * append the next row to the output.
     * 
     * @param data the byte array data
     * @param appendable the StringBuilder for output
     * @return (boolean) the flag indicating output was addition or not.
     */
    @Override
    public boolean appendNext(byte[] data, StringBuilder appendable) {
        // Once every row is written this returns false and leaves appendable untouched.
        if (_offset >= _dataLength)
            return false;
        
        // From here on, getOutput returns this appendable instead of the constructor's builder.
        this._output = appendable;
        
        this._output.append(String.format("%06X - ", this._offset));
        // Rows stop at the length taken in the constructor, not at the length of the data passed
        // here.
        appendRow(data, this._offset);
        this._offset += WIDTH;
        return true;
    }
    
    /**
     * Appends on row of the form:
     * <pre>
     * FF FF FF FF  |  ascii
     * </pre>
     */
    private void appendRow(byte[] data, int offset) {

        if (data == null)  // nothing to dump
           return;

        for (int i = offset; i < WIDTH + offset; i++)
        {
            // Each missing byte takes three spaces, so the separator stays aligned in a short last
            // row.
            if(i >= _validLength) {
               // Fill in space
               for(int j = 0; j < HEX_WIDTH; j++) {
                   _output.append(SPACE_CHAR);
               }
            } else {
               // Masking turns negative bytes into table indexes 128-255.
               int index = (data[i]) & 0xFF;
               _output.append(HEX_TABLE[index]);
            }
            _output.append(SPACE_CHAR);
        }
        _output.append(SEPARATOR);

        for (int i = offset; i < WIDTH + offset; i++)
        {
           // Past the end, a space keeps the column width. Bytes are signed, so 0x80-0xFF test
           // below 0x21 and print as dots, as do control bytes and the space 0x20.
           if(i >= _validLength){
               _output.append(SPACE_CHAR);
            } else if (data[i] < 0x21 || data[i] > 0x7e)
            {
               _output.append(DOT_CHAR);
            }
            else
            {
               _output.append((char)data[i]);
            }
        }
        _output.append(NEWLINE);
    }
    
    /**
     * Returns the String version of the byte array.
     * @return the String version of the byte array
     */
    public StringBuilder getOutput() {
        // Returns the builder itself, so later appends show up in it.
        return _output;
    }

    /**
     * Returns the String version of the byte array.
     * @return the String version of the byte array
     */
    @Override
    public String toString() {
        return getOutput().toString();
    }
}
