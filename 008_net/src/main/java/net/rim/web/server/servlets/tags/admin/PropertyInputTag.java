/*
 * Renders one row of an admin form for a single configuration property, as a JSP tag nested in a
 * PropertyInputGroupTag inside a PropertyInputFormTag. doStartTag looks up the named property in
 * the form's MDSConfiguration, or creates and registers it there, then sets its display name and,
 * when editable, adds it to the group. InputTagHandlerFactory picks a nested handler by the
 * property's runtime type, and that handler writes the input control into the row's second cell.
 * Read-only properties get their escaped value as plain text instead. The container must call the
 * setters before doStartTag, and doEndTag clears the name and title afterwards.
 */
package net.rim.web.server.servlets.tags.admin;

import java.io.IOException;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import net.rim.shared.service.admin.BooleanProperty;
import net.rim.shared.service.admin.EnumeratedProperty;
import net.rim.shared.service.admin.IntegerProperty;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.admin.MDSProperty;
import net.rim.shared.service.admin.MDSPropertyFactory;
import net.rim.shared.service.admin.PropertyValueWatcher;
import net.rim.shared.service.admin.StringProperty;

public class PropertyInputTag extends TagSupport
{
    
    /**
     * Name used to look up the property in the MDSConfiguration; if the configuration has no
     * property of that name, the same name is passed to MDSPropertyFactory.
     */
    private String property_ = null;
    private String title_ = null;
    /**
     * Defaults to true, so a tag without the attribute renders an input control and hands the
     * property to the group.
     */
    private boolean editable_ = true;
    /**
     * Only takes effect when the factory returns a StringInputTagHandler; doStartTag copies it
     * onto that handler before rendering.
     */
    private boolean isPassword_ = false;
    /**
     * Written verbatim into the onchange attribute, or onClick for checkboxes, without escaping.
     */
    private String onChangeFunction_ = null;

    
    public PropertyInputTag()
    {
    }
    
    public void setPropertyTitle( String title )
    {
        title_ = title;
    }
    
    public String getPropertyTitle()
    {
        return title_;
    }
    
    public void setIsEditable( boolean editable )
    {
        editable_ = editable;
    }
    
    public boolean isEditable()
    {
        return editable_;
    }
    
    public void setPropertyName( String name )
    {
        property_ = name;
    }
    
    public String getPropertyName()
    {
        return property_;
    }
    
    public void setIsPassword( boolean isPassword )
    {
        isPassword_ = isPassword;
    }
    
    public void setOnChangeFunction( String functionName )
    {
        onChangeFunction_ = functionName;
    }
    
    public String getOnChangeFunction( String functionName )
    {
        return onChangeFunction_;
    }
    
