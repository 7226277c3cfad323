/*
 * An exception type that hands its class name, method name and description unchanged to
 * GmeException's constructor.
 */
package net.rim.ippp.core.base.gme.messaging.transport.message;

import net.rim.protocol.gme.implementation.message.GmeException;

public class ThreeStringMessage extends GmeException {
	public ThreeStringMessage(String classname, String methodname, String description) {
		super(classname, methodname, description);
	}
}
