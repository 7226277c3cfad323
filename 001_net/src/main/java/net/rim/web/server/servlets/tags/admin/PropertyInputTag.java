package net.rim.web.server.servlets.tags.admin;

import java.io.IOException;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import net.rim.ippp.admin.BaseOption;
import net.rim.ippp.admin.BooleanOption;
import net.rim.ippp.admin.EditTracker;
import net.rim.ippp.admin.IntRangeOption;
import net.rim.ippp.admin.LengthOption;
import net.rim.ippp.admin.MdsProperty;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.admin.MDSPropertyFactory;

/**
 * <p>Renders a table row and input fields for a single property.
 *
 */
public class PropertyInputTag extends TagSupport {
    private String propertyName = null;
    private String propertyTitle = null;
    private boolean editable = true;

    // Set through the isPassword attribute; not used when rendering.
    private boolean password = false;

    // Javascript function to be invoked when the input changes.
    private String onChangeFunction = null;

    public void setPropertyTitle(String value) {
        propertyTitle = value;
    }

    public String getPropertyTitle() {
        return propertyTitle;
    }

    public void setIsEditable(boolean value) {
        editable = value;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setPropertyName(String value) {
        propertyName = value;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setIsPassword(boolean value) {
        password = value;
    }

    public void setOnChangeFunction(String value) {
        onChangeFunction = value;
    }

    public String getOnChangeFunction(String value) {
        return onChangeFunction;
    }

    public int doStartTag() throws JspException {
        JspWriter out = pageContext.getOut();
        // The direct parent must be a PropertyInputGroupTag, or this cast throws
        // ClassCastException. A null parent gives JspException.
        PropertyInputGroupTag parent = (PropertyInputGroupTag)getParent();
        // The form may be any ancestor, but its configuration must be non-null.
        PropertyInputFormTag formParent = (PropertyInputFormTag)findAncestorWithClass(this, PropertyInputFormTag.class);

        if (parent == null) {
            throw new JspException();
        }

        MDSConfiguration config = formParent.getMDSConfiguration();
        if (config == null) {
            throw new JspException();
        }

        // A missing property is created from the factory and added to the configuration, so later
        // lookups return that same instance. The title is overwritten on every render.
        MdsProperty property = config.getMDSProperty(propertyName);
        if (property == null) {
            property = MDSPropertyFactory.getMDSProperty(propertyName);
            config.addMDSProperty(property);
        }

        property.setTitle(propertyTitle);

        EditTracker tracker = property.getEditTracker();

        if (tracker == null) {

            // Only render an input if we are editing it.
            return SKIP_BODY;
        }

        // Only editable properties go into the form's session list. Read-only rows are still
        // rendered below.
        if (editable) {
            parent.addProperty(property); // Only track the properties we care about.
        }

        InputTagHandler handlerTag = InputTagHandlerFactory.getInputTagHandler(property);

        try {
            // getRowColor runs only for rendered rows, so properties skipped for lack of a tracker
            // do not shift the row alternation.
            out.write("<tr class=\"" + parent.getRowColor() + "\"><td class=\"rowHeading\">");

            // Titles of modified properties are shown in red.
            if (tracker.isModified()) {
                out.write("<font color=\"red\">");
            }
            out.write(property.getTitle() + ":");
            if (tracker.isModified()) {
                out.write("</font>");
            }

            out.write("</td><td align=\"left\">");

            if (editable) {
                handlerTag.handleMDSProperty(property, out, onChangeFunction);
            } else {

                // Just write out the value when we don't allow edit.
                String value = property.getValue();
                if (value == null) {
                    value = "";
                }
                // Read-only rows show the stored value, not the tracker's pending value.
                out.write(StringInputTagHandler.escape(value));
            }

            out.write("</td></tr>");
        } catch(IOException ex) {

            // Ignore it, there's nothing we could do about it anyway.
        }

        return SKIP_BODY;
    }

    public int doEndTag() throws JspException {

        // Clear the values of the propertyName and propertyTitle.
        propertyName = null;
        // Only the name and title are cleared. The editable, password and onChange settings keep
        // their last values if the container reuses this handler.
        propertyTitle = null;

        return SKIP_BODY;
    }

    /**
     * Provides a JSP tag handler class for rendering a given property.
     *
     */
    public static class InputTagHandlerFactory {
        /**
         * The checks run in this order and the first match wins. A type matching several of these
         * classes gets the earliest handler.
         */
        public static InputTagHandler getInputTagHandler(MdsProperty property) {
            if (property instanceof LengthOption) {
                return new StringInputTagHandler();
            } else if (property instanceof IntRangeOption) {
                return new IntegerInputTagHandler();
            } else if (property instanceof BooleanOption) {
                return new BooleanInputTagHandler();
            } else if (property instanceof BaseOption) {
                return new EnumeratedInputTagHandler();
            }

            // The fallback renders nothing, which leaves the value cell empty.
            return new UnknownPropertyTypeInputTagHandler();
        }
    }

    /**
     * Renders a JSP input tag for a given property.
     *
     */
    public static abstract class InputTagHandler {
        public abstract void handleMDSProperty(MdsProperty property, JspWriter out, String onChange) throws IOException;
    }

    //---------------------------------------------------------------------------------------
    // Helper classes
    //---------------------------------------------------------------------------------------

    /**
     * Provides an input tag handler that does nothing.
     *
     */
    public static class UnknownPropertyTypeInputTagHandler extends InputTagHandler {
        @Override
        public void handleMDSProperty(MdsProperty property, JspWriter out, String onChange) throws IOException {
            ;
        }
    }

    /**
     * Renders a property as a text box if data fits inside the length of the property.
     *
     */
    public static class StringInputTagHandler extends InputTagHandler {
        /**
         * Upper bound on maxLength for a single-line box. Longer or unknown lengths get a text
         * area.
         */
        private static final int MAX_TEXT_INPUT_LENGTH = 200;

        /**
         * {@inheritDoc}
         */
        @Override
        public void handleMDSProperty(MdsProperty property, JspWriter out, String onChange) throws IOException {
            LengthOption stringProperty = (LengthOption)property;
            EditTracker tracker = stringProperty.getEditTracker();

            // Render all text properties with a known length less than or equal to the defined
            // maximum as a single line text box, otherwise render as a text area.

            String prop = stringProperty.getValue();
            if (prop == null)
                prop = "";

            // Override the property value if EditTracker gives us a more recent value
            if (tracker.isModified())
                prop = (tracker.getPendingValue() != null) ? tracker.getPendingValue() : "";

            // A maxLength of -1 means no known length, so it always gets a text area.
            if ((stringProperty.getMaxLength() <= MAX_TEXT_INPUT_LENGTH) && (stringProperty.getMaxLength() != -1)) {
                // size is 40% of maxLength, truncated to int. For example, 50 gives 20, 200 gives
                // 80, and 2 gives 0.
                int CHARACTER_TO_WIDTH_RATIO = 40;  // percentage of maxLength

                // Only using stringProperty.getMaxLength() to determine what type of
                // input box to display.
                int size = (int)(stringProperty.getMaxLength() * ((double)(CHARACTER_TO_WIDTH_RATIO / 100d))); // size for here is % of maxlength.
                int maxlength = stringProperty.getMaxLength();

                if (prop == null)
                    prop = "";

                out.print("<input type=\"text\" name=\"" + escape(stringProperty.getName()) + "\" + size=\"" + size
                        + "\" + maxlength=\"" + maxlength + "\"");
                if (onChange != null)
                    out.print(" onchange=\"" + onChange + "\"");
                out.print(" + value=\"" + escape(prop) + "\"/>");
            } else {
                out.print("<textarea cols=\"20\" rows=\"4\" wrap=\"SOFT\" name=\"" + escape(stringProperty.getName())
                        + "\"");
                if (onChange != null) {
                	out.print(" onchange=\"" + onChange + "\" ");
                }
                out.print(">");
                // The text area shows the value held in prop, which is the pending value when
                // the property has been modified, as in the single-line box.
                String value = prop;
                if (value == null) {
                	value = "";
                }
                out.print(escape(value));
                out.print("</textarea>");
            }
        }

        /**
         * Escapes <i>input</i> with HTML attribute-safe encoding.
         *
         * @param input The string to escape
         *
         * @return attribute-safe encoding of <i>input</i>, or <code>null</code> if <i>input</i> is <code>null</code>.
         */
        public static String escape(String input) {
            // A null input gives null, which string concatenation by callers prints as "null".
            if (input == null) {
                return null;
            }

            // The initial capacity is the input length. Each replaced character grows the buffer.
            StringBuffer escaped = new StringBuffer(input.length());
            for (int i = 0; i < input.length(); i++) {
                char ch = input.charAt(i);
                // Replaces the five characters with HTML meaning. For example, a<b&"c" becomes
                // a&lt;b&amp;&quot;c&quot;.
                switch (ch) {
                    case '&':
                        escaped.append("&amp;");
                        break;
                    case '<':
                        escaped.append("&lt;");
                        break;
                    case '>':
                        escaped.append("&gt;");
                        break;
                    case '"':
                        escaped.append("&quot;");
                        break;
                    case '\'':
                        escaped.append("&#39;");
                        break;
                    default:
                        escaped.append(ch);
                }
            }
            return escaped.toString();
        }
    }

    /**
     * Renders an input box for an IntRangeOption.
     *
     */
    public static class IntegerInputTagHandler extends InputTagHandler {
        @Override
        public void handleMDSProperty(MdsProperty property, JspWriter out, String onChange) throws IOException {
            IntRangeOption intRangeProperty = (IntRangeOption)property;
            EditTracker tracker = property.getEditTracker();

            String value = intRangeProperty.getValue();

            if (value == null)
                value = "";

            // Override the property value if EditTracker has something for us
            if (tracker.isModified())
                value = (tracker.getPendingValue() != null) ? tracker.getPendingValue() : "";

            // Integer.MIN_VALUE has one more character (for the '-') than Integer.MAX_VALUE,
            // so the size is taken from the longer of the min and max lengths.
            int size;
            int maxlength;
            if (intRangeProperty.isUnbounded()) {
                // An unbounded range uses the width of Integer.MIN_VALUE, "-2147483648", which is
                // 11 characters.
                size = String.valueOf(new Integer(Integer.MIN_VALUE)).length();
            } else {
                int minLength = String.valueOf(new Integer(intRangeProperty.getMinValue())).length();
                int maxLength = String.valueOf(new Integer(intRangeProperty.getMaxValue())).length();
                // For example, min -5 and max 100 give lengths 2 and 3, so size is 3. maxlength
                // equals size, so the field accepts as many characters as the longer bound prints
                // with.
                size = (minLength > maxLength) ? minLength : maxLength;
            }
            
            maxlength = size;

            out.print("<input type=\"text\" name=\"" + StringInputTagHandler.escape(intRangeProperty.getName())
                    + "\" + size=\"" + size + "\" + maxlength=\"" + maxlength + "\"");

            if (onChange != null)
                out.print(" onchange=\"" + onChange + "\" ");

            out.print(" + value=\"" + StringInputTagHandler.escape(value) + "\"/>");
        }
    }

    /**
     * Renders a checkbox for a BooleanOption.
     *
     */
    public static class BooleanInputTagHandler extends InputTagHandler {
        @Override
        public void handleMDSProperty(MdsProperty property, JspWriter out, String onChange) throws IOException {
            BooleanOption booleanProperty = (BooleanOption)property;

            // Render Check box.
            out.print("<input type=\"checkbox\" name=\"" + StringInputTagHandler.escape(booleanProperty.getName()) + "\" value=\"1\"");

            // The box is checked only when a value exists and is enabled. An unchecked checkbox is
            // not submitted with the form at all.
            if (booleanProperty.hasValue() && booleanProperty.isEnabled()) {
                out.print(" checked ");
            }
            if (onChange != null) {
                // A checkbox uses onClick rather than onchange.
                out.print(" onClick=\"" + onChange + "\" ");
            }
            out.print("/>");
        }
    }

    /**
     * Renders a select box for a BaseOption.
     *
     */
    public static class EnumeratedInputTagHandler extends InputTagHandler {
        @Override
        public void handleMDSProperty(MdsProperty property, JspWriter out, String onChange) throws IOException {
            BaseOption specProperty = (BaseOption)property;

            // Render Select box.
            out.print("<select size=\"1\" name=\"" + StringInputTagHandler.escape(specProperty.getName()) + "\"");

            // if multiple select...
            if (specProperty.isMultipleSelect())
                out.print(" multiple ");

            if (onChange != null) {
            	out.print(" onchange=\"" + onChange + "\" ");
            }

            out.print(">");

            // Create option entries.
            String[] values = specProperty.getValues();
            // Translations are keyed by the raw option value. The raw value is submitted and the
            // translation is displayed.
            Map translations = specProperty.getTranslations();

            // getValues must not return null, or this loop throws.
            for (int i = 0; i < values.length; i++) {
                String value = values[i];
                out.print("<option value=\"" + StringInputTagHandler.escape(value) + "\"");

                // Selection is asked per value, so with multiple select several options can be
                // marked selected.
                if (specProperty.isSelected(values[i])) {
                    out.print(" selected ");
                }

                out.print(">");
                // A value without a translation shows the text "null" as its label.
                out.print(StringInputTagHandler.escape((String)translations.get(value)) + "</option>");
            }

            out.print("</select>");
        }
    }
}
