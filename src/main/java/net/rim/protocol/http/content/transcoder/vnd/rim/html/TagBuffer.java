/*
 * Collects one tag (a known tag code, or an unknown tag's raw name) with its attributes, then
 * serializes it into the encoder's output buffer. Attributes arrive in two steps: setPendingName
 * holds a name and addAttribute pairs it with a value, classifies the attribute id and may store
 * the value as an integer. write first flushes any name still pending, then calls writeStrings so
 * every name and value string passes through the encoder's token methods, and only then emits
 * bytes that read those strings' indices from the encoder's tokenCache. setTagName calls reset, so
 * one instance can be reused tag after tag.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import net.rim.protocol.http.content.transcoder.html.HtmlUtils;

final class TagBuffer implements Cloneable
{
    private static final int DEFAULT_CAPACITY = 5;

    /**
     * A lookup code of at least 5 when the tag is known, or 4 when the name is unknown and kept in
     * tagChars.
     */
    private int tagCode;
    /**
     * Non-null only for unknown tags; write then emits this name through the token cache instead
     * of a one-byte code.
     */
    private char[] tagChars;
    private ObjectVector attributes;
    /**
     * An attribute name still waiting for its value; setPendingName and write turn it into a
     * valueless attribute if none arrives.
     */
    private String pendingName;
    private int _attributeCount;
    private boolean tagOpen;
    /**
     * -1 means no parent index is written; reset leaves this field unchanged, so a value carries
     * over to later tags until setParentIndex is called again.
     */
    private int parentIndex;

    /**
     * Supplies the output buffer, the token cache and the device version that write and
     * addAttribute use.
     */
    final AbstractHtmlContentHandler encoder;

    public TagBuffer( AbstractHtmlContentHandler handler )
    {
        encoder =  handler;
        attributes = new ObjectVector(DEFAULT_CAPACITY);
        pendingName = null;
        _attributeCount = 0;
        tagOpen = true;
        parentIndex = -1;
    }

    /**
     * super.clone already copies every field; tagChars gets a fresh array and attributes goes
     * through ObjectVector.clone so the copy does not share them with the original.
     */
    @Override
    public Object clone()
    {
        try
        {
            final TagBuffer copy = (TagBuffer) super.clone();
            copy.tagCode = tagCode;
            if ( tagChars != null )
            {
                copy.tagChars = new char[tagChars.length];
                System.arraycopy( tagChars, 0, copy.tagChars, 0, tagChars.length );
            }
            else
                copy.tagChars = null;
            copy.attributes = (ObjectVector) attributes.clone();
            copy.pendingName = pendingName;
            copy._attributeCount = _attributeCount;
            copy.tagOpen = tagOpen;
            copy.parentIndex = parentIndex;
            return copy;
        } catch( final CloneNotSupportedException ex )
        {
            return null;
        }
    }

    /**
     * reset runs first, so attributes from a previous tag are dropped. A lookup code below 5, for
     * example 3, becomes tagCode 4 with the given array kept by reference (not copied) as the
     * name.
     */
    public void setTagName( char[] name )
    {
        reset();
        int code = HtmlUtils.lookupTagCode( name );
        if( code >= 5 )
        {
            tagCode = code;
            tagChars = null;
        }
        else
        {
            tagCode = 4;
            tagChars = name;
        }
    }

    public int getTagCode()
    {
        return tagCode;
    }

    public String getPendingName()
    {
        return pendingName;
    }

    public boolean isOpen()
    {
        return tagOpen;
    }

    public void markOpen()
    {
        tagOpen = true;
    }

    public void markClosed()
    {
        tagOpen = false;
    }

    /**
     * A name set while another is still pending flushes the earlier one with a null value, so "a
     * b=1" yields a valueless attribute a and then b.
     */
    public void setPendingName( String name )
    {
        if ( pendingName != null )
            addAttribute( null, false );
        pendingName = name;
    }

    public int addAttribute( String value, boolean useUtf8 )
    {
        // Ids 5 to 79 are written as an id alone and their value is discarded; ids 80 and above
        // keep the value; anything below 5 becomes id 4 and keeps the raw name as a string.
        int name_index = HtmlUtils.lookupAttributeCode( pendingName, value );
        String name = null;
        String sval = null;
        if ( name_index >= 5 && name_index < 80 )
        {
            name = null;
            sval = null;
        }
        else if ( name_index >= 80 )
        {
            name = null;
            sval = value;
        }
        else
        {
            name_index = 4;
            name = pendingName;
            sval = value;
        }
        AttributeEntry attr = new AttributeEntry();
        attr._name = name;
        // Numeric storage is tried only for devices of version 16008 or later and only when a
        // value was kept.
        if( encoder._deviceVersion >= 16008 && sval != null )
        {
            if ( name_index == 91 || name_index == 106
                    || ( tagCode == 17 && ( name_index == 134 || name_index == 188
                            || name_index == 196 || name_index == 86) ) )
            {
                // For these ids parseNumericValue is asked with a default of -1, so a result of -1
                // counts as "not numeric" and falls back to the plain integer parse below.
                int int_val = HtmlUtils.parseNumericValue( sval, -1 );
                if ( int_val != -1 )
                {
                    attr.numericValue = int_val;
                    attr.isNumeric = true;
                }
            }
            if ( !attr.isNumeric )
            {
                try
                {
                    int int_val = Integer.parseInt( sval );
                    // The round-trip check accepts "42" but rejects "042" or "+42", whose
                    // canonical text differs, so those stay strings.
                    if ( Integer.toString(int_val).equals( sval) )
                    {
                        attr.numericValue = int_val;
                        attr.isNumeric = true;
                    }
                }
                catch ( NumberFormatException e ){}
            }
        }
        // A numeric attribute keeps _value null; write tells the two cases apart by isNumeric.
        if ( !attr.isNumeric )
            attr._value = sval;
        attr.attributeId = name_index;
        attr.useUtf8 = useUtf8;
        attributes.addElement( attr );
        // Clearing pendingName here stops setPendingName and write from adding the same name a
        // second time.
        pendingName = null;
        _attributeCount++;
        return name_index;
    }

    public ObjectVector getAttributes()
    {
        return attributes;
    }

    public AttributeEntry findAttribute( int attrId )
    {
        for ( int i = 0, n = attributes.size(); i < n; ++i )
        {
            AttributeEntry attr = (AttributeEntry) attributes.elementAt( i );
            if ( attr != null && attr.attributeId == attrId )
                return attr;
        }
        return null;
    }

    /**
     * Removes only the first entry with this id and keeps _attributeCount in step with the vector.
     */
    public void removeAttribute( int attrId )
    {
        for ( int i = 0, n = attributes.size(); i < n; ++i )
        {
            AttributeEntry attr = (AttributeEntry) attributes.elementAt( i );
            if ( attr != null && attr.attributeId == attrId )
            {
                attributes.removeElementAt( i );
                _attributeCount--;
                break;
            }
        }
    }

    public boolean hasAttributes()
    {
        return _attributeCount > 0;
    }

    public void setParentIndex( int index )
    {
        parentIndex = index;
    }

    /* returns the output position of the flags byte */
    public int write( boolean isEndTag )
    {
        // A trailing name with no value becomes an attribute before strings are registered, so its
        // name goes through writeStrings too.
        if ( pendingName != null )
            addAttribute( null, false );
        writeStrings();
        // Unknown tags are written as marker 4 followed by the compressed token index of the name.
        if ( tagChars != null )
        {
            encoder.outputBuffer.writeByte( 4 );
            int idx = ((Integer)encoder.tokenCache.get( tagChars )).intValue();
            encoder.outputBuffer.writeCompressedInt( idx );
        }
        else
            encoder.outputBuffer.writeByte( tagCode ); /* tag id (one byte) */
        int flags_pos = encoder.outputBuffer.getPosition();
        boolean has_index = ( parentIndex != -1 );
        boolean has_attrs = ( _attributeCount > 0 );
        // Flag bits: 4 means a parent index follows, 1 means an attribute list follows, 2 marks an
        // end tag; for example an end tag with a parent and attributes gets 7.
        int flags_byte = 0;
        if ( has_index )
            flags_byte |= 4;
        if ( has_attrs )
            flags_byte |= 1;
        if ( isEndTag )
            flags_byte |= 2;
        encoder.outputBuffer.writeByte( flags_byte );
        if ( has_index )
            encoder.outputBuffer.writeCompressedInt( parentIndex );
        if ( has_attrs )
        {
            // Loops up to _attributeCount, not the vector size, and skips null entries.
            for ( int i = 0; i < _attributeCount; ++i )
            {
                AttributeEntry attr = (AttributeEntry) attributes.elementAt( i );
                if ( attr == null )
                    continue;
                int index = attr.attributeId;
                if ( index >= 5 && index < 80 )
                    encoder.outputBuffer.writeByte( index ); /* id only, no value follows */
                else
                {
                    if( index >= 80 )
                        encoder.outputBuffer.writeByte( index );
                    else
                    {
                        // Unrecognized attribute names are written as marker 4 plus the compressed
                        // token index of the name, mirroring unknown tags.
                        encoder.outputBuffer.writeByte( 4 );
                        int str_id = ( (Integer) encoder.tokenCache.get( attr._name ) ).intValue();
                        encoder.outputBuffer.writeCompressedInt( str_id );
                    }
                    if ( attr.isNumeric )
                    {
                        // The smallest width that fits is chosen, with type bytes 3, 5, 7 or 9
                        // followed by 1 to 4 big-endian bytes; 300 becomes 5, 0x01, 0x2C, and any
                        // negative value takes four bytes, so -1 becomes 9, FF, FF, FF, FF.
                        if ( attr.numericValue >= 0 && attr.numericValue <= 0xff ) /* i8 */
                        {
                            encoder.outputBuffer.writeByte( 3 );
                            encoder.outputBuffer.writeByte( attr.numericValue & 0xff );
                        }
                        else if ( attr.numericValue >= 0x100 && attr.numericValue <= 0xffff ) /* i16 */
                        {
                            encoder.outputBuffer.writeByte( 5 );
                            encoder.outputBuffer.writeByte( ( attr.numericValue >> 8 ) & 0xff );
                            encoder.outputBuffer.writeByte( attr.numericValue & 0xff );
                        }
                        else if ( attr.numericValue >= 0x10000 && attr.numericValue <= 0xffffff ) /* i24 */
                        {
                            encoder.outputBuffer.writeByte( 7 );
                            encoder.outputBuffer.writeByte( ( attr.numericValue >> 16 ) & 0xff );
                            encoder.outputBuffer.writeByte( ( attr.numericValue >> 8 ) & 0xff );
                            encoder.outputBuffer.writeByte( attr.numericValue & 0xff );
                        }
                        else if ( attr.numericValue < 0 || attr.numericValue >= 0x1000000 ) /* i32 */
                        {
                            encoder.outputBuffer.writeByte( 9 );
                            encoder.outputBuffer.writeByte( ( attr.numericValue >> 24 ) & 0xff );
                            encoder.outputBuffer.writeByte( ( attr.numericValue >> 16 ) & 0xff );
                            encoder.outputBuffer.writeByte( ( attr.numericValue >> 8 ) & 0xff );
                            encoder.outputBuffer.writeByte( attr.numericValue & 0xff );
                        }
                    }
                    else if ( attr._value == null )
                        encoder.outputBuffer.writeByte( 0 ); /* no value */
                    else
                    {
                        encoder.outputBuffer.writeByte( 1 ); /* string table index */
                        int str_id = ( (Integer) encoder.tokenCache.get( attr._value ) ).intValue();
                        encoder.outputBuffer.writeCompressedInt( str_id );
                    }
                }
            }
            encoder.outputBuffer.writeByte( 0 ); /* att id zero indicates end of list */
        }
        // Position of the flags byte within the output buffer, recorded before that byte was
        // written.
        return flags_pos;
    }

    /**
     * Tag names and attribute names are always registered as ISO8859_1, while each value uses the
     * charset selected by its own useUtf8 flag.
     */
    private void writeStrings()
    {
        String charset = "ISO8859_1";
        if ( tagChars != null )
            encoder.tokenIdFor( tagChars, charset );
        for ( int i = 0; i < _attributeCount; ++i )
        {
            AttributeEntry attr = (AttributeEntry) attributes.elementAt( i );
            if ( attr != null && attr._name != null )
                encoder.tokenId( attr._name, "ISO8859_1" );
            if ( attr != null && attr._value != null )
                encoder.tokenId( attr._value, HtmlUtils.charsetName( attr.useUtf8 ) );
        }
    }

    /**
     * Clears attributes, the pending name, the count and the open state only; tagCode, tagChars
     * and parentIndex keep their values until set again.
     */
    public void reset()
    {
        attributes.reset();
        pendingName = null;
        _attributeCount = 0;
        tagOpen = true;
    }
}
