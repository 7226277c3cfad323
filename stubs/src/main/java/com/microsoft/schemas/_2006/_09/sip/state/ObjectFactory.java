/*
 * Stand-in for a binding class generated from the CWA server's schema (sip/state):
 * only the members the gateway's CWA service uses, bound by JAXB.
 */
package com.microsoft.schemas._2006._09.sip.state;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public StateType createStateType() {
        return new StateType();
    }

    public MachineState createMachineState() {
        return new MachineState();
    }
}
