package net.rim.protocol.im.service.binding.toplayer;

import net.rim.utility.keyed.AbstractLookup;
import net.rim.utility.keyed.Lookup;
import net.rim.utility.keyed.TypedKey;

/**
 * TopLayerValueProvider augments the lookup chain by answering the destination
 * key with the session's remote address, so child layers will know the remote
 * host address. All other keys are resolved by the wrapped lookup.
 */
public class TopLayerValueProvider extends AbstractLookup {
	final TopLayerSession session;
	private final Lookup lookup;

	TopLayerValueProvider(TopLayerSession session, Lookup lookup) {
		this.session = session;
		this.lookup = lookup;
	}

	/**
	 * For destKey the answer is the session's current remoteAddress, so one replaced by
	 * reconnectTo is seen by later lookups.
	 */
	public Object findOrDefault(TypedKey key, Object defaultValue) {
		Object value = null;
		if (TcpTransport.destKey.equals(key)) {
			value = key.type().cast(this.session.remoteAddress);
		}
		// The wrapped lookup is consulted only while value is still null.
		if (value == null) {
			value = this.lookup.find(key);
		}
		return value != null ? value : defaultValue;
	}
}
