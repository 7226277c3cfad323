/*
 * Holds the name of the pipe used for datagram status.
 */
package net.rim.protocol.servicebookpusher.constants;

public class SBPprotocolConstants
    {
    
    public static final String DATAGRAMSTATUSPIPENAME = "DatagramStatus";
    
    }
