package net.rim.protocol.pap.pap20;

import java.util.List;

/**
 *  Encapsulates the PPG's immediate response to a push request.
 */

public interface PushResponse
{

    /**
     *  @return The value of the field.
     */
    java.lang.String getPushId();

    /**
     *  Sets the value of the field.
     */
    void setPushId( java.lang.String pushId );

    /**
     *  Gets the value of the progress-note property.
     *
     *  <p>This field is mapped to XML as repeated elements.<pre>
     *  <b>e.g.</b>
     * &lt;element name="a"/&gt;
     * &lt;element name="b"/&gt;
     *
     *  <b>are mapped into</b>
     *
     * &lt;element name="x">
     *   &lt;complexField/&gt;
     * &lt;element/&gt;
     *
     *  <b>then this method returns a list whose length is 2</b>
     * </pre>
     *  <p>
     *  (This is something like a SQL "one to many" relation.)
     *
     *  <p>
     *  This method returns a list object.  You can modify the list to
     *  add/remove items directly.
     *
     *
     *
     *  <p>
     *  This method returns net.rim.protocol.pap.pap20.ProgressNote objects.
     */

    List getProgressNote();

    /**
     *  @return The value of the field.
     *           This is an optional field.
     */
    ResponseResult getResponseResult();

    /**
     *  Sets the value of the field.
     *
     *           This is an optional field.
     */
    void setResponseResult( ResponseResult responseResult );

    /**
     *  @return The value of the field.
     */
    java.lang.String getSenderAddress();

    /**
     *  Sets the value of the field.
     */
    void setSenderAddress( java.lang.String senderAddress );

    /**
     *  @return The value of the field.
     *           This is an optional field.
     */
    java.lang.String getSenderName();

    /**
     *  Sets the value of the field.
     *
     *           This is an optional field.
     */
    void setSenderName( java.lang.String senderName );

    /**
     *  @return The value of the field.
     *           This is an optional field.
     */
    java.lang.String getReplyTime();

    /**
     *  Sets the value of the field.
     *
     *           This is an optional field.
     */
    void setReplyTime( java.lang.String replyTime );
}
