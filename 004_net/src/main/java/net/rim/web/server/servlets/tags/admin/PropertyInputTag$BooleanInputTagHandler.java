/*
 * Renders a BooleanProperty as an HTML checkbox that submits the value 1, with an optional click
 * callback.
 */
package net.rim.web.server.servlets.tags.admin;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

import net.rim.shared.service.admin.BooleanProperty;
import net.rim.shared.service.admin.MDSProperty;

/**
 * An InputTagHandler that handles BooleanProperty objects.
 */
public class PropertyInputTag$BooleanInputTagHandler extends PropertyInputTag$InputTagHandler {

	/**
	 * Write out the HTML for a checkbox.
	 */
	public void handleMDSProperty(MDSProperty property, JspWriter out, String onChangeCallback) throws IOException {
		BooleanProperty booleanProperty = (BooleanProperty) property;

		out.print("<input type=\"checkbox\" name=\"" + PropertyInputTag$StringInputTagHandler.escape(booleanProperty.getName()) + "\" value=\"1\"");
		// A property with no value set renders unchecked, and valueOf is only consulted once
		// isValueSet holds.
		if (booleanProperty.isValueSet() && booleanProperty.valueOf()) {
			out.print(" checked ");
		}

		if (onChangeCallback != null) {
			// The callback is written as given, so it must already be valid inside a double-quoted
			// attribute.
			out.print(" onClick=\"" + onChangeCallback + "\" ");
		}

		out.print("/>");
	}
}
