/*
 * Binds an element whose value is a BigInteger, so it has no fixed upper bound.
 */
package net.rim.protocol.jabber;

import java.math.BigInteger;

import javax.xml.bind.Element;

public interface GoogleRosterinvitesRemaining extends Element {


    BigInteger getValue();

    void setValue( BigInteger value );
}
