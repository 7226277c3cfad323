/*
 * Adds the layer tag, which this layer puts on every logged line, to the shared service log
 * constants.
 */
package net.rim.protocol.servicebookpusher.logging;

import net.rim.service.logging.ServiceLogConstants;

public class SBPusherLogConstants extends ServiceLogConstants
    {
    
    static public String Layer = "SB";
    
    }
