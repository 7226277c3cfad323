/*
 * Carries one change to a file's readable flag for an attribute update command, reporting the
 * attribute name and applying the stored flag.
 */
package net.rim.protocol.dftp;

import net.rim.protocol.file.NetworkFile;

/**
 * Encapsulates the update for the readable attribute.
 */
class ReadableAttribute extends AttributeUpdate {
    private static final String ATTR_NAME = "readable";

    private final boolean readable;
    final AttributeUpdateCommand owner;

    ReadableAttribute(AttributeUpdateCommand owner, boolean readable) {
        super(owner);
        this.owner = owner;
        this.readable = readable;
    }

    @Override
    protected String getAttributeName() {
        return ATTR_NAME;
    }

    @Override
    protected NetworkFile.Result applyAttribute(NetworkFile file) {
        // Returns the file's own result unchanged, so the caller sees any non-success outcome as
        // is.
        return file.setReadable(readable);
    }
}
