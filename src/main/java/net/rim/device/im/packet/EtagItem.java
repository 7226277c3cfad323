package net.rim.device.im.packet;

import java.security.MessageDigest;

import net.rim.device.api.util.server.DataBuffer;
import net.rim.protocol.im.logging.Logger2;
import net.rim.utility.formatting.HexFormatter;
import net.rim.shared.service.log.LogService;

/**
 * EtagItem.java This is an abstract base item class that computes this item's
 * ETag as a hex encoded SHA-1 digest of the item's encoded contents.
 */

public abstract class EtagItem extends BaseItem {

	/**
	 * Constructs an EtagItem
	 */

	public EtagItem() {
		super();
	}

	/**
	 * Constructs an EtagItem
	 * 
	 * @param name
	 *            Item's name.
	 * 
	 * @param group
	 *            Group to which this item belongs.
	 */

	public EtagItem(String name, String group) {
		super(name, group);
	}

	/**
	 * Returns this item's ETag
	 */
	@Override
	public synchronized String getEtag() {
		// The ETag is computed on first call and then cached, so later changes to name, group,
		// attributes or the modified flag do not change it. A null result from computeEtag is not
		// cached, so the next call tries again. The method is synchronized so only one thread
		// computes and stores the value.
		if (etag == null) {
			etag = computeEtag();
		}
		return etag;
	}

	/**
	 * Computes the ETag of this item. It is computed only once after which the
	 * ETag is considered to be stable.
	 * 
	 * @return hex encoded string representing the ETag.
	 */
	protected String computeEtag() {
		try {
			String res = null;
			// getInstance throws if SHA-1 is unavailable; the catch below turns that into a null
			// ETag.
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			// create the packet
			ImPacket p = ImPacket.createForDevice("apin");

			// Get the packet's DataBuffer in order to write on it
			DataBuffer o = p.getDataBuffer();

			// Prepare the data buffer
			o.reset();

			// global struct
			int globalIndex = p.beginRecord(o, (byte) 0x01);

			// write the name string
			p.writeString(o, 0x01, getName());

			// write the group string
			p.writeString(o, 0x02, getGroup());

			// write the attributes
			p.writeAttributeInfoArray(o, 0x03, getAttributes());

			// write error
			p.writeString(o, 0x04, "");

			// write modified
			p.writeBoolean(o, 0x05, isModified());

			// Hashing happens only after the record is closed, so the digest covers the finished
			// record, including the modified flag written above.
			p.endRecord(o, globalIndex);

			if (digest != null) {
				byte[] arrayDig = digest.digest(o.toArray());
				res = HexFormatter.toHex(arrayDig).toString();
				if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL)) {
					StringBuilder sb2 = new StringBuilder();
					sb2.append("Group: ");
					// The log line shows the name in place of the group when the group is null.
					sb2.append((group == null) ? name : group);
					sb2.append(", etag: ");
					sb2.append(res);
					Logger2.log(LogService.LEVEL_ALL, sb2.toString());					
				}
			}

			return res;
		} catch (Exception e) {
			if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL)) {
				Logger2.logStackTraceOfThrowable(LogService.LEVEL_ALL, e);
			}
		}
		// Any failure while encoding or hashing ends here, and the ETag stays unset.
		return null;
	}

}
