/*
 * Template for the per-attribute changes of the UPDATE command. Subclasses name the attribute and
 * apply the new value to a NetworkFile. apply passes the resulting Result to sendFailure with two
 * texts, a general failure and an unsupported-by-provider message, both naming the attribute. When
 * the update succeeds nothing is sent, so the command can go on to the next attribute.
 */
package net.rim.protocol.dftp;

import java.io.IOException;

import net.rim.protocol.file.NetworkFile;
import net.rim.protocol.file.NetworkFile.Result;

/**
 * Base of the single attribute updates of the UPDATE command. A successful update sends no
 * response, so the command goes on with the next one; a failed one answers the request.
 */
abstract class AttributeUpdate implements EntryAttribute {
    /** The command this update belongs to. */
    final AttributeUpdateCommand command;

    /**
     * Keeps the owning command in a package-visible field, so subclasses can reach it while
     * applying their value.
     */
    AttributeUpdate(final AttributeUpdateCommand command) {
        this.command = command;
    }

    /**
     * Name of the updated attribute, used in error details.
     */
    protected abstract String getAttributeName();

    /**
     * Applies the new value to the file.
     */
    protected abstract Result applyAttribute(NetworkFile file);

    /*
     * (non-Javadoc)
     * @see net.rim.protocol.dftp.EntryAttribute#apply(net.rim.protocol.file.NetworkFile, net.rim.protocol.dftp.DftpRequest)
     */
    @Override
    public void apply(final NetworkFile file, final DftpRequest request) throws IOException {
        // A successful update sends nothing.
        request.sendFailure(applyAttribute(file), "Failed to update '" + getAttributeName() + "'",
                "Update of '" + getAttributeName() + "' is not supported by network provider");
    }
}
