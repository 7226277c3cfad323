package net.rim.web.server.service.push2;

import net.rim.shared.command.CommandData;

public class PushCoverageCommand extends CommandData {
	// Combines a new result code with the stored one: any success wins, otherwise "2008"
	@Override
	public void putExtra(String name, Object value) {
		// Stored and incoming values must be Strings. For example, "2002" then "2003" gives
		// "2008", and "2002" then "1000" gives "1000".
		String current = (String) getExtra(name);
		String incoming = (String) value;
		String merged;
		if (current == null) {
			merged = incoming;
		} else if (incoming.equals(current)) {
			merged = incoming;
		} else if ((current.equals("1000")) || (incoming.equals("1000"))) {
			merged = "1000";
		} else {
			merged = "2008";
		}
		super.putExtra(name, merged);
	}
}
