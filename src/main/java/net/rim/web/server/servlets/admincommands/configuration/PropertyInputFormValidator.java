package net.rim.web.server.servlets.admincommands.configuration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.rim.application.logging.ApplicationLogger;
import net.rim.shared.command.CommandData;
import net.rim.shared.service.admin.BooleanOption;
import net.rim.shared.service.admin.ConfigItem;
import net.rim.shared.service.admin.MDSConfigurationException;
import net.rim.shared.service.admin.ValueHistory;

/**
 * This class is responsible for transforming the request containing
 * the input of the form into the separate properties as represented
 * in the MDSConfiguration object model.
 */
public class PropertyInputFormValidator
{
    /** The List of Errors Key. */
    public static final String SUBMISSION_ERRORS_KEY = "submission-errors";
    /**
     * Validates the input form based on a parameter map and stores the results
     * in the CommandData return object.
     *
     * @param data the command return object that needs to track whether error has
     * occurred.
     * @param configItems the list of properties being edited.
     * @param request the request holding the input from the form.
     */
    public static void validateInputForm( CommandData data, List configItems, HttpServletRequest request )
    {
        // Becomes true as soon as any single item reports changes.
        boolean changesWereSet = false;
        List errors = null;
        //split out the attributes that we will act on
        //and populate them
        for( Iterator it = configItems.iterator(); it.hasNext(); )
        {
            ConfigItem currentConfig = (ConfigItem)it.next();
            ValueHistory vh = currentConfig.getValueHistory();
            if( currentConfig == null )
            {
                continue;
            }
            // Each submitted value is applied in order, and every value setValue rejects adds its
            // own error message.
            if( request.getParameterMap().containsKey( currentConfig.getName() ) )
            {
                if( errors == null )
                {
                    errors = new ArrayList();
                }
                // next need to iterate over all the string values associated with this attribute
                String[] mdsValues = request.getParameterValues( currentConfig.getName() );
                for( int i = 0; i < mdsValues.length; i++ )
                {
                    try
                    {
                        //handle empty typed values
                        if( mdsValues[i].trim().equals( "" ) )
                        {
                            // Whitespace-only input, such as "  ", clears the value instead of
                            // storing blanks.
                            currentConfig.setValue( null );
                        }
                        else
                        {
                            currentConfig.setValue( mdsValues[i].trim() );
                        }
                        // Changes are checked after every setValue, so one changed item anywhere
                        // marks the whole form as changed.
                        if( vh.hasChanges() )
                        {
                            changesWereSet = true;
                        }
                    }
                    catch( MDSConfigurationException mdsce )
                    {
                        errors.add(
                            "\"" + vh.getErrorValue() + "\" " +
                            ApplicationLogger.getResource( "IS_NOT_VALID_VALUE_FOR" ) + " \"" + currentConfig.getDisplayName() + "\". \n" +
                            currentConfig.getPatternString() );
                    }
                }
            }
            else
            {
                try
                {
                    // Items of other types that are absent from the request are left untouched.
                    if( currentConfig instanceof BooleanOption )
                    {
                        //the option was not submitted, set it to "0"
                        currentConfig.setValue( "0" );
                    }
                    else if( currentConfig.isReadOnly() )
                    {
                        //nothing was submitted for this item, clear its value
                        currentConfig.setValue( null );
                    }

                    //remember that at least one value changed
                    if( vh.hasChanges() )
                    {
                        changesWereSet = true;
                    }
                }
                catch( MDSConfigurationException mdsce )
                {
                    if( errors == null )
                    {
                        errors = new ArrayList();
                    }
                    errors.add( "\"" + vh.getErrorValue() + "\" " +
                        ApplicationLogger.getResource( "IS_NOT_VALID_VALUE_FOR" ) + " \"" + currentConfig.getDisplayName() + "\". \n" +
                        currentConfig.getPatternString() );
                }
            }
        }

        // An unchanged submission is reported as an error, so callers that test hasValues send the
        // user back.
        if( !changesWereSet && ( errors == null || errors.size() == 0 ) )
        {
            if( errors == null )
            {
                errors = new ArrayList();
            }
            errors.add( ApplicationLogger.getResource( "NO_VALUES_CHANGED" ) );
        }

        // data is left untouched when there are no errors, even if an empty list was created
        // above.
        if( errors != null && errors.size() != 0 )
        {
            data.putValue( SUBMISSION_ERRORS_KEY, errors );
        }
    }
}
