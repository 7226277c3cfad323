/*
 * Holds the names of log fields, each looked up once by key through
 * ServiceControlManagerLogger.getResource when the class is first initialized. The names are
 * exposed as static constants next to those inherited from ServiceLogConstants, and callers read
 * the fields directly without creating an instance.
 */
package torbeto.mirrim.database;

import net.rim.service.logging.ServiceControlManagerLogger;
import net.rim.service.logging.ServiceLogConstants;

public class GatewayLogKeys extends ServiceLogConstants {
    /**
     * These finals have no initializer, so Java requires the static block to assign each exactly
     * once.
     */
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
        // The lookups are independent, so their order does not matter. If any lookup throws, class
        // initialization fails, and later uses of the class fail too.
        COMMAND = ServiceControlManagerLogger.getResource("COMMAND");
        REFERENCEID = ServiceControlManagerLogger.getResource("REFERENCEID");
        SEQUENCENUMBER = ServiceControlManagerLogger.getResource("SEQUENCENUMBER");
        TYPE = ServiceControlManagerLogger.getResource("TYPE");
        SOURCEROUTINGPOINT = ServiceControlManagerLogger.getResource("SOURCEROUTINGPOINT");
        DESTINATIONROUTINGPOINT = ServiceControlManagerLogger.getResource("DESTINATIONROUTINGPOINT");
        MOREFLAG = ServiceControlManagerLogger.getResource("MOREFLAG");
        ACKREQUIRED = ServiceControlManagerLogger.getResource("ACKREQUIRED");
        LASTSEQUENCENUMBER = ServiceControlManagerLogger.getResource("LASTSEQUENCENUMBER");
        DATAGRAMACKREQUIRED = ServiceControlManagerLogger.getResource("DATAGRAMACKREQUIRED");
        DROPPED = ServiceControlManagerLogger.getResource("DROPPED");
    }

}
