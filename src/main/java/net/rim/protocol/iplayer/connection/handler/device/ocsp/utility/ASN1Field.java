package net.rim.protocol.iplayer.connection.handler.device.ocsp.utility;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an ASN.1 header
 */
final class ASN1Field
{
    /**
     * All positions below are absolute offsets in this shared stream. Reads and seeks here move
     * its current position.
     */
    private SharedInputStream _input;

    private int               _tag;

    private int               _length;

    private int               _startPosition;

    private int               _dataPosition;

    /**
     * -1 means unbounded, which turns off every range check against this value.
     */
    private int               _endPosition;

    private boolean           _indefinite;

    private boolean           _isExplicit;

    /**
     * Set when the explicit wrapper has an indefinite length. Its two terminator bytes are then
     * added in getFieldLength.
     */
    private boolean           _indefiniteExplicit;

    // Recursive limit for reading indefinite length data.
    private static final int  _recursiveLimit = 32;

    /**
     * Creates an ASN1Field placeholder with the given start position and length,
     * without reading from any stream.
     */
    ASN1Field(int startPosition, int length)
    {
        _startPosition = startPosition;
        _dataPosition = _startPosition;
        _length = length;
    }

    /**
     * Creates an ASN1Field from the given inputStream starting at startPosition. First reads in the tag
     * and length. If the field is defined with a length longer than the
     * inputStream has in characters available, the read blocks until available. Note
     * that some length values such as an encoded indefinite length causes the reader
     * to block until the inputStream closes.
     * 
     * @throws ASN1FormatException if the length or tag are invalid
     * @throws EOFException        if either the tag or length are missing
     * @throws IOException         if there is an I/O error while trying to read the header
     */
    ASN1Field(int startPosition, SharedInputStream stream, int length) throws ASN1FormatException, IOException
    {
        // A zero-length placeholder at startPosition makes the main constructor start exactly
        // there, since it starts at the given field's start plus that field's length.
        this(new ASN1Field(startPosition, 0), stream, length);
    }
    
    /**
     * Creates an ASN1Field from the given inputStream. First reads in the tag
     * and length. If the field is defined with a length longer than the
     * inputStream has in characters available, the read blocks until available. Note
     * that some length values such as an encoded indefinite length causes the reader
     * to block until the inputStream closes.
     * 
     * @throws ASN1FormatException if the length or tag are invalid
     * @throws EOFException if either the tag or length are missing
     * @throws IOException if there is an I/O error while trying to read the header
     */
    ASN1Field(ASN1Field field, SharedInputStream stream) throws ASN1FormatException, IOException
    {
            this(field, stream, -1);
    }


    /**
     * Creates an ASN1Field from the given inputStream, where length
     * specifies the end of the field as being length characters after
     * the field's start position; otherwise the ASN1Field is assumed to end
     * where the actual data ends. First reads in the tag
     * and length. If the field is defined with a length longer than the
     * inputStream has in characters available, the read blocks until available. Note
     * that some length values such as an encoded indefinite length causes the reader
     * to block until the inputStream closes.
     * 
     * @throws ASN1FormatException if the length or tag are invalid
     * @throws EOFException if either the tag or length are missing
     * @throws IOException if there is an I/O error while trying to read the header
     */
    ASN1Field(ASN1Field field, SharedInputStream stream, int length) throws ASN1FormatException, IOException
    {
        this(field, stream, length, -1);
    }
    
