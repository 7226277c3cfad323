package net.rim.http;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The redirect task is scheduled when we receive a 30x response.
 * Depending on the behavior listener this will either result in a new 
 * HTTP action to the new location header, or the raw 30x response being
 * returned to the caller.
 */
class RedirectTask implements Task {
    // our context
    final RedirectHandler context;

    // our original response
    final HttpResponse2 response;

    // our location
    final String location;

    /**
     * Creates a redirect task.
     * 
     * @param context  the redirect response handler
     * @param location the location to redirect to
     * @param response the original response containing the location
     */
    RedirectTask(RedirectHandler context, String location, HttpResponse2 response) {
        this.context = context;
        this.location = location;
        this.response = response;
    }

    /**
     * We don't need any data.
     */
    @Override
    public void onBody(byte[] data) {
        // we'll never get called with data
    }

    /**
     * Generates a redirect when we receive a 30x response.
     */
    @Override
    public void perform() {
        // have we gone too far?
        if (context.redirectCount >= context.settings.getWindowSize()) {
            // too many redirects
            //noinspection ThrowableInstanceNeverThrown
            context.onError(new PresenceCodes());
            // The count is checked before the location. With a limit of 5, the response after five
            // followed redirects ends here, even if it has no location.
            return;
        }

        // check for a location
        if (location == null) {
            //noinspection ThrowableInstanceNeverThrown
            context.onError(new LocationException("No location header"));
            return;
        }

        // try to load as an absolute
        URL url;

        // Absolute locations are tried first. Any MalformedURLException falls back to building the
        // URL against the current target.
        try {
            // construct as absolute
            url = new URL(location);
        } catch (MalformedURLException e) {
            // it may be a relative redirect
            URL current = context.connection.getTargetUrl();

            // get current information
            String protocol = current.getProtocol();
            String host = current.getHost();
            int port = current.getPort();

            // reconstruct
            try {
                // getPort() is -1 when the current URL has no explicit port, and this URL
                // constructor then uses the protocol's default port.
                url = new URL(protocol, host, port, location);
            } catch (MalformedURLException e2) {
                // we cannot construct
                context.onError(e2);
                return;
            }
        }

        // let the listener have once last say
        if (context.connection.listener != null) {
            try {
                if (!context.connection.listener.onRedirect(response, url, location)) {
                    // don't redirect, pass to the client and exit
                    context.reset();
                    // The listener declined the redirect. State is reset before the original 30x
                    // goes to the next stage, so the caller receives the raw redirect.
                    context.next.onResponse(response);
                    return;
                }
            } catch (Exception e) {
                // notify
                context.onError(e);
                // An exception from the listener ends the redirect as an error instead of
                // following it.
                return;
            }
        }

        // increment redirect count
        context.redirectCount++;

        // setup as new url
        context.connection.retarget(url);

        // start the cycle by applying a new state
        context.connection.applyState(ConnectionState.NEW);
    }
}
