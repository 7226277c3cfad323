/*
 * Renders one configuration property as a row of the two-column table opened by an enclosing
 * property input group. doStartTag finds the property in the form's MDS configuration, creating
 * and registering it if absent. It then registers editable properties with the group, so they join
 * the session list the form started. Finally it asks InputTagHandlerFactory for a handler that
 * writes the input field matching the property's type. The handlers are nested static classes, and
 * all of them use StringInputTagHandler.escape to HTML-escape names and values.
 */
package net.rim.web.server.servlets.tags.admin;

import java.io.IOException;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import net.rim.shared.service.admin.BooleanOption;
import net.rim.shared.service.admin.ConfigItem;
import net.rim.shared.service.admin.LengthBoundedSetting;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.admin.MDSPropertyFactory;
import net.rim.shared.service.admin.MultiValueProperty;
import net.rim.shared.service.admin.RangedConfigItem;
import net.rim.shared.service.admin.ValueHistory;

public class PropertyInputTag extends TagSupport
{
  /**
   * Key looked up in the MDS configuration and in the factory; doEndTag resets it to null after
   * each use.
   */
  private String propertyName = null;
  private String propertyTitle = null;
  /**
   * When false, the value is printed as escaped text and the property is not added to the group's
   * list.
   */
  private boolean isEditable = true;
  private boolean isPassword = false;
  /**
   * Script text placed as is in the field's onchange or onClick attribute; null leaves the
   * attribute out.
   */
  private String onChangeFunction = null;

  public PropertyInputTag()
  {
    super();
  }

  public void setPropertyTitle(String propertyTitle)
  {
    this.propertyTitle = propertyTitle;
  }

  public String getPropertyTitle()
  {
    return propertyTitle;
  }

  public void setIsEditable(boolean isEditable)
  {
    this.isEditable = isEditable;
  }

  public boolean isEditable()
  {
    return this.isEditable;
  }

  public void setPropertyName(String name)
  {
    this.propertyName = name;
  }

  public String getPropertyName()
  {
    return this.propertyName;
  }

  public void setIsPassword(boolean isPassword)
  {
    this.isPassword = isPassword;
  }
  
  public void setOnChangeFunction(String function)
  {
    this.onChangeFunction = function;
  }
  
  public String getOnChangeFunction(String s)
  {
    return this.onChangeFunction;
  }

  /**
   * Generates HTML from a property.  This method first locates its parent
   * PropertyInputGroupTag and, if the property is editable, adds the property to it.
   * If there is no parent PropertyInputGroupTag, a JspException is thrown.
   */
  public int doStartTag() throws JspException
  {
    JspWriter out = this.pageContext.getOut();

    // The cast requires the direct parent to be a property input group, and a missing parent gives
    // null and the JspException below. The form, by contrast, may sit any number of levels higher.
    PropertyInputGroupTag g = (PropertyInputGroupTag)this.getParent();
    PropertyInputFormTag f = (PropertyInputFormTag)this.findAncestorWithClass(this, PropertyInputFormTag.class);

    if(g == null) throw new JspException(); // These properties must be nested in propertyinputgroup tags.
    // This is the configuration given to the form or, failing that, the session's configModel
    // attribute that the form picked up in its doStartTag.
    MDSConfiguration mdsConfig = f.getMDSConfiguration();
    if(mdsConfig == null) throw new JspException();

    // Get the property named by this tag.
    ConfigItem prop = mdsConfig.getMDSProperty(propertyName);
    // An unknown name gets a fresh property from the factory. It is added to the configuration so
    // that later lookups in the same configuration return that same object.
    if(prop == null)
    {
      prop = MDSPropertyFactory.getMDSProperty(propertyName);
      mdsConfig.addMDSProperty(prop);
    }
    prop.setDisplayName(this.propertyTitle);

    // Determine if the property has any values
    ValueHistory valHis = prop.getValueHistory();
    // Without a value history nothing is written and the property is not registered.
    if(valHis == null) return SKIP_BODY;
    
    // Add property to the current active property input group.
    if(this.isEditable)
    {
      // Only editable properties go into the session list under ACTIVE_INPUT_FORM_KEY, so
      // read-only rows are left out of it.
      g.addProperty(prop);
    }

    // Get InputTagHandler
    InputTagHandler handler = InputTagHandlerFactory.getInputTagHandler(prop);

    // Write failures are swallowed, which can leave a partly written row in the output.
    try
    {
      // Output HTML
      out.write("<tr class=\"" + g.getRowColor() + "\"><td class=\"rowHeading\">");
      // A value history in error state wraps the label in red, matching the handlers that
      // redisplay the rejected value.
      if(valHis.isError())
        out.write("<font color=\"red\">");
      out.write(prop.getDisplayName() + ":");
      if(valHis.isError())
        out.write("</font>");
      out.write("</td><td align=\"left\">");

      if(this.isEditable)
      {
        handler.handleMDSProperty(prop, out, this.onChangeFunction);
      }
      else
      {
        // Read-only rows show the stored value as escaped text, and a null value shows as empty.
        String value = prop.getValue();
        if(value == null) value = "";
        out.write(StringInputTagHandler.escape(value));
      }

      out.write("</td></tr>");
    }
    catch (java.io.IOException ex)
    {
      // Output errors are ignored
    }

    return SKIP_BODY;
  }


