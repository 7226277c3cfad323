/*
 * Sets a file's writable flag as one attribute update. It passes owner to AttributeUpdate, reports
 * the attribute name "writable", and applies it through setWritable with the stored flag,
 * returning that Result unchanged.
 */
package net.rim.protocol.dftp;

import net.rim.protocol.file.NetworkFile;

/**
 * Encapsulates the update for the writable attribute.
 */
class WritableAttributeUpdate extends AttributeUpdate {
    private static final String ATTR_NAME = "writable";

    private final boolean writable;

    WritableAttributeUpdate(AttributeUpdateCommand owner, boolean writable) {
        super(owner);
        this.writable = writable;
    }

    @Override
    protected String getAttributeName() {
        return ATTR_NAME;
    }

    @Override
    protected NetworkFile.Result applyAttribute(NetworkFile file) {
        return file.setWritable(writable);
    }
}
