package net.rim.protocol.im.service.sametime.listeners;

import com.lotus.sametime.userinfo.UserInfoEvent;
import com.lotus.sametime.userinfo.UserInfoField;
import com.lotus.sametime.userinfo.UserInfoListener;
import com.lotus.sametime.userinfo.UserInfoStringField;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.rim.device.im.packet.ValueIndex;
import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.sametime.SametimeImSession;
import net.rim.shared.service.log.LogService;

/**
 * This listener is notified when we query the Address Book for info about a set of contacts.
 */
public class AddressBookListener implements UserInfoListener
{
    /**
     * Maps user id to the ValueIndex of fields collected but not yet sent. It is emptied after
     * each flush attempt while logged in.
     */
    Map map;
    Set failedUsers;
    Set requestedUsers;
    private SametimeImSession service = null;
    /**
     * Upper bound on users per batch update.
     */
    private int maxBatchSize = 50;
    private int counter = 0; //number of users already sent in batch updates

    public AddressBookListener( SametimeImSession service )
    {
        this.service = service;
        map = new HashMap();
    }


    /**
     * @return Returns the failedUsers.
     */
    public Set getFailedUsers()
    {
        return failedUsers;
    }

    /**
     * @param canonicalIds The canonicalIds to set.
     */
    public void setRequestedUsers(Set canonicalIds )
    {
        this.requestedUsers = canonicalIds;
        // The batch size never exceeds the requested count. For example, 12 requested gives
        // batches of 12, and 120 gives batches of 50. This must be set before any query event
        // arrives, because userInfoQueried and isDone read requestedUsers.
        maxBatchSize = Math.min(requestedUsers.size(), maxBatchSize);
    }

    /**
     * Invoked on a UserInfoQuery completion
     * Extracts the information available from the received query and, once enough results have
     * been accumulated, sends them together as one batch update.
     */
    public void userInfoQueried( UserInfoEvent event )
    {
        ValueIndex valueIndex = new ValueIndex();
        UserInfoField[] fields = event.getQueryResult();

        // populate a list of values and their corresponding indices
            if( fields != null )
            {
                for( int i = 0; i < fields.length; i++ )
                {
                    // Only string fields are mapped, and any other field type is skipped.
                    UserInfoField temp = fields[i];
                    //so far we are only supportying String results
                    if( temp instanceof UserInfoStringField )
                    {
                        String value = ( (UserInfoStringField)temp ).getContentAsString();
                        // assign them to the apprpriate indices
                        String currentString = temp.getName();
                        if( currentString.equals( "MailAddress" ) )
                        {
                            valueIndex.add( 2, value ); //E-mail field
                        }
                        else if( currentString.equals( "OfficePhone" ) )
                        {
                            valueIndex.add( 5, value );
                        }
                        else if( currentString.equals( "CellPhone" ) )
                        {
                            valueIndex.add( 7, value );
                        }
                        else if( currentString.equals( "HomePhone" ) )
                        {
                            valueIndex.add( 6, value );
                        }
                        else if( currentString.equals( "Telephone" ) )
                        {
                            // Telephone and OfficePhone both write slot 5.
                            valueIndex.add( 5, value ); //Office Phone field
                        }
                        else if( currentString.equals( "HomeAddress" ) )
                        {
                            valueIndex.add( 17, value );
                        }
                        else if( currentString.equals( "HomeCity" ) )
                        {
                            valueIndex.add( 19, value );
                        }
                        else if( currentString.equals( "HomeState" ) )
                        {
                            valueIndex.add( 21, value ); //Home Province
                        }
                        else if( currentString.equals( "HomeZip" ) )
                        {
                            valueIndex.add( 22, value ); //Home Postal Code
                        }
                        else if( currentString.equals( "WorkAddress" ) )
                        {
                            valueIndex.add( 11, value );
                        }
                        else if( currentString.equals( "WorkCity" ) )
                        {
                            valueIndex.add( 13, value );
                        }
                        else if( currentString.equals( "WorkState" ) )
                        {
                            valueIndex.add( 15, value ); //Work Province
                        }
                        else if( currentString.equals( "WorkZip" ) )
                        {
                            valueIndex.add( 16, value ); //Work Postal Code
                        }
                    }
                }
                // A user is queued only when the ValueIndex reports both indexes and values.
                if( valueIndex.getIndexes() != null && valueIndex.getValues() != null )
                {

                    map.put( event.getUserId().getId().getId(), valueIndex );
                }
            }
        flushReadyBatch();
    }