    public int doStartTag() throws JspException
    {
        JspWriter out = pageContext.getOut();
        
        // Find the PropertyInputGroupTag that tracks the properties set for this form
        // and
        // get handle on the PropertyInputFormTag that depends on this tag
        PropertyInputGroupTag propertyInputGroupTag = (PropertyInputGroupTag) getParent();
        // The direct parent must be the group tag or the cast throws ClassCastException; the form
        // tag may be any ancestor and supplies the configuration.
        PropertyInputFormTag propertyInputFormTag = (PropertyInputFormTag) findAncestorWithClass( this, PropertyInputFormTag.class );
        
        // A missing parent aborts the tag with a bare JspException before any output is written.
        if ( propertyInputGroupTag == null )
        {
            throw new JspException();
        }
        
        MDSConfiguration config = propertyInputFormTag.getMDSConfiguration();
        
        if ( config == null )
        {
            throw new JspException();
        }
        
        MDSProperty property = config.getMDSProperty( property_ );
        if ( property == null )
        {
            // The MDSConfiguration does not contain this property, create a new one,
            // and stick it in the MDSConfiguration
            property = MDSPropertyFactory.getMDSProperty( property_ );
            config.addMDSProperty( property );
        }
        
        // The title attribute replaces any earlier display name, and the label cell below prints
        // this value.
        property.setDisplayName( title_ );
        
        PropertyValueWatcher valueWatcher = property.getPropertyValueWatcher();
        
        // If we can't get a PropertyValueWatcher for this property, then we
        // don't know how to treat this property, ignore it
        if ( valueWatcher == null )
        {
            // don't add to property group
            return SKIP_BODY;
        }
        
        // Read-only rows are still rendered, but the group never receives their property.
        if ( editable_ )
        {
            // add to property group within this form
            propertyInputGroupTag.addProperty( property );
        }
        
        // The handler is chosen by the property's runtime class; an unrecognised type yields a
        // handler that writes nothing, which leaves the input cell empty.
        InputTagHandler handler = InputTagHandlerFactory.getInputTagHandler( property );
        // A new handler is created for every tag, so setting its password flag here affects only
        // this row.
        if ( handler instanceof StringInputTagHandler )
        {
            ( (StringInputTagHandler) handler ).password_ = isPassword_;
        }
        // The row's CSS class is taken from the group tag; an IOException anywhere below stops the
        // row where it is, and the tag still returns normally.
        try
        {
            // Write out the form row, including the label and input field
            out.write( "<tr class=\"" + propertyInputGroupTag.getRowColor() + "\">"
                    + "<td class=\"rowHeading\">" );
            // The label is shown in red while the watcher reports a rejected value, marking the
            // row that holds the bad input.
            if ( valueWatcher.isAttemptToSetInvalidValue() )
            {
                out.write( "<font color=\"red\">" );
            }
            out.write( property.getDisplayName() + ":" );
            if ( valueWatcher.isAttemptToSetInvalidValue() )
            {
                out.write( "</font>" );
            }
            
            out.write( "</td><td align=\"left\">" );
            
            // Editable rows delegate the control to the handler; otherwise the stored value is
            // printed as escaped text, with null shown as empty.
            if ( editable_ )
            {
                handler.handleMDSProperty( property, out, onChangeFunction_ );
            }
            else
            {
                String value = property.getValue();
                if ( value == null )
                {
                    value = "";
                }
                out.write( StringInputTagHandler.escape( value ) );
            }
            out.write( "</td></tr>" );
        }
        catch ( IOException e )
        {
            // Trouble writing out the form row, just ignore
        }
        
        // The tag's body is never evaluated, whether or not a row was written.
        return SKIP_BODY;
    }
    
    public int doEndTag() throws JspException
    {
        // Name and title are reset so that a reused tag instance does not carry them over; the
        // editable, password and onchange settings are kept.
        property_ = null;
        title_ = null;
        
        return 0;
    }
    
    /**
     * Maps property subclasses to handlers with instanceof tests in a fixed order; the first match
     * wins, and anything else gets UnknownPropertyTypeInputTagHandler, so the result is never
     * null.
     */
    public static class InputTagHandlerFactory
    {
        
        public static InputTagHandler getInputTagHandler( MDSProperty property )
        {
            
            if ( property instanceof StringProperty )
            {
                return new StringInputTagHandler();
            }
            
            if ( property instanceof IntegerProperty )
            {
                return new IntegerInputTagHandler();
            }
            
            if ( property instanceof BooleanProperty )
            {
                return new BooleanInputTagHandler();
            }
            
            if ( property instanceof EnumeratedProperty )
            {
                return new EnumeratedInputTagHandler();
            }
            
            // if we get here, return the unknown property handler
            return new UnknownPropertyTypeInputTagHandler();
        }
        
    }
    
    /**
     * Each implementation writes one form control named after the property to out, and adds
     * onChangeFunction only when it is not null.
     */
    public abstract static class InputTagHandler
    {
        
        public abstract void handleMDSProperty( MDSProperty property, JspWriter out, String onChangeFunction )
                throws IOException;
    }
    
    /**
     * Writes nothing, so an unsupported property type renders as an empty cell instead of failing.
     */
    public static class UnknownPropertyTypeInputTagHandler extends InputTagHandler
    {
        
        public UnknownPropertyTypeInputTagHandler()
        {
        }
        
        public void handleMDSProperty( MDSProperty property, JspWriter out, String onChangeFunction )
                throws IOException
        {
        }
    }
    
    public static class StringInputTagHandler extends InputTagHandler
    {
        /**
         * A maximum length of this value or less gets a single-line input; a larger one, or -1,
         * gets a textarea.
         */
        private static final int TEXT_AREA_LENGTH_CUTOFF = 200;
        /**
         * Set directly by PropertyInputTag.doStartTag after construction; when true, the
         * single-line field has type password, and the textarea branch ignores it.
         */
        private boolean password_ = false;
        
        public StringInputTagHandler()
        {
        }
        
