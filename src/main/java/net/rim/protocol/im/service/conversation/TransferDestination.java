/*
 * Outgoing request that can be addressed with a recipient and a label.
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.sync.SyncController;

public interface TransferDestination extends SyncController {

	public void setTo(String to);

	public void setLabel(String label);
}
