/*
 * Names each step of a session connection and pairs it with the StateHandler that runs when that
 * step is entered. Each constant builds exactly one handler when the enum class loads, so that one
 * instance is shared by everything that uses the constant.
 */
package net.rim.ippp.jabber.session;

import net.rim.ippp.util.state.State;
import net.rim.ippp.util.state.StateHandler;

public enum ConnectionState implements State {
    CONNECTOR_FAILED(new ConnectorFailedState()),
    SERVER_FAILED(new ServerFailedState()),
    UNCONNECTED(new UnconnectedState()),
    NO_STREAM(new StreamOpenState()),
    WAIT_FOR_FEATURES(new WaitForFeaturesState()),
    TLS_STAGE(new TlsStageState()),
    SASL_STAGE(new SaslStageState()),
    SASL_FAILED(new SaslFailedState()),
    OPEN_STREAM(new OpenStreamState()),
    FAILED(new FailedState()),
    FINISHED(new FinishedState());

    private StateHandler handler;

    /**
     * @param _name
     * @return ConnectionState corresponding to the given name
     */
    public static ConnectionState parse(String _name) {
        // Matches constant names exactly; Enum.valueOf throws IllegalArgumentException for an
        // unknown name and NullPointerException for null.
        return valueOf(ConnectionState.class, _name);
    }

    ConnectionState(StateHandler _handler) {
        handler = _handler;
    }

    /**
     * @return Returns the contained StateHandler object
     */
    public StateHandler getHandler() {
        return handler;
    }

    /**
     * @return Returns the name of the contained StateHandler object
     */
    public String getName() {
        return handler.getStateName();
    }
}
