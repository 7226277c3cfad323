/*
 * Sets a file's size as one attribute update. It passes owner to AttributeUpdate, reports the
 * attribute name "size", and applies it by calling trancate with the stored length, returning that
 * Result unchanged.
 */
package net.rim.protocol.dftp;

import net.rim.protocol.file.NetworkFile;

/**
 * Encapsulates the update of the file size: the file is truncated to the given length.
 */
class SizeAttributeUpdate extends AttributeUpdate {
    private static final String ATTR_NAME = "size";

    private final long size;

    SizeAttributeUpdate(AttributeUpdateCommand owner, long size) {
        super(owner);
        this.size = size;
    }

    @Override
    protected String getAttributeName() {
        return ATTR_NAME;
    }

    @Override
    protected NetworkFile.Result applyAttribute(NetworkFile file) {
        return file.trancate(size);
    }
}
