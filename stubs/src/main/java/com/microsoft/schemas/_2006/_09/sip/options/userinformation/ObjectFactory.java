/*
 * Stand-in for a binding class generated from the CWA server's schema (sip/options/userinformation):
 * only the members the gateway's CWA service uses, bound by JAXB.
 */
package com.microsoft.schemas._2006._09.sip.options.userinformation;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public UserInformation createUserInformation() {
        return new UserInformation();
    }
}
