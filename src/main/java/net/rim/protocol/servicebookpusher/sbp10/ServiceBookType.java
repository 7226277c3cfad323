package net.rim.protocol.servicebookpusher.sbp10;

public interface ServiceBookType
{


    /**
     * A BigDecimal keeps its scale, so 1.0 and 1.00 are unequal under equals. Compare versions
     * with compareTo.
     */
    public java.math.BigDecimal getSchemaVersion();

    public void setSchemaVersion( java.math.BigDecimal value );

    /**
     * The ServiceRecord elements of the book, in document order.
     */
    public java.util.List getServiceRecord();

    /**
     * The data format version, a number string such as 0x30.
     */
    public String getDataFormatVersion();

    public void setDataFormatVersion( String value );

}
