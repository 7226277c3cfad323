/*
 * Runnable that, on each run, sends the shared CwaImSession one JSON request whose single method
 * reports the AppState action "active".
 */
package net.rim.protocol.im.service.cwa;

/**
 * Informs the server of our "activity".
 */
class AppStateTask implements Runnable
{
    final CwaImSession session;

    /**
     * construct AppStateTask.
     * 
     * @param aSession
     */
    AppStateTask(final CwaImSession aSession)
    {
        this.session = aSession;
    }

    /**
     * send an AppState "active" report to the server.
     */
    public void run()
    {
        final net.rim.utility.json.JsonObject appStateGroup = new net.rim.utility.json.JsonObject();
        // The id is drawn from the session on each run rather than at construction, so each send
        // carries a newly requested id.
        appStateGroup.putLong("RequestId", session.nextRequestId());
        appStateGroup.put("MethodName", "AppState");
        appStateGroup.put("Action", "active");
        final net.rim.utility.json.JsonArray methods = new net.rim.utility.json.JsonArray();
        methods.add(appStateGroup);
        final net.rim.utility.json.JsonObject request = new net.rim.utility.json.JsonObject();
        request.put("AJAXVersion", "1.0");
        // The method object goes inside a one-element methods array, beside the AJAX version
        // field.
        request.put("methods", methods);
        session.sendJsonRequest(request);
    }
}