  public int doEndTag()
  {
    // The container may reuse a tag instance, so the per-use attributes are cleared. isEditable,
    // isPassword and onChangeFunction keep their last values.
    this.propertyName = null;
    this.propertyTitle = null;
    return SKIP_BODY;
  }

  /**
   * Chooses the handler that renders a property of the given type; the first match wins.
   */
  public static class InputTagHandlerFactory
  {
    /**
     * Checks run in this order, so a property that is an instance of several of these types gets
     * the earliest matching handler. For example, one that is both a LengthBoundedSetting and a
     * RangedConfigItem is rendered as a string field.
     */
    public static InputTagHandler getInputTagHandler(ConfigItem prop)
    {
      if(prop instanceof LengthBoundedSetting) return new StringInputTagHandler();
      if(prop instanceof RangedConfigItem) return new IntegerInputTagHandler();
      if(prop instanceof BooleanOption) return new BooleanInputTagHandler();
      if(prop instanceof MultiValueProperty) return new EnumeratedInputTagHandler();
      return new UnknownPropertyTypeInputTagHandler();
    }
  }

  /**
   * A PropertyInputTagHandler is responsible for writing html for a specific type
   * of configuration item.
   */
  public abstract static class InputTagHandler
  {
    /**
     * Write the html representation of the configuration item.
     */
    public abstract void handleMDSProperty(ConfigItem prop, JspWriter out, String onChangeFunction) throws IOException;
  }

  /**
   * An InputTagHandler for unknown property types. It writes nothing, so an unsupported property
   * type leaves no field in the form.
   */
  public static class UnknownPropertyTypeInputTagHandler extends InputTagHandler
  {
    @Override
    public void handleMDSProperty(ConfigItem prop, JspWriter out, String onChangeFunction) throws IOException
    {
    }
  }

  public static class BooleanInputTagHandler extends InputTagHandler
  {
    @Override
    public void handleMDSProperty(ConfigItem prop, JspWriter out, String onChangeFunction) throws IOException
    {
      BooleanOption opt = (BooleanOption)prop;

      // The checkbox posts value 1 only when checked, since browsers send nothing for an unchecked
      // box.
      out.print("<input type=\"checkbox\" name=\"" +
                StringInputTagHandler.escape(opt.getName()) +
                "\" value=\"1\"");

      // Checked only when a value exists and it is true, so an unset option renders unchecked.
      if(opt.hasValue() && opt.isTrue())
        out.print(" checked ");

      if(onChangeFunction != null)
        out.print(" onClick=\"" + onChangeFunction + "\" ");

      out.print("/>");
    }
  }

