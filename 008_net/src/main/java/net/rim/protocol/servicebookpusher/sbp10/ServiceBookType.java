package net.rim.protocol.servicebookpusher.sbp10;

public interface ServiceBookType
{


    /**
     * A BigDecimal keeps its scale, so 1.0 and 1.00 are unequal under equals. Compare versions
     * with compareTo.
     */
    public java.math.BigDecimal getVersion();

    public void setVersion( java.math.BigDecimal version );

    public java.util.List getRecords();

    public String getName();

    public void setName( String value );

}
