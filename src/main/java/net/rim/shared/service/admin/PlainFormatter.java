package net.rim.shared.service.admin;

import net.rim.utility.StringConverter;

// converts a value to its plain string form
final class PlainFormatter implements StringConverter {
	@Override
	public String convert(Object obj) {
		// A null value throws NullPointerException.
		return obj.toString();
	}

}
