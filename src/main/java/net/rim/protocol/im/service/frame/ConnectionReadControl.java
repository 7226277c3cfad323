/*
 * Reports the owning channel's frame size as the limit that named channels give for inbound blob
 * data.
 */
package net.rim.protocol.im.service.frame;

class ConnectionReadControl implements ReadControl {
    final BindingChannel owner;

    ConnectionReadControl(BindingChannel owner) {
        this.owner = owner;
    }

    @Override
    public void resumeRead() {
    }

    @Override
    public void suspendRead() {
    }

    @Override
    public int getFrameSize() {
        return owner.frameSize;
    }
}