        public void handleMDSProperty( MDSProperty property, JspWriter out, String onChangeFunction )
                throws IOException
        {
            StringProperty stringProperty = (StringProperty) property;
            PropertyValueWatcher valueWatcher = stringProperty.getPropertyValueWatcher();
            
            // Get the value from the property, and if it is null, make that an empty string
            String value = stringProperty.getValue();
            if ( value == null )
            {
                value = "";
            }
            
            // If an invalid value was recently tried to be set for this property, then we
            // write out the last
            // invalid value back in.
            if ( valueWatcher.isAttemptToSetInvalidValue() )
            {
                // A rejected value replaces the stored one so the user sees what they typed and
                // can correct it; a null rejected value shows as empty.
                value = valueWatcher.getLastInvalidValue() != null ? valueWatcher.getLastInvalidValue() : "";
            }
            
            // If we have a string that must be at most 200 characters long, then
            // present this to the user with a simple one line form
            if ( stringProperty.getMaximumLength() <= TEXT_AREA_LENGTH_CUTOFF
                    && stringProperty.getMaximumLength() != -1 )
            {
                
                // This is a simple text field, sized to 40% of the maximum length
                int maxLength = stringProperty.getMaximumLength();
                // For example, a maximum of 100 gives a field 40 characters wide with maxlength
                // 100; the cast truncates, so a maximum of 2 gives size 0.
                int size = (int) ( .4 * stringProperty.getMaximumLength() );
                
                if ( value == null )
                {
                    value = "";
                }
                
                out.print( "<input type=\"" + ( password_ ? "password" : "text" ) + "\" name=\"" + escape( stringProperty.getName() ) );
                out.print( "\" + size=\"" + size );
                out.print( "\" + maxlength=\"" + maxLength + "\"" );
                if ( onChangeFunction != null )
                {
                    out.print( " onchange=\"" + onChangeFunction + "\"" );
                }
                out.print( " + value=\"" + escape( value ) + "\"/>" );
            }
            else
            {
                // This is a larger string, using multiple lines to enter
                out.print( "<textarea cols=\"20\" rows=\"4\" wrap=\"SOFT\" name=\""
                        + escape( stringProperty.getName() ) + "\"" );
                if ( onChangeFunction != null )
                {
                    out.print( " onchange=\"" + onChangeFunction + "\" " );
                }
                out.print( ">" );
                // The textarea re-reads the stored value from the property, so the rejected value
                // chosen above is not shown in this branch.
                String string = stringProperty.getValue();
                if ( string == null )
                {
                    string = "";
                }
                out.print( escape( string ) );
                out.print( "</textarea>" );
            }
            
        }
        
        // Escapes HTML special characters for use in element text and attribute values
        public static String escape( String string )
        {
            // Null input gives null output rather than an empty string.
            if ( string == null )
            {
                return null;
            }
            // Each of the five special characters expands to an entity, so a<"b" becomes
            // a&lt;&quot;b&quot;; the buffer starts at the input length and grows as entities are
            // added.
            StringBuffer escaped = new StringBuffer( string.length() );
            for ( int i = 0; i < string.length(); i++ )
            {
                char c = string.charAt( i );
                switch ( c )
                {
                    case '&': escaped.append( "&amp;" ); break;
                    case '<': escaped.append( "&lt;" ); break;
                    case '>': escaped.append( "&gt;" ); break;
                    case '"': escaped.append( "&quot;" ); break;
                    case '\'': escaped.append( "&#39;" ); break;
                    default: escaped.append( c );
                }
            }
            return escaped.toString();
        }
    }
    
    public static class IntegerInputTagHandler extends InputTagHandler
    {
        
        public IntegerInputTagHandler()
        {
        }
        