    /**
     * Sends the accumulated results once they make up the next batch, and wakes the waiters when
     * that send fails or every requested user is accounted for.
     */
    private void flushReadyBatch()
    {
        /*
         * once we have accumulated enough query results, send one ContactListUpdate The condition to send one ContactListUpdate: Number of
         * results (Requested contacts - those contacts for which we have received UserInfoFailed events) = Number of consolidated results
         */
        if( map.size() == Math.min( maxBatchSize, requestedUsers.size() - counter - (failedUsers == null ? 0 : failedUsers.size()) ) )
        {
            // once we find that there are some updates to send in the list:
            if( flushUpdates() != 0 )
            {
                // The flush runs once the map holds min(maxBatchSize, requested - counter -
                // failed) entries. For example, 120 requested with 100 sent and 5 failed flushes
                // at 15. A nonzero flush result (not logged in, or sending threw) wakes the
                // waiters and stops here.
                synchronized( this )
                {
                    this.notifyAll();
                    return;
                }
            }
        }
        // Waiters on this object are woken once every requested user is accounted for.
        if( isDone() )
        {
            synchronized( this )
            {
                this.notifyAll();
            }
        }
    }

    /**
     * Invoked on a failed UserInfoQuery
     */
    public void userInfoQueryFailed( UserInfoEvent event )
    {
        // List query failed
        try
        {
            // Events without a user id are not counted as failures.
            if (event.getUserId() != null)
            {
                if (failedUsers == null) {
                    // Created on first failure, and readers treat null as zero failures.
                    failedUsers = new HashSet();
                }
                failedUsers.add(event.getUserId().getId().getId());
            }
            flushReadyBatch();
        }
        catch (NullPointerException e)
        {
            //might occur if data on user is not available, all we can do is to skip this event
        }

    }

    /**
     * Indicates the status of the current batch of pending address book query requests
     * @return boolean true if all address book queries for the current batch have either received ok/fail event
     */
    public boolean isDone()
    {
        //returns true if the numbers of queries made and queries returned match
        return ( requestedUsers.size() == (counter + (failedUsers == null ? 0 : failedUsers.size())) );
    }

    /**
     * Returns 0 when nothing was pending or the update went out. It returns 100 when not logged
     * in, keeping the map, or when sending threw CwaException, which discards the pending results.
     */
    public int flushUpdates()
    {
        if( service == null || !service.isLoggedIn() )
        {
            return 100;
        }
        else
        {
            // process the ready updates
            if( map != null && map.isEmpty() != true )
            {
                try
                {
                    // One result goes out as a single update, and several go out together as one
                    // batch.
                    if( map.size() == 1 )
                    {
                        Map.Entry singleMapEntry = (Map.Entry)map.entrySet().iterator().next();
                        String userId = (String)singleMapEntry.getKey();
                        ValueIndex valueIndex = ((ValueIndex) singleMapEntry.getValue() );
                        service.getServerListener().onAddressBookUpdate( userId, 0, valueIndex.getIndexes(),
                                valueIndex.getValues() );
                        counter += 1;
                        //Log
                        Logger2.log( LogService.LEVEL_DEBUG, "SendAddressBookUpdate: Sent: " + userId );
                    }
                    else
                    {
                        service.getServerListener().sendContactMap( map );
                        counter += map.size();
                        Logger2.log( LogService.LEVEL_DEBUG, "SendAddressBookUpdate: Sent: " + counter + "; Requested: " + requestedUsers.size() );
                    }
                }
                catch (Exception e)
                {
                    map.clear();
                    //Log
                    Logger2.log( LogService.LEVEL_DEBUG, "AddressBookOutputTask : sendAddressBookUpdate " + e.getMessage() );
                    return 100;
                }
                map.clear();
            }
        }
        return 0; //default return value
    }
}
