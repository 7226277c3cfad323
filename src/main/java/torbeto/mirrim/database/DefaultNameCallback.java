/*
 * Name callback whose prompt is always the string no.
 */
package torbeto.mirrim.database;

import javax.security.auth.callback.NameCallback;

public class DefaultNameCallback extends NameCallback {
    public DefaultNameCallback() {
    	super("no");
    }
}
