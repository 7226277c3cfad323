package net.rim.web.server.service.push.command;

import java.net.HttpURLConnection;
import java.util.Date;

import net.rim.shared.SharedLogger;
import net.rim.shared.command.CommandResult;

/**
 * Carries the push ID and coverage state of a submit. The time, app data, session and reason
 * accessors are unsupported and always throw.
 */
public class PushSubmitResult extends CommandResult {
    /** INDICATES that pushes are sent over the channel. */
    public static final int SENT    = 0x01;

    /** INDICATES that pushes have been confirmed. */
    public static final int CONFIRMED   = 0x02;

    /** INDICATES a response message. */
    public static final int RESPONSE   = 0x03;

    /** INDICATES that the pushes have expired. */
    public static final int EXPIRED = 0x04;

    /** INDICATES that the server has rejected the pushes. */
    public static final int SERVERREJECTED = 0x05;

    /** INDICATES that the device has rejected the pushes. */
    public static final int DEVICEREJECTED = 0x06;

    /** INDICATES a network failure. */
    public static final int NETWORKFAILURE = 0x07;

    /** The push ID. **/
    private String pushID = null;

    /** The in coverage state. */
    private Boolean inCoverage = null;

    /**
     * Returns the pushID of the related pushes.
     * @return the pushID
     */
    public String getPushID() {
        // Null until setPushID is called.
        return pushID;
    }

    /**
     * Sets the push ID of the related pushes.
     * @param id the related push ID.
     */
    public void setPushID(final String id) {
        this.pushID = id;
    }

    /**
    * Return in Coverage state.
    * @return the in coverage state
    */
    public Boolean isInCoverage() {
       // Null until setInCoverage is called, so unboxing an unset value throws a
       // NullPointerException.
       return inCoverage;
    }

    /**
    * Set In Coverage state.
    * @param inCoverage the in coverage state
    */
    public void setInCoverage(final Boolean inCoverage) {
       this.inCoverage = inCoverage;
    }

    /**
     * Returns the result type for this.
     * @return always 0
     */
    public int getGetResultType(){
            // Always 0, whatever setResultType was given, since that value is never stored.
            return 0;
    }

    /**
     * Sets the result type; ignored.
     * @param t The result type.
     */
    public void setResultType(final int t){
    }


    /**
     * Not supported; always throws UnsupportedOperationException.
     * @return the reply time
     */
    public Date getTime(){
            throw new UnsupportedOperationException(
                SharedLogger.getResource("NOT_SUPPORTED_MDS_PROTO")
            );
    }

    /**
     * Not supported; always throws UnsupportedOperationException.
     * @param t The reply time.
     */
    public void setTime(final Date t){
            throw new UnsupportedOperationException(
                SharedLogger.getResource("NOT_SUPPORTED_MDS_PROTO")
            );
    }

    /**
     * Not supported; always throws UnsupportedOperationException.
     * @return the application data
     */
    public byte[] getAppData(){
            throw new UnsupportedOperationException(
                SharedLogger.getResource("NOT_SUPPORTED_MDS_PROTO")
            );
    }

    /**
     * Not supported; always throws UnsupportedOperationException.
     * @param data A byte array representing application data.
     */
    public void setAppData(final byte[] data){
            throw new UnsupportedOperationException(
                SharedLogger.getResource("NOT_SUPPORTED_MDS_PROTO")
            );
    }

    /**
     * Not supported; always throws UnsupportedOperationException.
     * @return the http connection
     */
    public HttpURLConnection getSession(){
            throw new UnsupportedOperationException(
                SharedLogger.getResource("NOT_SUPPORTED_MDS_PROTO")
            );
    }

    /**
     * Not supported; always throws UnsupportedOperationException.
     * @param connection A http connection.
     */
    public void setSession(final HttpURLConnection connection){
            throw new UnsupportedOperationException(
                SharedLogger.getResource("NOT_SUPPORTED_MDS_PROTO")
            );
    }

    /**
     * Not supported; always throws UnsupportedOperationException.
     * @return the reason
     */
    public String getReason(){
            throw new UnsupportedOperationException(
                SharedLogger.getResource("NOT_SUPPORTED_MDS_PROTO")
            );
    }

    /**
     * Not supported; always throws UnsupportedOperationException.
     * @param reason The reason
     */
    public void setReason(final String reason){
            throw new UnsupportedOperationException(
                SharedLogger.getResource("NOT_SUPPORTED_MDS_PROTO")
            );
    }
}
