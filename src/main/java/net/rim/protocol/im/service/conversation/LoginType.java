/*
 * Client login capability levels, each with a numeric code. fromCode accepts only the five exact
 * codes, so 17 gives MOBILE_LOGIN_FT while 3 throws IllegalArgumentException naming the code;
 * fromName follows Enum.valueOf and throws for unknown names.
 */
package net.rim.protocol.im.service.conversation;

public enum LoginType {
	MOBILE_LOGIN_ONLY(1),
	MOBILE_LOGIN_FT(17),
	MOBILE_LOGIN_FT_VOICE(25),
	MOBILE_LOGIN_FT_NUDGE(49),
	MOBILE_LOGIN_FT_NUDGE_VOICE(57);

	public static LoginType fromName(String name) {
		return Enum.valueOf(LoginType.class, name);
	}

	static LoginType fromCode(int code) {
		// Each branch compares against a constant's code, so changing a constructor argument
		// changes what fromCode accepts.
		LoginType type = null;
		if (code == MOBILE_LOGIN_ONLY.getCode()){
			type = LoginType.MOBILE_LOGIN_ONLY;
		}
		else if (code == MOBILE_LOGIN_FT.getCode()){
			type = LoginType.MOBILE_LOGIN_FT;
		}
		else if (code == MOBILE_LOGIN_FT_VOICE.getCode()){
			type = LoginType.MOBILE_LOGIN_FT_VOICE;
		}
		else if (code == MOBILE_LOGIN_FT_NUDGE.getCode()){
			type = LoginType.MOBILE_LOGIN_FT_NUDGE;
		}
		else if (code == MOBILE_LOGIN_FT_NUDGE_VOICE.getCode()){
			type = LoginType.MOBILE_LOGIN_FT_NUDGE_VOICE;
		}
		else {
			throw new IllegalArgumentException("Invalid client capability code: " + code);
		}
		return type;
	}

	private final int code;

	private LoginType(int code) {
		this.code = code;
	}

	/**
	 * @return the code
	 */
	int getCode() {
		return this.code;
	}
}
