package net.rim.web.server.servlets.tags.admin;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.admin.MDSPropertyFactory;
import net.rim.shared.service.admin.ValueHistory;
import net.rim.shared.service.admin.ConfigItem;

/**
 * Renders one configuration item as a two-cell table row. It must be the direct child of a
 * propertyinputgroup tag, inside a propertyinputform tag.
 */
public class PropertyInputTag extends TagSupport
{
  private String propertyName = null;
  private String propertyTitle = null;
  private boolean isEditable = true;
  private boolean isPassword = false;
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

    // Only the immediate parent is checked. Another tag type there fails the cast rather than
    // raising JspException.
    PropertyInputGroupTag g = (PropertyInputGroupTag)this.getParent();
    PropertyInputFormTag f = (PropertyInputFormTag)this.findAncestorWithClass(this, PropertyInputFormTag.class);

    if(g == null) throw new JspException(); // These properties must be nested in propertyinputgroup tags.
    MDSConfiguration mdsConfig = f.getMDSConfiguration();
    // Without a configuration, from the attribute or from the session, no row can be rendered.
    if(mdsConfig == null) throw new JspException();

    // Get the property named by this tag.
    ConfigItem prop = mdsConfig.getMDSProperty(propertyName);
    // An unknown name is created by the factory and registered in the configuration, so the next
    // lookup finds it.
    if(prop == null)
    {
      prop = MDSPropertyFactory.getMDSProperty(propertyName);
      mdsConfig.addMDSProperty(prop);
    }
    prop.setDisplayName(this.propertyTitle);

    // Determine if the property has any values
    ValueHistory valHis = prop.getValueHistory();
    // Items with no value history render nothing and are never added to the form's list.
    if(valHis == null) return SKIP_BODY;
    
    // Add property to the current active property input group.
    if(this.isEditable)
    {
      g.addProperty(prop);
    }

    // Get InputTagHandler
    PropertyInputTag$InputTagHandler handler = PropertyInputTag$InputTagHandlerFactory.getInputTagHandler(prop);

    try
    {
      // Output HTML
      out.write("<tr class=\"" + g.getRowColor() + "\"><td class=\"rowHeading\">");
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
        // Read-only rows show the stored value, escaped, with null shown as empty.
        String value = prop.getValue();
        if(value == null) value = "";
        out.write(PropertyInputTag$StringInputTagHandler.escape(value));
      }

      out.write("</td></tr>");
    }
    catch (java.io.IOException ex)
    {
      // Output errors are ignored
    }

    return SKIP_BODY;
  }


  /**
   * Only the name and title are cleared. The other attributes keep their values on a reused
   * instance.
   */
  public int doEndTag()
  {
    this.propertyName = null;
    this.propertyTitle = null;
    return SKIP_BODY;
  }
}
