/*
 * Wraps a Hashtable as a keyed store: add puts a value under a key, remove deletes by key, and
 * setDatabase swaps in a whole new table. Hashtable rejects null keys and null values.
 */
package net.rim.protocol.servicebookpusher.database;

import java.util.Hashtable;

public class SBDatabase
    {
    
    private Hashtable database = null;
    
    public SBDatabase()
        {
        setDatabase(new Hashtable());
        }
    
    public void add(Object key, Object obj)
        {
        getDatabase().put(key, obj);
        }
    
    public Hashtable getDatabase()
        {
        return database;
        }
    
    public void remove(Object obj)
        {
        getDatabase().remove(obj);
        }
    
    public void setDatabase(Hashtable newDatabase)
        {
        database = newDatabase;
        }
    }
