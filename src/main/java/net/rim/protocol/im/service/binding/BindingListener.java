/*
 * Connection listener that can also be given the current action and a notification URL.
 */
package net.rim.protocol.im.service.binding;

import net.rim.protocol.im.service.msp30.connection.ConnectionListener;

public interface BindingListener extends ConnectionListener {
	void setAction(String action);
	void setNotificationUrl(String url);
}
