package net.rim.protocol.servicebookpusher.sbp10;

/**
 * Content of a Command element. ObjectFactory maps it to CommandTypeImpl, and the command ID and
 * version are shorts.
 */
public interface CommandType
{


    /**
     *  Represents the command ID
     */
    public short getCommandId();

    /**
     *  Represents the command ID
     */
    public void setCommandId( short commandId );

    /**
     * Body bytes are a separate property from the command data below. Nothing here keeps the two
     * in step.
     */
    public byte[] getBody();

    public void setBody( byte[] body );

    /**
     *  Represents the version of this command.
     */
    public short getVersion();

    /**
     *  Represents the version of this command.
     */
    public void setVersion( short version );

    /**
     * Typed as the content interface, so a bare CommandDataType or a CommandData element can both
     * be set.
     */
    public net.rim.protocol.servicebookpusher.sbp10.CommandDataType getCommandData();

    /**
     *  Sets the value of the 'commandData' property.
     */
    public void setCommandData( net.rim.protocol.servicebookpusher.sbp10.CommandDataType value );

    /**
     *  Represents the name of this command.
     */
    public String getName();

    /**
     *  Represents the name of this command.
     */
    public void setName( String value );

}
