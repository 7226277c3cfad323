package net.rim.protocol.servicebookpusher.sbp10;

/**
 * Content of a Command element. ObjectFactory maps it to CommandTypeImpl, and the service command
 * and version are shorts.
 */
public interface CommandType
{


    /**
     *  Represents the version of this command.
     */
    public short getCommandVersion();

    /**
     *  Represents the version of this command.
     */
    public void setCommandVersion( short value );

    /**
     * Flag bytes are a separate property from the command data below. Nothing here keeps the two
     * in step.
     */
    public byte[] getCommandFlag();

    public void setCommandFlag( byte[] value );

    /**
     *  Represents the service command code
     */
    public short getServiceCommand();

    /**
     *  Represents the service command code
     */
    public void setServiceCommand( short value );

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
