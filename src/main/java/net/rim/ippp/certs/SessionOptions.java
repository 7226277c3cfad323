/*
 * An HttpHandler that marks itself secure as soon as it is constructed.
 */
package net.rim.ippp.certs;

import net.rim.ippp.http.HttpHandler;

public class SessionOptions extends HttpHandler {
    public SessionOptions() {
        setSecure(true);
    }
}