    /**
     * Creates an ASN1Field from the given inputStream, where length
     * specifies the end of the field as being length characters after
     * the field's start position; otherwise the ASN1Field is assumed to end
     * where the actual data ends. If explicitTag is not -1, an explicit
     * tag and length header is read before the actual tag. First reads in the tag
     * and length. If the field is defined with a length longer than the
     * inputStream has in characters available, the read blocks until available. Note
     * that some length values such as an encoded indefinite length causes the reader
     * to block until the inputStream closes.
     * 
     * @throws ASN1FormatException if the length or tag are invalid
     * @throws EOFException if either the tag or length are missing
     * @throws IOException if there is an I/O error while trying to read the header
     */
    ASN1Field(ASN1Field field, SharedInputStream stream, int length, int explicitTag) throws ASN1FormatException, IOException
    {
        _input = stream;
        // The new field starts right after the given field ends. For example, a field at 10 with a
        // 2-byte header and a 5-byte value puts this one at 17. getFieldLength may scan and move
        // the stream, so the seek must come after it.
        _startPosition = field.getStartPosition()+field.getFieldLength();
        _input.setCurrentPosition(_startPosition);
                
        if(length>=0)
        {
            _endPosition = _startPosition + length;
        } 
        else 
        {
            _endPosition = -1;
        }

        //read the tag byte
        _tag = _input.read();

        if (_tag == -1)
        {
            throw new EOFException();
        }

        // The outer tag is only compared, not required. On a mismatch the outer header is still
        // consumed, and isValidExplicit reports false. The outer length is kept only as the
        // indefinite flag.
        if(explicitTag!=-1)
        {
            if(_tag==explicitTag)
            {
                _isExplicit = true;
            }
            if(readLength()==-1)
            {
                _indefiniteExplicit = true;
            }

            _tag = _input.read();

            if (_tag == -1)
            {
                throw new EOFException();
            }
        }
        _length = readLength();
        if (_length == -1)
        {
            _indefinite = true;
        }
        // The data starts right after all header bytes. For example, tag at 0 and length bytes
        // 0x82 0x01 0x00 put the data at 4.
        _dataPosition = _input.getCurrentPosition();

        // Rejects a definite value that would run past the bound. An indefinite length (-1) always
        // passes here.
        if (_endPosition != -1 && _length > (_endPosition - _dataPosition))
        {
            throw new ASN1FormatException();
        }
    }

    /**
     * Returns this ASN1Field as an ASN1InputStream. No subreads are done.
     * 
     * @return Returns this ASN1Field as an ASN1InputStream
     */
    public ASN1InputStream getASN1InputStream()
    {
        return new ASN1InputStream(_input);
    }

    /**
     * Returns a byte[] containing all data in the ASN1Field. Data is represented
     * in the byte[] in input stream byte order. No subreads are done.
     * 
     * @throws IOException if an IO error occurs reading from the input stream.
     * @throws ASN1FormatException if there is an error formatting the ASN1Field.
     * @return Returns a byte[] containing all data in the ASN1Field 
     */
    public byte[] getByteArray() throws IOException, ASN1FormatException
    {
        byte[] ret;
        // Reads from the stream's current position. getValueLength rewinds to the data position
        // only when it first scans an indefinite length.
        int size = getValueLength();
        // Rejected before allocating, since a negative array size would throw instead.
        if (size < 0)
        {
            throw new ASN1FormatException();
        }
        ret = new byte[size];
        ASN1Utility.read(_input, ret, 0, ret.length);
        return ret;
    }

    /**
     * Returns the current data position
     * 
     * @return Returns the current data position
     */
    int getDataPosition()
    {
        return _dataPosition;
    }

    /**
     * Returns the current field as a byte[]
     * 
     * @throws IOException if an IO error occurs reading from the input stream.
     * @throws ASN1FormatException if there is an error formatting the ASN1Field.
     * @return Returns the current field as a byte[]
     */
    public byte[] getFieldAsByteArray() throws IOException, ASN1FormatException
    {
        byte[] field = new byte[getFieldLength()];
        // The old position is restored, so callers reading the stream sequentially are not
        // disturbed.
        int readerposition = _input.getCurrentPosition();
        _input.setCurrentPosition(_startPosition);
        if (ASN1Utility.read(_input, field, 0, field.length) != field.length)
        {
            throw new IOException();
        }
        _input.setCurrentPosition(readerposition);
        return field;
    }

