/*
 * Handler for TLS_STAGE. On entry it sets SASL_STAGE and calls advance, doing no work of its own.
 */
package net.rim.ippp.jabber.session;

import net.rim.ippp.util.state.StateHandler;

public class TlsStageState extends StateHandler {
    @Override
    public String getStateName() {
        return "TLS_STAGE";
    }

    @Override
    public void onEnter() {
        context.setState(ConnectionState.SASL_STAGE);
        context.advance();
    }

}
