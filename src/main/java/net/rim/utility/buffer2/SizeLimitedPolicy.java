/*
 * A channel policy holding an adjustable capacity whose starting value comes from the subclass.
 */
package net.rim.utility.buffer2;

public abstract class SizeLimitedPolicy implements ChannelPolicy {

    /**
     * This initializer runs inside the superclass constructor, before subclass fields are set, so
     * a computeCapacity override cannot rely on them.
     */
    private int capacity = computeCapacity();

    public void setCapacity(int capacity) {        
        this.capacity = capacity;
    }
    
    public int getCapacity() {
        return capacity;
    }
    
    protected abstract int computeCapacity();
}
