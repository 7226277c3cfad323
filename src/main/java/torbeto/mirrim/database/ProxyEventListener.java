package torbeto.mirrim.database;

/**
 * <p>A listener for events that occur on the proxy.
 * </p>
 */
public interface ProxyEventListener extends CredentialStore {
    /**
     * Called when an event is received from the proxy.
     * @param iid associated iid
     * @param name the name of the event
     * @param params the list of parameters to the event
     */
    public void onEvent( String iid, String name, String[] params );

    /**
     * Called when status of <code>iid</code> is received from the proxy.
     * @param connected <code>true</code> when connected.
     * @param iid associated iid
     */
    public void onStatus( boolean connected, String iid );
}
