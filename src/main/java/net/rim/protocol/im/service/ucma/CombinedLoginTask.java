/*
 * Runnable that marks the login response as sent, then sends the combined login response through
 * the endpoint once LoginState reports it is ready.
 */
package net.rim.protocol.im.service.ucma;

class CombinedLoginTask implements Runnable {
    private EndpointProxy endpoint;
    private LoginState loginState;
    final EndpointProxy proxy;    
    
    CombinedLoginTask(EndpointProxy outer, EndpointProxy endpoint, LoginState loginState) {
        this.proxy = outer;
        this.endpoint = endpoint;
        this.loginState = loginState;
    }
    
    @Override
    public void run() {
        // The response is marked sent even when the readiness check below fails, so the flag
        // records the attempt rather than an actual send.
        loginState.markResponseSent();
        
        try {
            if (loginState.isReadyForCombinedLogin()) {
                endpoint.sendCombinedLoginResponse();
            }
        } catch (Throwable t) {
            
        }
    }
}
