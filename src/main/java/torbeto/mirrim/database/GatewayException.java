/*
 * Checked exception that carries an optional message and nothing else.
 */
package torbeto.mirrim.database;

public class GatewayException extends Exception
{
    public GatewayException() {
    }
    
    public GatewayException(final String s) {
        super(s);
    }
}