    /**
     * Returns the length of the entire ASN1Field
     * 
     * @return Returns the length of the entire ASN1Field
     * @throws IOException if there is an IO error while trying to perform a subread
     * @throws ASN1FormatException if the inputStream is not a validly encoded sequence or set
     */
    public int getFieldLength() throws IOException, ASN1FormatException
    {
        // An indefinite length is found by scanning once and then cached in _length. The scan
        // moves the stream, so it is rewound to the data position.
        if (_length == -1)
        {
            _length = readIndefiniteLength(0) - 2;// Ignore the zero char's at
            // the end of the inputStream
            _input.setCurrentPosition(_dataPosition);
        }
        int ret = _length;
        // _length excludes the two-byte end-of-contents markers, so they are added back. For
        // example, header 0x30 0x80 with 5 content bytes gives 2+5+2 = 9.
        if(_indefiniteExplicit)
        {
            ret +=2;
        }
        if(_indefinite)
        {
            ret += 2;
        }
        return ret + (_dataPosition-_startPosition);
    }

    /**
     * Returns an InputStream containing the contents of this ASN1Field
     * 
     * @return Returns an InputStream containing the contents of this ASN1Field
     */
    public InputStream getInputStream() throws IOException, ASN1FormatException
    {
        return new SharedInputStream(_input);
    }

    /**
     * Returns the start position of the field
     * 
     * @return Returns the start position of the field
     */
    int getStartPosition()
    {
        return _startPosition;
    }

    /**
     * Returns the tag represented by this ASN1Field
     * 
     * @return Returns the tag represented by this ASN1Field
     */
    public int getTag() throws IOException
    {
        return _tag;
    }

    /**
     * Returns the ASN1Field's underlying valueInputStream for data sub-reading.
     * 
     * @return Returns the ASN1Field's underlying valueInputStream for data sub-reading
     */
    public SharedInputStream getUnderlyingStream() throws IOException, ASN1FormatException
    {
        return _input;
    }

    /**
     * Returns the position of the end of this field.
     * @return the position of the end of this field.
     * @throws IOException if there is an IO error while trying to perform a subread
     * @throws ASN1FormatException if the inputStream is not a validly encoded sequence or set
     */
    public int getValueEndPosition() throws IOException, ASN1FormatException
    {
        // For an indefinite value this ends before the terminator, because _length excludes it.
        return _dataPosition+getValueLength();
    }

    /**
     * Returns the length of this value of this ASN1Field
     * @return Returns the length of this value of this ASN1Field
     * @throws IOException if there is an IO error while trying to perform a subread
     * @throws ASN1FormatException if the inputStream is not a validly encoded sequence or set
     */
    public int getValueLength() throws IOException, ASN1FormatException
    {
        if (_length == -1)
        {
            _length = readIndefiniteLength(0) - 2;// Ignore the zero char's at
            // the end of the inputStream
            _input.setCurrentPosition(_dataPosition);
        }
        return _length;
    }

    /**
     * Returns true if the value of this ASN1Field is not a definite size.
     * @return true if the value of this ASN1Field is not a definite size.
     */
    public boolean isIndefinite()
    {
        return _indefinite;
    }

    /**
     * Returns true if the leading tag matched the expected explicit tag.
     * @return true if the leading tag matched the expected explicit tag.
     */
    public boolean isValidExplicit()
    {
        return _isExplicit;
    }

