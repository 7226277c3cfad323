/*
 * Renders an EnumeratedProperty as an HTML select with one option per valid choice, marking each
 * choice set on the property as selected and showing its label from the property's label map.
 */
package net.rim.web.server.servlets.tags.admin;

import java.io.IOException;
import java.util.Map;

import javax.servlet.jsp.JspWriter;

import net.rim.shared.service.admin.EnumeratedProperty;
import net.rim.shared.service.admin.MDSProperty;

/**
 * An InputTagHandler that handles EnumeratedProperty objects.
 */
public class PropertyInputTag$EnumeratedInputTagHandler extends PropertyInputTag$InputTagHandler {

	/**
	 * Write out the HTML for a select box with options for each possible value
	 * of the enumerated list.
	 */
	public void handleMDSProperty(MDSProperty property, JspWriter out, String onChangeCallback) throws IOException {
		EnumeratedProperty enumeratedProperty = (EnumeratedProperty) property;

		String openSelect = "<select size=\"1\" name=\"" + PropertyInputTag$StringInputTagHandler.escape(enumeratedProperty.getName()) + "\"";

		out.print(openSelect);

		// The multiple attribute lets the browser submit several choices at once.
		if (enumeratedProperty.isAllowsMultipleSelection()) {
			out.print(" multiple ");
		}

		if (onChangeCallback != null) {
			out.print(" onchange=\"" + onChangeCallback + "\" ");
		}
		out.print(">");

		String[] validChoices = enumeratedProperty.getValidChoices();
		Map validChoiceLabels = enumeratedProperty.getValidChoiceLabels();

		// Options follow the order of getValidChoices; an empty array gives a select with no
		// options.
		for (int i = 0; i < validChoices.length; i++) {
			String choice = validChoices[i];
			out.print("<option value=\"" + PropertyInputTag$StringInputTagHandler.escape(choice) + "\"");

			if (enumeratedProperty.isValueSet(validChoices[i])) {
				out.print(" selected ");
			}
			out.print(">");
			// A choice missing from the label map gives null, which escape passes through and
			// print writes as the text null.
			out.print(PropertyInputTag$StringInputTagHandler.escape((String) validChoiceLabels.get(choice)));
			out.print("</option>");
		}

		out.print("</select>");
	}
}
