package net.rim.web.server.servlets.tags.admin;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

import net.rim.shared.service.admin.MDSProperty;

/**
 * A PropertyInputTagHandler is responsible for writing html for a specific type
 * of MDSProperty object.
 */
public abstract class PropertyInputTag$InputTagHandler {
	/**
	 * Write the html representation of the MDSProperty.
	 */
	public abstract void handleMDSProperty(MDSProperty property, JspWriter out, String onChangeCallback) throws IOException;
}