  public static class EnumeratedInputTagHandler extends InputTagHandler
  {
    @Override
    public void handleMDSProperty(ConfigItem prop, JspWriter out, String onChangeFunction) throws IOException
    {
      MultiValueProperty opt = (MultiValueProperty)prop;

      out.print("<select size=\"1\" name=\"" + StringInputTagHandler.escape(opt.getName()) + "\"");

      if(opt.isMultiValued())
        out.print(" multiple ");
    
      if(onChangeFunction != null)
        out.print(" onchange=\"" + onChangeFunction + "\" ");
    
      out.print(">");

      // Every allowed value becomes an option, labelled from the label map. It is preselected when
      // the property currently holds it, so a multi-valued property can show several selected
      // options.
      String vals[] = opt.getAllowedValues();
      Map<String, String> labelMap = opt.getLabelMap();
      for(int i = 0; i < vals.length; ++i)
      {
        out.print("<option value=\"" +
                  StringInputTagHandler.escape(vals[i]) + "\"");
        if(opt.containsValue(vals[i]))
          out.print(" selected ");
        out.print(">");

        out.print(StringInputTagHandler.escape(labelMap.get(vals[i])));
        out.print("</option>");
      }
      out.print("</select>");
    }
  }

  /**
   * Sizes the text input from the range of the property.
   */
  public static class IntegerInputTagHandler extends InputTagHandler
  {
    @Override
    public void handleMDSProperty(ConfigItem prop, JspWriter out, String onChangeFunction) throws IOException
    {
      RangedConfigItem opt = (RangedConfigItem)prop;

      ValueHistory valueHistory = prop.getValueHistory();
      // An error in the value history shows the rejected input, or empty, in place of the stored
      // value, so the user sees what failed.
      String value = opt.getValue();
      if(value == null) value = "";
      if(valueHistory.isError())
        value = (valueHistory.getErrorValue() != null) ? valueHistory.getErrorValue() : "";

      int defaultLength;

      // an unbounded range may hold any int, including the negative sign
      if(opt.isUnbounded())
      {
        // Integer.MIN_VALUE prints as -2147483648, eleven characters, the longest text any int can
        // take.
        defaultLength = String.valueOf(new Integer(Integer.MIN_VALUE)).length();
      }
      else // use the longer of the two boundaries
      {
        // For example, a range of -50 to 1000 gives lengths 3 and 4, so size and maxlength are
        // both 4; the minus sign counts toward the length.
        int lowerBoundLength =  String.valueOf(new Integer(opt.getMinimumValue())).length();
        int upperBoundLength =  String.valueOf(new Integer(opt.getMaximumValue())).length();

        if(lowerBoundLength > upperBoundLength)
          defaultLength = lowerBoundLength;
        else
          defaultLength = upperBoundLength;
      }

      out.print("<input type=\"text\" name=\"" +
                StringInputTagHandler.escape(opt.getName()) +
                "\" + size=\"" + defaultLength + "\" + maxlength=\"" + defaultLength + "\"");

      if(onChangeFunction != null)
        out.print(" onchange=\"" + onChangeFunction + "\" ");

      out.print(" + value=\"" + StringInputTagHandler.escape(value) + "\"/>");
    }
  }

  public static class StringInputTagHandler extends InputTagHandler
  {
    /**
     * Max lengths up to this value get a single-line input. Longer limits, and -1 for no limit,
     * get a textarea.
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

      if(opt.getMaxLength() <= MAX_SINGLE_LINE_LENGTH &&
         opt.getMaxLength() != -1)
      {
        int maxAllowed = opt.getMaxLength();
        // The visible width is 40% of the limit, truncated: a limit of 100 gives size 40 with
        // maxlength 100, and a limit of 2 gives size 0.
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
        // The textarea has a fixed 20 by 4 size and no length limit in the markup.
        out.print("<textarea cols=\"20\" rows=\"4\" wrap=\"SOFT\" name=\"" +
                  escape(opt.getName()) + "\"");

        if(onChangeFunction != null)
          out.print(" onchange=\"" + onChangeFunction + "\" ");

        out.print(">");

        String val = value;
        if(val == null) val = "";
        out.print(escape(val));

        out.print("</textarea>");
      }
    }

    /** Escapes the HTML special characters of a string; null stays null. */
    public static String escape(String inputString)
    {
      // Only &, <, > and the double quote are replaced, so a<"b" becomes a&lt;&quot;b&quot;; other
      // characters pass through unchanged.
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
}
