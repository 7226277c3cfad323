/*
 * Maps a type string to a Source2; each implementation decides the mapping.
 */
package net.rim.protocol.im.service.binding;

import net.rim.utility.buffer2.Source2;

public interface BindingTypeLookup {
	Source2 lookup(String type);
}
