/*
 * Describes a form field by type, var, label, desc and required strings, with List-valued values
 * and options.
 */
package net.rim.protocol.jabber;

import java.util.List;

public interface DatafieldType {


    String getType();

    void setType( String value );

    /**
     * Values form a List with no setter, so one field can hold several values, unlike its
     * single-string label.
     */
    List getValue();

    /**
     * Required is a String rather than a boolean, so callers must interpret its text themselves.
     */
    String getRequired();

    void setRequired( String value );

    List getOption();

    String getVar();

    void setVar( String value );

    String getLabel();

    void setLabel( String value );

    String getDesc();

    void setDesc( String value );
}
