/*
 * Groups URL patterns under a named service with an optional description. The patterns are kept in
 * a Vector in the order they were added, and getPatterns hands out copies.
 */
package net.rim.shared.service.authorization;

import java.util.Vector;

/**
 * This class represents a set of Url Patterns belonging to an application or
 * a service.
 * 
 * 
 */
public class MDSService {
    public static final String PUSH_SERVICE_NAME = "push";
    
    protected String _name = null;
    protected String desc = null;
    protected Vector patterns = null;

    public MDSService() {
        patterns = new Vector();
    }
    
    public MDSService( String name, String desc ) {
        _name = name;
        this.desc = desc;
        patterns = new Vector();
    }
    
    /**
     * Copies the array into a Vector in its order, keeping duplicates.
     */
    public MDSService( String name, String desc, MDSUrlPattern[] patterns ) {        
        _name = name;
        this.desc = desc;
        if (patterns != null) {
            this.patterns = new Vector( patterns.length );
            for (int i = 0; i < patterns.length; i++) {
                this.patterns.add( patterns[i] );
            }
        }
    }
    
    public String getName() {
        return _name;
    }
    
    public String getDesc() {
        return desc;
    }
        
    public void addPattern( MDSUrlPattern pattern ) {
        // Appends without checking for duplicates.
        patterns.add( pattern );
    }
    
    public MDSUrlPattern[] getPatterns() {
        // Returns a new array in insertion order, so changes to the array do not reach the
        // service.
        return (MDSUrlPattern[]) patterns.toArray(new MDSUrlPattern[0]);
    }  
}
