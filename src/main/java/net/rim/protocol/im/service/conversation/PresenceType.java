/*
 * Fixed set of presence values, each with a name and a code. All of them are found through one
 * shared map keyed by both the name and the decimal code, so fromName("3") also gives
 * BE_RIGHT_BACK.
 */
package net.rim.protocol.im.service.conversation;

import java.util.HashMap;
import java.util.Map;

public final class PresenceType {
	/**
	 * Must stay above the constants: each constructor calls register, which would hit a null map
	 * if this field were initialized later.
	 */
	private static final Map LOOKUP = new HashMap();

	public static PresenceType fromName(String name) {
		return lookup(name);
	}

	public static PresenceType fromCode(int value) {
		// Code 7 maps to OFFLINE as well as code 0; unknown codes throw IllegalArgumentException.
		if (value == 7) {
			return OFFLINE;
		}
		return lookup(Integer.toString(value));
	}

	public static final PresenceType OFFLINE = new PresenceType("Offline", 0);
	public static final PresenceType ONLINE = new PresenceType("Online", 1);
	public static final PresenceType BUSY = new PresenceType("Busy", 2);
	public static final PresenceType BE_RIGHT_BACK = new PresenceType(
	        "BeRightBack", 3);
	public static final PresenceType AWAY = new PresenceType("Away", 4);
	public static final PresenceType ON_THE_PHONE = new PresenceType(
	        "OnThePhone", 5);
	public static final PresenceType OUT_TO_LUNCH = new PresenceType(
	        "OutToLunch", 6);
	/**
	 * An alias of ONLINE rather than a new value, so nothing is registered again.
	 */
	public static final PresenceType DEFAULT = ONLINE;

	private final String name;
	private final int code;

	private static PresenceType lookup(String name) {
		PresenceType type = (PresenceType) LOOKUP.get(name);
		if (type == null) {
			throw new IllegalArgumentException("Invalid presense update type: "
			        + name);
		}
		return type;
	}

	private static void register(PresenceType type) {
		LOOKUP.put(type.getName(), type);
		LOOKUP.put(Integer.toString(type.getCode()), type);
	}

	public String getName() {
		return name;
	}

	public int getCode() {
		return code;
	}

	public boolean isAvailable() {
		return this != OFFLINE;
	}

	private PresenceType(String name, int code) {
		this.name = name;
		this.code = code;
		register(this);
	}
}
