package net.rim.protocol.im.service.frame;

/**
 * The ReadControl provides simple flow control for read operations across
 * the network. Different components can use the read control to add/remove
 * pause operations.
 * 
 */
public interface ReadControl {

    /**
     * Suspends reading from the input stream.
     */
    void suspendRead();

    /**
     * Resumes reading from the input stream.
     */
    void resumeRead();
    /**
     * Advises the maximum frame size.
     * @return the maximum number of bytes available for a frame.
     */
    int getFrameSize();
}
