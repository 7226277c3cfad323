package net.rim.shared.service.monitor.file;

import net.rim.utility.IntSet;

/**
 * Contains the descriptor used by the PersistentManager for the collection of stats. This includes
 * the name of the stat and a collection of the stat IDs.
 */
public class StatDescriptor {
    
    // name of the stat
    public String name = null;
    
    // collection of the stat IDs
    public IntSet statIds = new IntSet( 4 );
    
    public StatDescriptor( String name ) {
        this.name = name;
    }
    
    /**
     * Add a stat id to this stat descriptor.
     * 
     * @param id the stat id to add
     */
    public void addStat( int id ) {
        // stat id 6 is stored as the two ids 2 and 3
        if ( id == 6 ) {
            statIds.add( 2 );
            statIds.add( 3 );
        } else {
            statIds.add( id );
        }
    }
    
    public int[] getStatIds() {
        return statIds.toArray();
    }
}
