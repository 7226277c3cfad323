/*
 * A name, a value and two flags that MessageCodec.writeSetting encodes as a nested record.
 */
package net.rim.ippp.a.b.t.aT.aU.aV.codec;

public interface Setting {
	String getName();

	String getValue();

	boolean isHidden();

	boolean isEnabled();
}
