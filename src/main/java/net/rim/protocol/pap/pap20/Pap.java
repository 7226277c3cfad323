package net.rim.protocol.pap.pap20;

/**
 *  This is a PAP 2.0 message environment, which wraps all the PAP messages.
 */

public interface Pap
{

    /**
     *  @return The value of the field.
     *           This is an optional field.
     */
    java.lang.String getProductName();

    /**
     *  Sets the value of the field.
     *
     *           This is an optional field.
     */
    void setProductName( java.lang.String productName );

    /**
     *  @return <code>net.rim.protocol.pap.pap20.PushMessage</code>,
     *           <code>java.util.List</code>,
     *           <code>net.rim.protocol.pap.pap20.PushResponse</code>,
     *           <code>net.rim.protocol.pap.pap20.ResultnotificationMessage</code> or
     *           <code>net.rim.protocol.pap.pap20.ResultnotificationResponse</code>
     */
    Object getContent();

    /**
     *  Sets the value of the field.
     *
     *
     *
     *  <p>
     *  The argument must be <code>net.rim.protocol.pap.pap20.PushMessage</code>,
     *           <code>java.util.List</code>,
     *           <code>net.rim.protocol.pap.pap20.PushResponse</code>,
     *           <code>net.rim.protocol.pap.pap20.ResultnotificationMessage</code> or
     *           <code>net.rim.protocol.pap.pap20.ResultnotificationResponse</code>
     */
    void setContent( Object content );

    /**
     * The content as a live list of at most one entity: adding sets the content.
     */
    java.util.List getPushMessageOrPushResponseOrCancelMessageOrCancelResponseOrResultnotificationMessageOrResultnotificationResponseOrStatusqueryMessageOrStatusqueryResponseOrCcqMessageOrCcqResponseOrBadmessageResponse();
}
