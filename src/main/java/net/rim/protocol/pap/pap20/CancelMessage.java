package net.rim.protocol.pap.pap20;

import java.util.List;

/**
 *  Encapsulates an attempt to cancel the push transmission of a specific push message that has not yet been delivered. A client sends this message to the PPG when attempting to cancel a push message that had previously been sent, but had not yet been delivered.
 */

public interface CancelMessage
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
}