    /**
     * Reads the number of bytes that make up the length and value of an
     * ASN1Field when the length field is set to indefinite This number includes
     * the last two bytes of the indefinite length
     * 
     * @param recursLimit The current recursion depth, for limiting purposes
     * @throws IOException if an IO error occurs reading from the input stream.
     * @throws EOFException if the end of the inputStream is reached.
     * @throws ASN1FormatException if there is an error parsing the ASN.1 format.
     * @return Returns the number of bytes that make up the length and value of an
     * ASN.1 when the length field is set to indefinite
     */
    private int readIndefiniteLength(int recursLimit) throws ASN1FormatException, EOFException, IOException
    {
        byte previous;
        int valueLength = 0;

        // Each pass reads one tag byte, then either recurses into a nested indefinite length or
        // skips a definite value. A zero tag ends the scan. The count covers tags, length bytes,
        // values and both terminator zeros.
        previous = (byte) _input.read();
        valueLength++;
        
        if (_endPosition != -1){ 
            if(_input.getCurrentPosition() > _endPosition){
                throw new ASN1FormatException();
            }
        }
        
        //Read til terminator
        while (previous != 0)
        {
            //If second indefinite
            if (_input.peek() == 0x80)
            {
                // Skip the second char
                _input.skip(1);
                valueLength++;
                // Nesting deeper than _recursiveLimit levels is rejected, so malformed input
                // cannot recurse without bound.
                if (recursLimit == _recursiveLimit)
                {
                    throw new ASN1FormatException();
                }

                if (_endPosition != -1){ 
                    if(_input.getCurrentPosition() > _endPosition){
                        throw new ASN1FormatException();
                    }
                }
                
                // Recur to read into the second depth
                valueLength += readIndefiniteLength(recursLimit + 1);
            }
            else
            {
                // Read the length bytes and skip over the value they describe.
                int lastPosition = _input.getCurrentPosition();
                int next = readLength();
                int amountRead = _input.getCurrentPosition() - lastPosition;
                if (_endPosition != -1) {
                    // A definite inner length that would pass the bound is rejected before
                    // skipping.
                    if (next > (_endPosition - _input.getCurrentPosition())) {
                        throw new ASN1FormatException();
                    }
                }
                _input.skip(next);
                // For example, inner bytes 0x04 0x03 a b c add 1 (length byte) + 3 (value) here,
                // and the tag was counted on its read.
                valueLength += next + amountRead;
            }
            previous = (byte) _input.read();
            valueLength++;
        }

        // The terminator must be two zero bytes. A zero followed by anything else is rejected.
        if (_input.peek() != 0)
        {
            throw new ASN1FormatException();
        }
        
        // Skip the second zero byte of the terminator.
        _input.skip(1);
        valueLength++;

        // Return the length of the whole field
        return valueLength;
    }

    /**
     * Reads the length of the field by reading the length bytes from the inputStream.
     * 
     * @throws IOException if an IO error occurs reading from the input stream.
     * @throws EOFException if the end of the inputStream is reached.
     * @throws ASN1FormatException if there is an error parsing the ASN.1 format.
     * @return the length of the field defined in the header. if the field length is 
     * indefinite, the method returns -1.
     */
    private int readLength() throws ASN1FormatException, EOFException, IOException
    {
        // Short form: one byte gives 0..127. 0x80 means indefinite. Otherwise the low 7 bits count
        // the length bytes that follow, big-endian. For example, 0x82 0x01 0x00 gives 256.
        int ret = _input.read();

        if (ret == -1)
        {
            throw new EOFException();
        }
        //if the field is indefinite, return -1
        else if (ret == 0x80)
        {
            return -1;
        }
        // The 7bit is not set then the length is only
        // 1 byte long.
        else if ((ret & 0x80) == 0)
        {
            // Do nothing. ret will be returned below as the length.
        }
        else
        {
            // Read out the next few chars because we have run into the escape
            // char which tells us how many chars are needed for the length of
            // this ASN1Field.

            // mask off the number var
            int lenSize = ret & 0x7f;
            // More than four length bytes cannot fit in an int.
            if (lenSize > 4)
            {
                throw new ASN1FormatException();
            }
            ret = 0;
            int tempChar;
            for (int x = 0; x < lenSize; x++)
            {
                tempChar = _input.read();
                if (tempChar == -1)
                {
                    throw new EOFException();
                }

                // Shift the byte and or it together
                ret = (ret << 8) | (tempChar & 0xFF);

            }
            // Four bytes with the top bit set overflow to a negative int, for example 0x84 0x80
            // 0x00 0x00 0x00.
            if (ret < 0)
            {
                throw new ASN1FormatException();
            }
        }
        return ret;
    }
}
