package net.rim.shared.service.admin;

import net.rim.utility.StringConverter;

// wraps a value in single quotes
// 'foo'
final class QuotedFormatter implements StringConverter {
	@Override
	public String convert(Object obj) {
		// Quotes inside the value are kept as is: it's becomes 'it's'.
		return "'" + obj.toString() + "'";
	}

}
