/*
 * Immutable pair of plain and secure URLs handed back on bind; only code in this package can
 * construct one.
 */
package net.rim.web.server.service.notification;

public class Binding
{
    private final String _url;
    private final String secureUrl;
    
    Binding(String url, String url2) {
        _url = url;
        secureUrl = url2;
    }
    
    public String getUrl() {
        return _url;
    }
    
    public String getSecureUrl() {
        return secureUrl;
    }
}
