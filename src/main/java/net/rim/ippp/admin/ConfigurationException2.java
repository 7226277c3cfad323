/*
 * Checked exception whose only content is the message passed to Exception.
 */
package net.rim.ippp.admin;

public class ConfigurationException2 extends Exception {
    public ConfigurationException2(String name) {
        super(name);
    }
}
