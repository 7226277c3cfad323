/*
 * Tracks which parts of one endpoint's login have finished, using flags that start false and are
 * only ever set to true. Two predicates combine them. Both need contacts, presence and login
 * acknowledgement, and they differ in what else they need while the endpoint's contact store holds
 * pending contacts.
 */
package net.rim.protocol.im.service.ucma;

class LoginState {
    private boolean contactsLoaded;
    private boolean presenceLoaded;
    private boolean loginAcked;
    private boolean conversationsReady;
    private boolean attributesLoaded;
    private boolean responseSent;
    
    final EndpointProxy endpoint;
    
    LoginState(EndpointProxy endpoint) {
        this.endpoint = endpoint;
        this.contactsLoaded = false;
        this.presenceLoaded = false;
        this.loginAcked = false;
        this.conversationsReady = false;
        this.attributesLoaded = false;
        this.responseSent = false;
    }
    
    public synchronized void markContactsLoaded() {
        contactsLoaded = true;
    }
    
    public synchronized void markPresenceLoaded() {
        presenceLoaded = true;
    }
    
    public synchronized void markLoginAcked() {
        loginAcked = true;
    }
    
    public synchronized void markConversationsReady() {
        conversationsReady = true;
    }
    
    public synchronized void markAttributesLoaded() {
        attributesLoaded = true;
    }
    
    public boolean isContactsLoaded() {
        return contactsLoaded;
    }
    
    public boolean isPresenceLoaded() {
        return presenceLoaded;
    }
    
    public boolean isLoginAcked() {
        return loginAcked;
    }
    
    public boolean isConversationsReady() {
        return conversationsReady;
    }
    
    public boolean isAttributesLoaded() {
        return attributesLoaded;
    }
    
    /**
     * With pending contacts, completion also needs conversations ready and attributes loaded; with
     * none, those two flags are ignored. Example: the three base flags set, one pending contact,
     * attributes loaded and conversations not ready gives false here but true from
     * isReadyForCombinedLogin.
     */
    public synchronized boolean isLoginComplete() {
        return contactsLoaded && presenceLoaded && loginAcked && 
            (!endpoint.contactStore.hasPending() || conversationsReady && attributesLoaded);
    }
    
    public boolean isReadyForCombinedLogin() {
        return contactsLoaded && presenceLoaded && loginAcked && 
            (endpoint.contactStore.pendingCount() == 0 || attributesLoaded);
    }
    
    public void markResponseSent() {
        responseSent = true;
    }
    
    public boolean isResponseSent() {
        return responseSent;
    }
}
