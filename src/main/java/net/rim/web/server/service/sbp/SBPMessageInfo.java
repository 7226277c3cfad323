/*
 * Push message record that also carries an XML body string, set and read through a plain getter
 * and setter.
 */
package net.rim.web.server.service.sbp;

import net.rim.web.server.service.push.PushMessageInfo;

public class SBPMessageInfo extends PushMessageInfo {

    private String xmlBody;

    public String getXmlBody() {
        return xmlBody;
    }

    public void setXmlBody(String xmlBody) {
        this.xmlBody = xmlBody;
    }

}