        public void handleMDSProperty( MDSProperty property, JspWriter out, String onChangeFunction )
                throws IOException
        {
            // The cast relies on the factory, which picks this handler only for IntegerProperty
            // instances.
            IntegerProperty integerProperty = (IntegerProperty) property;
            
            PropertyValueWatcher valueWatcher = property.getPropertyValueWatcher();
            
            // Get the value from the property, and if it is null, make that an empty
            // string
            String value = integerProperty.getValue();
            if ( value == null )
            {
                value = "";
            }
            
            // If an invalid value was recently tried to be set for this property, then we
            // write out the last
            // invalid value back in.
            if ( valueWatcher.isAttemptToSetInvalidValue() )
            {
                value = valueWatcher.getLastInvalidValue() != null ? valueWatcher.getLastInvalidValue() : "";
            }
            
            // This is a simple text field, sized to fit the longest value in range
            int maxLength;
            // The field width is the character count of the longest allowed value, including a
            // minus sign. With the range ignored it is the length of Integer.MIN_VALUE as text,
            // 11; with a range of -5 to 1000 it is the larger of 2 and 4, so 4.
            if ( integerProperty.isIgnoreRange() )
            {
                maxLength = String.valueOf( new Integer( Integer.MIN_VALUE ) ).length();
            }
            else
            {
                int minLength = String.valueOf( new Integer( integerProperty.getMinimumValue() ) ).length();
                int maxValLength = String.valueOf( new Integer( integerProperty.getMaximumValue() ) ).length();
                maxLength = ( minLength > maxValLength ) ? minLength : maxValLength;
            }
            
            out.print( "<input type=\"text\" name=\""
                    + StringInputTagHandler.escape( integerProperty.getName() ) );
            // Width and maxlength are the same number, so the box holds exactly the widest value
            // in range.
            out.print( "\" + size=\"" + maxLength );
            out.print( "\" + maxlength=\"" + maxLength + "\"" );
            if ( onChangeFunction != null )
            {
                out.print( " onchange=\"" + onChangeFunction + "\" " );
            }
            out.print( " + value=\""
                    + StringInputTagHandler.escape( value ) + "\"/>" );
            
        }
    }
    
    public static class BooleanInputTagHandler extends InputTagHandler
    {
        
        public BooleanInputTagHandler()
        {
        }
        
        public void handleMDSProperty( MDSProperty property, JspWriter out, String onChangeFunction )
                throws IOException
        {
            // A ticked box posts the value 1; browsers send no parameter at all for an unticked
            // checkbox.
            BooleanProperty booleanProperty = (BooleanProperty) property;
            
            // If the property is set and true, display the check box to be checked
            // otherwise display the checkbox to be unchecked
            out.print( "<input type=\"checkbox\" name=\"" + StringInputTagHandler.escape( booleanProperty.getName() ) );
            out.print( "\" value=\"1\"" );
            // An unset property is shown unchecked, whatever valueOf would return.
            if ( booleanProperty.isValueSet() && booleanProperty.valueOf() )
            {
                out.print( " checked " );
            }
            // Checkboxes get the function as onClick rather than onchange.
            if ( onChangeFunction != null )
            {
                out.print( " onClick=\"" + onChangeFunction + "\" " );
            }
            out.print( "/>" );
        }
    }
    
    public static class EnumeratedInputTagHandler extends InputTagHandler
    {
        
        public EnumeratedInputTagHandler()
        {
        }
        
        public void handleMDSProperty( MDSProperty property, JspWriter out, String onChangeFunction )
                throws IOException
        {
            EnumeratedProperty enumeratedProperty = (EnumeratedProperty) property;
            
            // The list is one row high; the multiple attribute is added when the property allows
            // several selections.
            out.print( "<select size=\"1\" name=\""
                    + StringInputTagHandler.escape( enumeratedProperty.getName() ) + "\"" );
            if ( enumeratedProperty.isAllowsMultipleSelection() )
            {
                out.print( " multiple " );
            }
            if ( onChangeFunction != null )
            {
                out.print( " onchange=\"" + onChangeFunction + "\" " );
            }
            out.print( ">" );
            
            // Options follow the order of getValidChoices, and each label is looked up in the
            // label map under the same key used as the option value.
            String[] validChoices = enumeratedProperty.getValidChoices();
            Map mapping = enumeratedProperty.getValidChoiceLabels();
            
            for ( int i = 0; i < validChoices.length; i++ )
            {
                String key = validChoices[i];
                out.print( "<option value=\"" + StringInputTagHandler.escape( key ) + "\"" );
                
                // See if this is currently set a value
                if ( enumeratedProperty.isValueSet( validChoices[i] ) )
                {
                    // This is selected
                    out.print( " selected " );
                }
                out.print( ">" );
                
                // Write out the label
                out.print( StringInputTagHandler.escape( (String) mapping.get( key ) ) );
                out.print( "</option>" );
            }
            
            out.print( "</select>" );
        }
    }
    
}
