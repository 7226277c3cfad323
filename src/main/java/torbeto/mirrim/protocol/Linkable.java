package torbeto.mirrim.protocol;

/**
 * A specialization of KeyedValue for supporting doubly-linked list scenarios.
 */
public interface Linkable extends KeyedValue
{
    /**
     * Get a references to the next node in a chain.
     * @return the next item in a chained-node list structure.
     */
    public Linkable getNext();
    
    /**
     * Get a references to the previous node in a chain.
     * @return the previous item in a chained-node list structure.
     */
    public Linkable getPrevious();
    
    /**
     * Set the next item in a chain.
     * @param value the next item in the chain.
     */
    public void setNext(Linkable value);
    
    /**
     * Set the previous item in a chain.
     * @param value the previous item in the chain.
     */
    public void setPrevious(Linkable value);
}
