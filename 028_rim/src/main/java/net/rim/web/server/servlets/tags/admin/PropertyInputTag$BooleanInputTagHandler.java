package net.rim.web.server.servlets.tags.admin;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

import net.rim.shared.service.admin.ConfigItem;
import net.rim.shared.service.admin.BooleanOption;

/**
 * Renders a checkbox with value "1". It is checked only when a value is present and true. Browsers
 * submit no parameter for an unchecked box.
 */
public class PropertyInputTag$BooleanInputTagHandler extends PropertyInputTag$InputTagHandler
{
  @Override
  public void handleMDSProperty(ConfigItem prop, JspWriter out, String onChangeFunction) throws IOException
  {
    BooleanOption opt = (BooleanOption)prop;

    out.print("<input type=\"checkbox\" name=\"" +
              PropertyInputTag$StringInputTagHandler.escape(opt.getName()) +
              "\" value=\"1\"");

    if(opt.hasValue() && opt.isTrue())
      out.print(" checked ");

    // The change handler is attached as onClick.
    if(onChangeFunction != null)
      out.print(" onClick=\"" + onChangeFunction + "\" ");

    out.print("/>");
  }
}
