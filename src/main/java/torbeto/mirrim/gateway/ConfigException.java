/*
 * Checked exception that carries nothing but an optional message.
 */
package torbeto.mirrim.gateway;

public class ConfigException extends Exception {

    public ConfigException() {
        super();
    }

    /**
     * 
     * @param message
     */
    public ConfigException(String message) {
        super(message);
    }

}
