package net.rim.web.server.servlets.tags.admin;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

import net.rim.shared.service.admin.MDSProperty;
import net.rim.shared.service.admin.PropertyValueWatcher;
import net.rim.shared.service.admin.StringProperty;

/**
 * An InputTagHandler that handles StringProperty objects.
 */
public class PropertyInputTag$StringInputTagHandler extends PropertyInputTag$InputTagHandler {
	/**
	 * Maximum lengths above this, or -1 for no limit, get a textarea instead of a one-line input.
	 */
	private static final int maxInputLength = 200;

	/**
	 * Write out either a text input or a text area depending on the maximum
	 * length of the string property.
	 */
	public void handleMDSProperty(MDSProperty property, JspWriter out, String onChangeCallback) throws IOException {
		StringProperty stringProperty = (StringProperty) property;
		PropertyValueWatcher valueWatcher = stringProperty.getPropertyValueWatcher();

		String value = stringProperty.getValue();
		if (value == null) {
			value = "";
		}

		// Same rule as for integers: a rejected value replaces the stored one, and null becomes
		// empty.
		if (valueWatcher.isAttemptToSetInvalidValue()) {
			value = valueWatcher.getLastInvalidValue() != null ? valueWatcher.getLastInvalidValue() : "";
		}

		// calculate if, we can have one line input field
		if (stringProperty.getMaximumLength() > maxInputLength || stringProperty.getMaximumLength() == -1) {
			out.print("<textarea cols=\"20\" rows=\"4\" wrap=\"SOFT\" name=\"" + escape(stringProperty.getName()) + "\"");

			if (onChangeCallback != null) {
				out.print(" onchange=\"" + onChangeCallback + "\" ");
			}
			out.print(">");

			// The textarea branch re-reads the stored value, so it never shows a rejected value.
			value = stringProperty.getValue();
			if (value == null) {
				value = "";
			}
			out.print(escape(value));

			out.print("</textarea>");
		} else {
			// The field width is 40% of the maximum length, truncated. A maximum of 50 gives 20,
			// and 199 gives 79.
			int size = (int) (0.4 * stringProperty.getMaximumLength());
			int maxsize = stringProperty.getMaximumLength();
			if (value == null) {
				value = "";
			}
			out.print("<input type=\"text\" name=\"" + escape(stringProperty.getName()) + "\" + size=\"" + size + "\" + maxlength=\"" + maxsize + "\"");
			if (onChangeCallback != null) {
				out.print(" onchange=\"" + onChangeCallback + "\"");
			}
			out.print(" + value=\"" + escape(value) + "\"/>");
		}
	}

	/**
	 * Escapes a string to work in HTML.
	 */
	public static String escape(String s) {
		// A null input returns null rather than an empty string.
		if (s == null) {
			return null;
		}
		// Each character is replaced on its own, so existing entities are escaped again: "&amp;"
		// becomes "&amp;amp;". Escaping both quote kinds makes the result usable in text and in
		// quoted attribute values.
		StringBuffer buffer = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				buffer.append("&amp;");
				break;
			case '<':
				buffer.append("&lt;");
				break;
			case '>':
				buffer.append("&gt;");
				break;
			case '"':
				buffer.append("&quot;");
				break;
			case '\'':
				buffer.append("&#39;");
				break;
			default:
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
