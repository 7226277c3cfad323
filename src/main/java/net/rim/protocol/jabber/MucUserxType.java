/*
 * Holds decline, destroy and invite entries in one untyped List and nests a Password element
 * interface.
 */
package net.rim.protocol.jabber;

import java.util.List;

import javax.xml.bind.Element;

public interface MucUserxType {


    List getDeclineOrDestroyOrInvite();

    /**
     * This nested Password element interface holds one string value and is distinct from the one
     * in MucUserinviteType.
     */
    interface Password extends Element {


        String getValue();

        void setValue( String value );
    }
}
