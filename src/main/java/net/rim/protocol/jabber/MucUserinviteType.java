/*
 * Describes an invite with from and to strings, plus one mixed List holding reason, continue or
 * password entries.
 */
package net.rim.protocol.jabber;

import java.util.List;

import javax.xml.bind.Element;

public interface MucUserinviteType {


    String getFrom();

    void setFrom( String value );

    /**
     * The three kinds of entries share a single untyped List, so callers must check each element's
     * type when reading it.
     */
    List getReasonOrContinueOrPassword();

    String getTo();

    void setTo( String value );

    /**
     * This nested Password element interface carries one string value and is separate from the
     * Password nested in MucUserxType.
     */
    interface Password extends Element {


        String getValue();

        void setValue( String value );
    }
}
