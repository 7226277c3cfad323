package net.rim.shared.service.admin;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Property class derives from {@link MDSProperty} for enumeration type values
 * This class can be used by all the MDS Applications.
 */
public class EnumeratedProperty extends MDSProperty
{ 
    private String [] validChoices_ = null;
    private HashMap validChoiceLabels = null;
    private boolean allowMultipleSelection_ = false;
    
    // List of all the values that the user selected for this property.
    private ArrayList selectedValues_ = new ArrayList();
    
    private boolean hasOneSelection_ = false;
        
    public EnumeratedProperty( String name, String[] validChoices, boolean allowMultipleSelection )
    {
        this( name, validChoices, validChoices, allowMultipleSelection );
    }
    
    public EnumeratedProperty( String name, String[] validChoices, String[] validChoiceLabels, boolean allowMultipleSelection )
    {
        this(name, validChoices, validChoiceLabels, allowMultipleSelection, false);
    }
    
    public EnumeratedProperty( String name, String[] validChoices, String[] validChoiceLabels, boolean allowMultipleSelection, boolean involvesEncryptedData )
    {
    	super(name, involvesEncryptedData);
        validChoices_ = validChoices;
        allowMultipleSelection_ = allowMultipleSelection;
        this.validChoiceLabels = new HashMap();
        // Labels pair with choices by index, so there must be no more labels than choices; the
        // shorter constructors use the choices as their own labels.
        for ( int i = 0; i < validChoiceLabels.length; i++ )
        {
            this.validChoiceLabels.put( validChoices_[i], validChoiceLabels[i] );
        }        
    }

    /**
     * Returns list of all the selected values of this property.
     * @return String[] list of all the selected values
     */
    public String [] getValues()
    {
        // Returns a copy, so callers cannot alter the selection.
        String[] values = new String[selectedValues_.size()];
        for ( int i = 0; i < selectedValues_.size(); i++ )
        {
            values[i] = (String) selectedValues_.get(i);        
        }
        return values;
    }
    
    public String [] getValidChoices()
    {
        // Returns the internal array, not a copy.
        return validChoices_;
    }
    
    public HashMap getValidChoiceLabels()
    {
        return validChoiceLabels;
    }

    /**
     * Returns first selected value of this property.  If only one
     * value can be selected, this value is the only valid vluae.  To get all
     * selected values, use {@link #getValues()}.
     * If multiple selection is used and more than one value has been selected,
     * it's not guaranteed that this method will always return the same selection.
     * @return String containing first selected value
     */
    public String getValue()
    {
        if (selectedValues_.size() > 0)
            return (String) selectedValues_.get(0);
        else
            return null;
    }
    
    public String getValueLabel()
    {
        if ( selectedValues_.size() > 0 )
        {
            String selectedValue = (String) selectedValues_.get( 0 );
            // Null when the selected value has no label.
            return (String) validChoiceLabels.get( selectedValue );
        }
        else
            return null;
    }

    /**
     * Returns true if at least one value of this property is selected.
     *
     * @return boolean true if a value is selected,
     *         false otherwise.
     */
    public boolean isValueSet()
    {
        return (selectedValues_.size() > 0);
    }
    
    public boolean isValueSet(String value)
    {
        return selectedValues_.contains(value);
    }
    
    public boolean isAllowsMultipleSelection()
    {
        return allowMultipleSelection_;
    }
    
    public void setValue( String value ) throws InvalidPropertyValueException
    {
        super.setValue( value );
        // The selection grows only while the base class reports a value set; otherwise the whole
        // selection is cleared.
        if ( super.isValueSet() )
        {
            // No duplicate check, so in multiple-selection mode the same value can appear more
            // than once.
            selectedValues_.add(value);
            hasOneSelection_ = true;
        }
        else
        {
            selectedValues_.clear();
            hasOneSelection_ = false;            
        }
    }
    
    protected String validateValue( String newValue ) throws InvalidPropertyValueException
    {
        // If multiple selection is not allowed, first empty selection values and re-add
        // this new value to the selection list.
        if ( !allowMultipleSelection_)
        {
            // This clearing happens before the value is checked, so in single-selection mode a
            // rejected value also drops the earlier selection.
            selectedValues_.clear();
        }
        
        // Exact, case-sensitive match against the valid choices.
        for ( int i = 0; i < validChoices_.length; i++ )
        {
            if ( validChoices_[i].equals( newValue ))
            {
                return newValue;
            }
        } 
          
        throw new InvalidPropertyValueException( name_, newValue );
    }
}
