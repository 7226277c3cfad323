package net.rim.monitor;

import java.util.Date;

/**
 * Representation of  alert lifecycle.  The creation and destruction
 * times are recorded for each alert generated.
 *
 */
public class AlertHistoryItem implements Comparable {
   
    /** The alert object */
    private Alert alert;
    
    /** The start time of the alert */
    private long startTime;
    
    /** The end time of the alert.  A negative value indicates the time has not
     * been set.
     */
    private long endTime = -1;
    
    /** the MDS address that fired this alert */
    private String mdsHostAddress;
    
    /** the MDS name that fired this alert */
    private String mdsName;
    
    /** Constructs AlertHistoryItem object with specified parameters
     * @param   newAlert            associated Alert object
     * @param   newMdsHostAddress   address of the MDS that fired the alert
     * @param   newMdsName          name of the MDS that fired the alert
     */
    public AlertHistoryItem( Alert newAlert, String newMdsHostAddress, String newMdsName ) {
        alert = newAlert;
        // AlertHistory creates the item when an alert type is first seen, so this is the
        // first-seen time.
        startTime = System.currentTimeMillis();
        mdsHostAddress = newMdsHostAddress;
        mdsName = newMdsName;
    }

    /** Equals method relying only on start time for equality
     * check.
     * 
     * @param   object   AlertHistoryItem object to be compared
     * 
     * @return  <code>true</code> if objects have the same start time
     *          and is <code>AlertHistoryItem</code>; <code>false</code>
     *          otherwise.
     */
    public boolean equals( Object object ) {
        boolean isEqual = false;
        if( object instanceof AlertHistoryItem ) {
            // Only start time is compared, so two items created in the same millisecond are equal
            // whatever their alert or host.
            isEqual = startTime == ((AlertHistoryItem)object).getStartTime();
        }
        
        return isEqual;
    }

    /** Compares for order - items with more recent start time
     * come before older ones.
     * 
     * @param   object   AlertHistoryItem object to be compared
     * 
     * @return  <code>-1</code> if this item has a bigger start time;
     *          <code>0</code> if the object is not an AlertHistoryItem;
     *          <code>1</code> otherwise.
     */
    public int compareTo( Object object ) {
        // Objects of other types compare as 0.
        if( !(object instanceof AlertHistoryItem) )
            return 0;
        // Newer start times sort first. AlertHistory sorts its lists with this and prunes expired
        // items from the tail.
        if( startTime > ((AlertHistoryItem)object).getStartTime() )
            return -1;
        else
            return 1;
    }

    /** Returns hash code */        
    public int hashCode() {
        // The hash uses only the alert type; a null alert throws NullPointerException here.
        return alert.getType().hashCode();
    }

    /** Returns alert object
     * @return  Alert object
     */
    public Alert getAlert() {
        return alert;
    }
    
    /** Returns alert message */
    public String getMessage() {
        return alert.getMessage();
    }
    
    /** Returns alert item start time.
     * 
     * @return  long represetnation of alert creation time.
     */
    public long getStartTime() {
        return startTime;
    }

    /** Returns alert item start time.
     * 
     * @return  <code>String</code> represetnation of alert creation time.
     */
    public String getStartTimeString() {
        return new Date( startTime ).toString();
    }
    
    /** Returns alert item end time.
     * 
     * @return  long represetnation of alert end time.
     */
    public long getEndTime() {
        return endTime;
    }

    /** Returns alert item end time.
     *
     * @return  <code>String</code> represetnation of alert end time.
     */
    public String getEndTimeString() {
        // With no end time set, endTime is -1 and this shows the instant one millisecond before
        // the epoch.
        return new Date( endTime ).toString();
    }
    
    /** Sets end time.
     */
    public void setEndTime( long newEndTime ) { 
        endTime = newEndTime;
    }
    
    /** Returns the MDS Address associated with this item.
     * 
     * @return the mdsHostAddress
     */
    public String getMdsHostAddress() {
        return mdsHostAddress;
    }
    

    /** Returns the MDS name associated with this item.
     *
     * @return the mdsName
     */
    public String getMdsName() {
        return mdsName;
    }
}
