/*
 * Applies request parameters to the properties of an input form and collects one message for each
 * value a property rejects. A property whose parameter is absent is treated as cleared: a boolean
 * is set to "0" and a clearable property to null. When nothing changed and nothing failed, a
 * single no-change message is reported, so a submission that changes nothing still puts data on
 * the result.
 */
package net.rim.web.server.servlets.admincommands.configuration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.admin.BooleanProperty;
import net.rim.ippp.admin.InvalidValueException;
import net.rim.ippp.admin.MDSProperty;
import net.rim.ippp.admin.ValueTracker;

/**
 * Validates the request parameters against the properties of an input form.
 */
public class PropertyInputFormValidator
{

  public final static String SUBMISSION_ERRORS_ATTRIBUTE = "submission-errors";

  public static void validateInputForm( CommandResult result, List inputForm, HttpServletRequest request )
  {
    Iterator i = inputForm.iterator( );

    // Add errors for each field to this error list.
    List errorList = new ArrayList( );

    boolean changed = false;
    while ( i.hasNext( ) )
    {
      MDSProperty property = (MDSProperty) i.next( );
      ValueTracker tracker = property.getTracker( );

      if ( property == null )
      {
        continue;
      }

      if ( request.getParameterMap( ).containsKey( property.getParameterName( ) ) )
      {
        // Each value of a repeated parameter is passed to setValue in turn, and each rejected
        // value adds its own message.
        String[] pValues = request.getParameterValues( property.getParameterName( ) );
        for ( int j = 0; j < pValues.length; j++ )
        {
          try
          {
            // Blank or whitespace-only input is stored as null, and other input is trimmed first,
            // so "  8080 " is set as "8080".
            if ( pValues[j].trim( ).equals( "" ) )
            {
              property.setValue( null );
            }
            else
            {
              property.setValue( pValues[j].trim( ) );
            }
            if ( tracker.isModified( ) )
            {
              changed = true;
            }
          }
          catch ( InvalidValueException e1 )
          {
            // The message quotes the tracker's pending value and the property name, then adds the
            // property's own error detail on a new line.
            errorList.add( "\"" + tracker.getPendingValue( ) + "\" "
              + ApplicationLogger.getResource( "IS_NOT_VALID_VALUE_FOR" ) + " \""
              + property.getName( ) + "\". \n" + property.getErrorDetail( ) );
          }
        } //for (j=0; j<pValues.length,j++)
      } //if (request.getParameterMap.containsKey(property.getParameterName( )))
      else
      { //Check if property is cleared when value is null if it is a Boolean, the value should be false.
        try
        {
          // A property that is neither boolean nor clearable keeps its value, but its tracker is
          // still checked for an earlier change.
          if ( property instanceof BooleanProperty )
          {
            property.setValue( "0" );
          }
          else if ( property.isClearable( ) )
          {
            property.setValue( null );
          }
          if ( tracker.isModified( ) )
          {
            changed = true;
          }
        }
        catch ( InvalidValueException e1 )
        {
          errorList.add( "\"" + tracker.getPendingValue( ) + "\" "
            + ApplicationLogger.getResource( "IS_NOT_VALID_VALUE_FOR" ) + " \""
            + property.getName( ) + "\". \n" + property.getErrorDetail( ) );
        }
      }
    }

    // changed becomes true only when a tracker reports a modification, so with no change and no
    // errors this message is the only entry.
    if ( !changed && errorList.size( ) == 0 )
    {
      errorList.add( ApplicationLogger.getResource( "NO_VALUES_CHANGED" ) );
    }

    // An empty list leaves the result untouched.
    if ( errorList.size( ) != 0 )
    {
      result.setData( SUBMISSION_ERRORS_ATTRIBUTE, errorList );
    }
  }
}
