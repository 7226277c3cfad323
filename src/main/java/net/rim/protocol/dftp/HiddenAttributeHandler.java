/*
 * Supplies AttributeUpdate with the attribute name "hidden" and applies the requested boolean
 * through NetworkFile.setHidden, handing the file's Result back to the base class.
 */
package net.rim.protocol.dftp;

import net.rim.protocol.file.NetworkFile;
import net.rim.protocol.file.NetworkFile.Result;

/**
 * Updates the hidden attribute of a file for the UPDATE command.
 */
class HiddenAttributeHandler extends AttributeUpdate {
    final AttributeUpdateCommand handler;
    private static final String ATTR_NAME = "hidden";
    /**
     * Fixed at construction, so each instance applies the same value on every call.
     */
    private final boolean hidden;

    /**
     * Constructor.
     */
    HiddenAttributeHandler(AttributeUpdateCommand handler, boolean hidden) {
        super(handler);
        this.handler = handler;
        this.hidden = hidden;
    }

    /*
     * (non-Javadoc)
     * @see net.rim.protocol.dftp.AttributeUpdate#getAttributeName()
     */
    @Override
    protected String getAttributeName() {
        return ATTR_NAME;
    }

    /*
     * (non-Javadoc)
     * @see net.rim.protocol.dftp.AttributeUpdate#applyAttribute(net.rim.protocol.file.NetworkFile)
     */
    @Override
    protected Result applyAttribute(NetworkFile file) {
        // The file's own Result is returned unchanged for AttributeUpdate to interpret.
        return file.setHidden(hidden);
    }
}
