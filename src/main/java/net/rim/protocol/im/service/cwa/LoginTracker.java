/*
 * Records four login milestones as flags that only ever switch on, and judges completion from them
 * plus the shared login's session store.
 */
package net.rim.protocol.im.service.cwa;

/**
 * Tracks completion of login steps.
 */
class LoginTracker
{
    private boolean connected;
    private boolean authenticated;
    private boolean bound;
    private boolean sessionStarted;

    /**
     * Shared with the owning login; isComplete reads its sessionStore on every call, so the result
     * can change without any mark method being called.
     */
    final CwaucSessionLogin login;

    LoginTracker(final CwaucSessionLogin login)
    {
        this.login = login;
        this.connected = false;
        this.authenticated = false;
        this.bound = false;
        this.sessionStarted = false;
    }

    public void markConnected()
    {
        this.connected = true;
    }

    public void markAuthenticated()
    {
        this.authenticated = true;
    }

    public void markBound()
    {
        this.bound = true;
    }

    public void markSessionStarted()
    {
        this.sessionStarted = true;
    }

    public boolean isConnected()
    {
        return this.connected;
    }

    public boolean isAuthenticated()
    {
        return this.authenticated;
    }

    public boolean isBound()
    {
        return this.bound;
    }

    public boolean isSessionStarted()
    {
        return this.sessionStarted;
    }

    // Check if all necessary steps of login have executed;
    // binding and session start only count while the session store is not empty
    public boolean isComplete()
    {
        // Example: connected and authenticated with zero stored payloads gives true even if never
        // bound; with two payloads, bound and sessionStarted must both be set too.
        return
        this.connected &&
        this.authenticated &&
        (this.login.sessionStore.countPayloads() == 0 || this.bound) &&
        (this.login.sessionStore.countPayloads() == 0 || this.sessionStarted);
    }
}
