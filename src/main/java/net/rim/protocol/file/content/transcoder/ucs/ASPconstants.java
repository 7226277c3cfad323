package net.rim.protocol.file.content.transcoder.ucs;

/**
 * Constants for communicate with the UCS application server
 */
public class ASPconstants
{
    /** Default UCS port, to send commands to (to the ASP, not the RQP)*/
    public static int DEFAULT_ASP_PORT = 1900;
    /** Default UCS port, to read results from (from the RQP, not the ASP)*/
    public static int DEFAULT_RQP_PORT = 2000;
    /** Default UCS timeout*/
    public static int DEFAULT_AS_TIMEOUT = 110000;

    /**Status of original Document Conversion/Cache Searching Process is 'file successfully found' */
    public static final int CONVERSION_PROC_STATUS_OK_IN_CACHE = 0x00;

    /**Status of original Document Conversion/Cache Searching Process is 'converted successfully' */
    public static final int CONVERSION_PROC_STATUS_OK = 0x01;

    /** Status of original Document Conversion/Cache Searching Process is 'alive and still working'*/
    public static final int CONVERSION_PROC_STATUS_DELAY = 0x02;

    /**Status of original Document Conversion/Cache Searching Process is 'busy' */
    public static final int CONVERSION_PROC_STATUS_BUSY = 0x03;

    /** Status of original Document Conversion/Cache Searching Process is 'Busy and killed'*/
    public static final int CONVERSION_PROC_STATUS_DYING = 0x04;

    /**Status of original Document Conversion/Cache Searching Process is 'fail'*/
    public static final int CONVERSION_PROC_STATUS_FAIL = 0x05;
}
