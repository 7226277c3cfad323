package net.rim.protocol.dftp;

/**
 * Placeholder.
 */
class Placeholder { 
    
}
