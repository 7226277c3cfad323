/*
 * Checked exception that carries only a message string.
 */
package net.rim.utility.xml.parsers;

public class ParserConfigurationException extends Exception {

    public ParserConfigurationException(String message) {
        super(message);
    }

}
