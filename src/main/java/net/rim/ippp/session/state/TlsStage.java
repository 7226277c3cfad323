/*
 * On entry it moves the machine straight to SaslStageState and calls prepare, so the stage is left
 * as soon as it is entered.
 */
package net.rim.ippp.session.state;

import net.rim.utility.statemachine.State;

/**
 * The stream goes on to authentication at once: these sessions negotiate no TLS on the stream.
 */
public class TlsStage extends State {

    @Override
    public void enter() {
        machine.transitionTo(new SaslStageState());
        machine.prepare();
    }

    @Override
    public String getName() {
        return "TLS_STAGE";
    }
}
