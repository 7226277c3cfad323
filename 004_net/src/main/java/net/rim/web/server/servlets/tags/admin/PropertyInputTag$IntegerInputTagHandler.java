package net.rim.web.server.servlets.tags.admin;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

import net.rim.shared.service.admin.IntegerProperty;
import net.rim.shared.service.admin.MDSProperty;
import net.rim.shared.service.admin.PropertyValueWatcher;

/**
 * An InputTagHandler that handles IntegerProperty objects.
 */
public class PropertyInputTag$IntegerInputTagHandler extends PropertyInputTag$InputTagHandler {

	/**
	 * Write out an HTML input with length determined from the maximum length of
	 * an integer string representing the range of the property, or Integer.MIN_VALUE
	 * if the property's range is being ignored.
	 */
	public void handleMDSProperty(MDSProperty property, JspWriter out, String onChangeCallback) throws IOException {
		IntegerProperty integerProperty = (IntegerProperty) property;
		PropertyValueWatcher valueWatcher = property.getPropertyValueWatcher();

		String value = integerProperty.getValue();
		if (value == null) {
			value = "";
		}

		// After a rejected set, the rejected text is shown in place of the stored value so it can
		// be corrected. A null rejected value shows as empty.
		if (valueWatcher.isAttemptToSetInvalidValue()) {
			value = valueWatcher.getLastInvalidValue() != null ? valueWatcher.getLastInvalidValue() : "";
		}

		// calculate the length of the input field
		int maxlength;
		// Integer.MIN_VALUE, "-2147483648", is 11 characters, the longest any int can print as.
		if (integerProperty.isIgnoreRange()) {
			maxlength = String.valueOf(new Integer(Integer.MIN_VALUE)).length();
		} else {
			int upper = String.valueOf(new Integer(integerProperty.getMinimumValue())).length();
			int lower = String.valueOf(new Integer(integerProperty.getMaximumValue())).length();
			// The longer of the two bound strings wins. For example, a range of -1000..50 gives
			// lengths 5 and 2, so 5.
			maxlength = upper > lower ? upper : lower;
		}

		out.print("<input type=\"text\" name=\"" + PropertyInputTag$StringInputTagHandler.escape(integerProperty.getName()) + "\" + size=\"" + maxlength + "\" + maxlength=\"" + maxlength + "\"");

		if (onChangeCallback != null) {
			out.print(" onchange=\"" + onChangeCallback + "\" ");
		}

		out.print(" + value=\"" + PropertyInputTag$StringInputTagHandler.escape(value) + "\"/>");
	}
}
