package torbeto.mirrim.database;

import net.rim.service.logging.ServiceLogConstants;

public class GatewayLogKeys extends ServiceLogConstants {
    public static final String ACKREQUIRED;
    public static final String COMMAND;
    public static final String DATAGRAMACKREQUIRED;
    public static final String DESTINATIONROUTINGPOINT;
    public static final String DROPPED;
    /**
     * Unlike the other keys this one is neither final nor set here, so it is one value shared by
     * every user of the class.
     */
    public static String currentKey;
    public static final String LASTSEQUENCENUMBER;
    public static final String MOREFLAG;
    public static final String REFERENCEID;
    public static final String SEQUENCENUMBER;
    public static final String SOURCEROUTINGPOINT;
    public static final String TYPE;

    static {
        COMMAND = StringDecoder2.decode("COMMAND");
        REFERENCEID = StringDecoder2.decode("REFERENCEID");
        SEQUENCENUMBER = StringDecoder2.decode("SEQUENCENUMBER");
        TYPE = StringDecoder2.decode("TYPE");
        SOURCEROUTINGPOINT = StringDecoder2.decode("SOURCEROUTINGPOINT");
        DESTINATIONROUTINGPOINT = StringDecoder2.decode("DESTINATIONROUTINGPOINT");
        MOREFLAG = StringDecoder2.decode("MOREFLAG");
        ACKREQUIRED = StringDecoder2.decode("ACKREQUIRED");
        LASTSEQUENCENUMBER = StringDecoder2.decode("LASTSEQUENCENUMBER");
        DATAGRAMACKREQUIRED = StringDecoder2.decode("DATAGRAMACKREQUIRED");
        DROPPED = StringDecoder2.decode("DROPPED");
    }

}
