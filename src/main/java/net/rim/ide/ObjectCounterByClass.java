package net.rim.ide;

import java.util.Hashtable;

/**
 * ObjectCounterByClass acts as a lookup for ObjectCounters
 * based on the classname of the object passed into the count method
 */
class ObjectCounterByClass {
    /**
     * Lookup Hashtable.
     * Maps class name: String -> ObjectCounter
     */
    private static Hashtable _byClass = new Hashtable();

    /**
     * Increment or decrement the counter for the class of ref.
     * A new counter with class name for it's name will be created as neccessary. 
     * @param ref the object instance being referenced
     * @param amount the amount to adjust the counter
     */    
    synchronized void count(Object ref, int amount) {
        // The method lock covers only this instance, but _byClass is static and shared by all
        // instances. Locking the table serialises lookup and insert across them.
        synchronized (_byClass) {
            // Look up name and counter
            String name = ref.getClass().getName();
            ObjectCounter counter = (ObjectCounter)_byClass.get(name);
        
            // If no counter, create a new one
            if (counter == null) {
                // Only the first miss for a class name creates a counter, so IDE registers one
                // counter per class.
                counter = new ObjectCounter(name);
                _byClass.put(name, counter);
            }
            
            // count it
            counter.count(amount);
        }
    }
}
