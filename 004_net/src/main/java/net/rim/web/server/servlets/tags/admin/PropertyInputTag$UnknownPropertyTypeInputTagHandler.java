package net.rim.web.server.servlets.tags.admin;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

import net.rim.shared.service.admin.MDSProperty;

/**
 * An InputTagHandler for unknown property types. It writes nothing.
 */
public class PropertyInputTag$UnknownPropertyTypeInputTagHandler extends PropertyInputTag$InputTagHandler {
	/**
	 * Writes nothing, so an unsupported property type leaves no field in the form.
	 */
	public void handleMDSProperty(MDSProperty property, JspWriter out, String onChangeCallback) throws IOException {
	}
}
