package net.rim.web.server.servlets.tags.admin;

import java.io.IOException;
import java.util.Map;

import javax.servlet.jsp.JspWriter;

import net.rim.shared.service.admin.ConfigItem;
import net.rim.shared.service.admin.MultiValueProperty;

public class PropertyInputTag$EnumeratedInputTagHandler extends PropertyInputTag$InputTagHandler
{
  /**
   * Renders a select with one option per allowed value, in the order getAllowedValues returns
   * them. Every value the property contains is marked selected, and multi-valued properties add
   * "multiple".
   */
  @Override
  public void handleMDSProperty(ConfigItem prop, JspWriter out, String onChangeFunction) throws IOException
  {
    MultiValueProperty opt = (MultiValueProperty)prop;

    out.print("<select size=\"1\" name=\"" + PropertyInputTag$StringInputTagHandler.escape(opt.getName()) + "\"");

    if(opt.isMultiValued())
      out.print(" multiple ");
    
    if(onChangeFunction != null)
      out.print(" onchange=\"" + onChangeFunction + "\" ");
    
    out.print(">");

    String vals[] = opt.getAllowedValues();
    Map<String, String> labelMap = opt.getLabelMap();
    for(int i = 0; i < vals.length; ++i)
    {
      out.print("<option value=\"" +
                PropertyInputTag$StringInputTagHandler.escape(vals[i]) + "\"");
      if(opt.containsValue(vals[i]))
        out.print(" selected ");
      out.print(">");

      // The shown label comes from the label map. A value with no label makes escape return null,
      // which print writes as "null".
      out.print(PropertyInputTag$StringInputTagHandler.escape(labelMap.get(vals[i])));
      out.print("</option>");
    }
    out.print("</select>");
  }
}
