/*
 * Holds a fragment whose sequence number lies beyond the owning stream's current window, with its
 * bytes, until the window advances far enough for the stream to move the data into a slot.
 */
package net.rim.protocol.file;

/**
 * A numbered fragment of data waiting to be taken into a FragmentedInputStream.
 */
class Fragment {
    /** Stream that owns this fragment.  */
    final FragmentedInputStream owner;
    
    /** Sequence number of the fragment.  */
    int index;
    
    /** The data.  */
    byte[] data;
    
    /**
     * C'tor.
     */
    Fragment(FragmentedInputStream owner, int index, byte[] data) {
        this.owner = owner;
        this.index = index;
        this.data = data;
    }
}
