package net.rim.protocol.pap.pap20;

import java.util.List;

/**
 *  Encapsulates an attempt to send data to a WAP client device. The attributes describe the server's requirements for data delivery.
 */

public interface PushMessage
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
     *  @return The value of the field.
     *           This is an optional field.
     */
    java.lang.String getPpgNotifyRequestedTo();

    /**
     *  Sets the value of the field.
     *
     *           This is an optional field.
     */
    void setPpgNotifyRequestedTo( java.lang.String ppgNotifyRequestedTo );

    /**
     *  @return The value of the field.
     *           This is an optional field.
     */
    java.lang.String getDeliverAfterTimestamp();

    /**
     *  Sets the value of the field.
     *
     *           This is an optional field.
     */
    void setDeliverAfterTimestamp( java.lang.String deliverAfterTimestamp );

    /**
     *  @return The value of the field.
     *           This is an optional field.
     */
    java.lang.String getReplaceMethod();

    /**
     *  Sets the value of the field.
     *
     *           This is an optional field.
     */
    void setReplaceMethod( java.lang.String replaceMethod );

    /**
     *  Gets the value of the address property.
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
     *  This method returns net.rim.protocol.pap.pap20.Address objects.
     */

    List getAddress();

    /**
     *  @return The value of the field.
     *           This is an optional field.
     */
    java.lang.String getReplacePushId();

    /**
     *  Sets the value of the field.
     *
     *           This is an optional field.
     */
    void setReplacePushId( java.lang.String replacePushId );

    /**
     *  @return The value of the field.
     *           This is an optional field.
     */
    java.lang.String getSourceReference();

    /**
     *  Sets the value of the field.
     *
     *           This is an optional field.
     */
    void setSourceReference( java.lang.String sourceReference );

    /**
     *  @return The value of the field.
     *           This is an optional field.
     */
    QualityOfService getQualityOfService();

    /**
     *  Sets the value of the field.
     *
     *           This is an optional field.
     */
    void setQualityOfService( QualityOfService qualityOfService );

    /**
     *  @return The value of the field.
     *           This is an optional field.
     */
    java.lang.String getDeliverBeforeTimestamp();

    /**
     *  Sets the value of the field.
     *
     *           This is an optional field.
     */
    void setDeliverBeforeTimestamp( java.lang.String deliverBeforeTimestamp );

    /**
     *  @return The value of the field.
     *           This is an optional field.
     */
    java.lang.String getProgressNotesRequested();

    /**
     *  Sets the value of the field.
     *
     *           This is an optional field.
     */
    void setProgressNotesRequested( java.lang.String progressNotesRequested );
}
