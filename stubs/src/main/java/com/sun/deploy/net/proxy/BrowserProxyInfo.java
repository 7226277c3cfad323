/*
 * Stand-in for the browser proxy settings of the Java deployment toolkit (com.sun.deploy), which
 * is not served: only what the server's PAC proxy selector calls.
 */
package com.sun.deploy.net.proxy;

public class BrowserProxyInfo {

    private String autoConfigURL;
    private int type;

    public void setAutoConfigURL(String url) {
        this.autoConfigURL = url;
    }

    public String getAutoConfigURL() {
        return autoConfigURL;
    }

    /**
     * Sets how proxies are chosen; 2 means by the auto-config (PAC) script.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
