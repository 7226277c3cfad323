/*
 * Static helpers that write browser events to the pane log at level 4 under category DEFAULT. Each
 * is skipped unless setEnabled(true) was called, except logThrowable, which does not check the
 * flag. The detailed, open and close events build a PaneLogAttribute of event, address and
 * connection id. The protocol element then adds its own attributes, and the text form is logged.
 */
package net.rim.ippp.browser.logging;

import net.rim.ippp.admin.DeviceMappingCache;
import net.rim.ippp.logging6.PaneLogger;
import net.rim.ippp.transport2.ProtocolElement;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class BrowserLogger extends PaneLogger
{
	private static final String defaultCategory = "DEFAULT";
	/**
	 * Starts false, so only logThrowable writes anything until logging is enabled.
	 */
	private static boolean enabled = false;

	public static boolean getEnabled()
	{
		return enabled;
	}

	public static void setEnabled(boolean e)
	{
		enabled = e;
	}

	public static void log(String description)
	{
		if (!enabled)
			return;
		log(4, "DEFAULT", description);
	}

	public static void logWithDetails(String event, String id, int connectionID, ProtocolElement elem, int size)
	{
		if (!enabled)
			return;

		PaneLogAttribute pla = new PaneLogAttribute();
		pla.append(LogAttributeKeys.eventKey, event);
		// The id is resolved to a PIN and a user id through DeviceMappingCache. The raw id is
		// logged as the address only when both lookups return null, so empty results add nothing.
		if (id != null && id.length() > 0)
		{
			DeviceMappingCache cache = DeviceMappingCache.getInstance();
			String pin = cache.lookupPin(id, false);
			if (pin != null && pin.length() > 0)
				pla.addAttribute(LogAttributeKeys.addressKey, pin);
			String email = cache.lookupUserId(id, false);
			if (email != null && email.length() > 0)
				pla.append(LogAttributeKeys.userIdKey, email);
			if (pin == null && email == null && id != null)
			{
				pla.addAttribute(LogAttributeKeys.addressKey, id);
			}
		}
		pla.addIntAttribute(LogAttributeKeys.connectionIdKey, connectionID);
		// elem is dereferenced here and in the open and close events, so it must not be null.
		elem.addLogAttributes(pla);
		pla.addIntAttribute(LogAttributeKeys.SIZE_KEY, size);
		log(4, "DEFAULT", pla.toString());
	}

	public static void logAttribute(PaneLogAttribute pla)
	{
		if (!enabled)
			return;
		log(4, "DEFAULT", pla);
	}

	public static void logThrowable(Throwable t)
	{
		logStackTraceOfThrowable("DEFAULT", t);
	}

	public static void logOpenEvent(String id, int connectionId, ProtocolElement elem)
	{
		if (!enabled)
			return;
		PaneLogAttribute pla = new PaneLogAttribute();
		pla.addAttribute(LogAttributeKeys.eventKey, LogAttributeKeys.startedValue);
		pla.addAttribute(LogAttributeKeys.addressKey, id);
		pla.addIntAttribute(LogAttributeKeys.connectionIdKey, connectionId);
		elem.addLogAttributes(pla);
		log(4, "DEFAULT", pla.toString());
	}

	public static void logCloseEvent(String id, int connectionId, ProtocolElement elem)
	{
		if (!enabled)
			return;
		PaneLogAttribute pla = new PaneLogAttribute();
		pla.addAttribute(LogAttributeKeys.eventKey, LogAttributeKeys.stoppedValue);
		pla.addAttribute(LogAttributeKeys.addressKey, id);
		pla.addIntAttribute(LogAttributeKeys.connectionIdKey, connectionId);
		elem.addLogAttributes(pla);
		log(4, "DEFAULT", pla.toString());
	}

}
