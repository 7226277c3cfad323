package net.rim.protocol.pap.pap20;

import java.util.List;

/**
 *  Encapsulates the client status query response.
 */

public interface StatusqueryResult
{

    /**
     *  @return The value of the field.
     */
    java.lang.String getEventTime();

    /**
     *  Sets the value of the field.
     */
    void setEventTime( java.lang.String eventTime );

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
     */
    java.lang.String getMessageState();

    /**
     *  Sets the value of the field.
     */
    void setMessageState( java.lang.String messageState );

    /**
     *  @return The value of the field.
     */
    java.lang.String getCode();

    /**
     *  Sets the value of the field.
     */
    void setCode( java.lang.String code );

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
    java.lang.String getDesc();

    /**
     *  Sets the value of the field.
     *
     *           This is an optional field.
     */
    void setDesc( java.lang.String desc );
}
