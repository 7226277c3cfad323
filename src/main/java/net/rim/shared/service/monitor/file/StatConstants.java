package net.rim.shared.service.monitor.file;

/**
 * A collection of constants that can be used as part of a monitored stat.
 */
public interface StatConstants {
    
    /**
     * The text "2", built from the long value 2.
     */
    public static final String DEFAULT_KEY = Long.toString( 2L );
    
    /**
     * Type codes; each constant has a distinct value.
     */
    public static final int TYPE_COUNTER = 1;
    
    public static final int TYPE_GAUGE = 2;
    
}
