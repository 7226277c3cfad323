/*
 * Runnable that accepts a pending IM call from one contact for the endpoint. It acts only while
 * that contact is still pending in the endpoint's contact store and the endpoint's own user was
 * most recently active.
 */
package net.rim.protocol.im.service.ucma;

/**
 * Task for automatically accepting IM call from contact
 */
class AcceptImCallTask implements Runnable {

    private String targetUri;
    final EndpointProxy endpoint;    

    AcceptImCallTask(EndpointProxy endpoint, String targetUri) {
        this.endpoint = endpoint;
        if (targetUri == null) {
            throw new IllegalArgumentException();
        }
        this.targetUri = targetUri;
    }
    
    @Override
    public void run() {
        if (endpoint.contactStore.isPending(targetUri) && endpoint.selfMostRecentlyActive) {
            endpoint.invokeRemoteMethod_acceptImCall(endpoint.sipUri,
                ++endpoint.requestId, targetUri, false);
            endpoint.contactStore.removePending(targetUri);
        }
    }
}
