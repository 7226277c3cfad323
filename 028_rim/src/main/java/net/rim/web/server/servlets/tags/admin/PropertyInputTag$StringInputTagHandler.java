package net.rim.web.server.servlets.tags.admin;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

import net.rim.shared.service.admin.ValueHistory;
import net.rim.shared.service.admin.ConfigItem;
import net.rim.shared.service.admin.LengthBoundedSetting;

public class PropertyInputTag$StringInputTagHandler extends PropertyInputTag$InputTagHandler
{
  /**
   * Maximum lengths up to this get a single-line input. Longer ones, or -1, get a textarea.
   */
  private final static int MAX_SINGLE_LINE_LENGTH = 200;

  @Override
  public void handleMDSProperty(ConfigItem prop, JspWriter out, String onChangeFunction) throws IOException
  {
    LengthBoundedSetting opt = (LengthBoundedSetting)prop;
    ValueHistory valueHistory = opt.getValueHistory();
    String value = opt.getValue();
    if(value == null) value = "";
    if(valueHistory.isError())
      value = (valueHistory.getErrorValue() != null) ? valueHistory.getErrorValue() : "";

    // A maximum of -1 fails this test and falls through to the textarea.
    if(opt.getMaxLength() <= MAX_SINGLE_LINE_LENGTH &&
       opt.getMaxLength() != -1)
    {
      int maxAllowed = opt.getMaxLength();
      // The visible width is 40% of the maximum, truncated: max 50 gives 20, max 2 gives 0.
      int defaultLength = (int) (0.40 * opt.getMaxLength());
      if(value == null) value = "";

      out.print("<input type=\"text\" name=\"" +
                escape(opt.getName()) +
                "\" + size=\"" + defaultLength + "\" + maxlength=\"" + maxAllowed + "\"");

      if(onChangeFunction != null)
        out.print(" onchange=\"" + onChangeFunction + "\"");

      out.print(" + value=\"" + escape(value) + "\"/>");
    }
    else
    {
      out.print("<textarea cols=\"20\" rows=\"4\" wrap=\"SOFT\" name=\"" +
                escape(opt.getName()) + "\"");

      if(onChangeFunction != null)
        out.print(" onchange=\"" + onChangeFunction + "\" ");

      out.print(">");

      String val = opt.getValue();
      if(val == null) val = "";
      out.print(escape(val));

      out.print("</textarea>");
    }
  }

  /** Escapes the HTML special characters of a string; null stays null. */
  public static String escape(String inputString)
  {
    if(inputString == null) return null;

    StringBuilder sb = new StringBuilder(inputString.length());
    for(int i = 0; i < inputString.length(); ++i)
    {
      char c = inputString.charAt(i);
      switch(c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        default: sb.append(c);
      }
    }

    return sb.toString();
  }
}
