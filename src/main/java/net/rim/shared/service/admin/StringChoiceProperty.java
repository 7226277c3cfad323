/*
 * Adds nothing of its own to MultiValueProperty: the allowed values, their labels and whether
 * several can be chosen are all passed on unchanged.
 */
package net.rim.shared.service.admin;

/**
 * A configuration item whose value is one of a fixed list of strings, each shown with its label.
 */
public class StringChoiceProperty extends MultiValueProperty
{
    StringChoiceProperty( String name, String[] allowedValues, String[] labels, boolean multivalued )
    {
        super( name, allowedValues, labels, multivalued );
    }
}
