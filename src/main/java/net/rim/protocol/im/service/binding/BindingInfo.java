/*
 * Read-only description of a binding: its name, version and result source.
 */
package net.rim.protocol.im.service.binding;

import net.rim.utility.buffer2.Source2;

public interface BindingInfo {
	String getName();
	int getVersion();
	Source2 getResult();
}
