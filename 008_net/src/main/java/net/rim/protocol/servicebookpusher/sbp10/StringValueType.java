package net.rim.protocol.servicebookpusher.sbp10;

public interface StringValueType
{


    /**
     * The CDATA flag and the encoding name are stored with the text. Neither is validated here.
     */
    public boolean isCData();

    public void setCData( boolean cData );

    public String getText();

    public void setText( String text );

    /**
     *  Represents the encoding type of this String.
     */
    public String getEncoding();

    /**
     *  Represents the encoding type of this String.
     */
    public void setEncoding( String encoding );

}
