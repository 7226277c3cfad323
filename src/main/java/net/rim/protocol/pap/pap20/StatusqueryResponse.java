package net.rim.protocol.pap.pap20;

import java.util.List;

/**
 *  Encapsulates the client response to a status query. It may come from the client application server in response to an unsolicited PPG status message.
 */

public interface StatusqueryResponse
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
     *  Gets the value of the statusquery-result property.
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
     *  This method returns net.rim.protocol.pap.pap20.StatusqueryResult objects.
     */

    List getStatusqueryResult();
}
