package net.rim.web.server.servlets.tags.admin;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

import net.rim.shared.service.admin.ValueHistory;
import net.rim.shared.service.admin.ConfigItem;
import net.rim.shared.service.admin.RangedConfigItem;

/**
 * Sizes the text input from the range of the property.
 */
public class PropertyInputTag$IntegerInputTagHandler extends PropertyInputTag$InputTagHandler
{
  @Override
  public void handleMDSProperty(ConfigItem prop, JspWriter out, String onChangeFunction) throws IOException
  {
    RangedConfigItem opt = (RangedConfigItem)prop;

    // A value in error shows the rejected input instead of the stored one, so it can be corrected.
    // A null error value gives an empty field.
    ValueHistory valueHistory = prop.getValueHistory();
    String value = opt.getValue();
    if(value == null) value = "";
    if(valueHistory.isError())
      value = (valueHistory.getErrorValue() != null) ? valueHistory.getErrorValue() : "";

    int defaultLength;

    // an unbounded range may hold any int, including the negative sign
    if(opt.isUnbounded())
    {
      defaultLength = String.valueOf(new Integer(Integer.MIN_VALUE)).length();
    }
    else // use the longer of the two boundaries
    {
      // The sign counts toward the width. Range -100..5000 gives 4 and 4, so 4; range 0..65535
      // gives 1 and 5, so 5.
      int lowerBoundLength =  String.valueOf(new Integer(opt.getMinimumValue())).length();
      int upperBoundLength =  String.valueOf(new Integer(opt.getMaximumValue())).length();

      if(lowerBoundLength > upperBoundLength)
        defaultLength = lowerBoundLength;
      else
        defaultLength = upperBoundLength;
    }

    // Size and maxlength are both the widest bound's width, so no typed number can be longer than
    // that width.
    out.print("<input type=\"text\" name=\"" +
              PropertyInputTag$StringInputTagHandler.escape(opt.getName()) +
              "\" + size=\"" + defaultLength + "\" + maxlength=\"" + defaultLength + "\"");

    if(onChangeFunction != null)
      out.print(" onchange=\"" + onChangeFunction + "\" ");

    out.print(" + value=\"" + PropertyInputTag$StringInputTagHandler.escape(value) + "\"/>");
  }
}
