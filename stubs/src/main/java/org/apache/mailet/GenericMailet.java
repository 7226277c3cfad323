/*
 * Stand-in for the mailet base class of the mail server that hosts the project's mailets (the
 * Mailet API jar on the classpath holds only the interfaces). A mailet extends it and writes
 * service(Mail); the container calls init with the mailet's configuration first.
 */
package org.apache.mailet;

import javax.mail.MessagingException;

public abstract class GenericMailet implements Mailet {

    private MailetConfig config;

    /**
     * Only stores the config, unlike the Mailet API's GenericMailet, which then also calls its
     * no-argument init().
     */
    public void init(MailetConfig config) throws MessagingException {
        this.config = config;
    }

    public MailetConfig getMailetConfig() {
        return config;
    }

    public String getMailetInfo() {
        return "";
    }

    public void destroy() {
    }

    public abstract void service(Mail mail) throws MessagingException;
}
