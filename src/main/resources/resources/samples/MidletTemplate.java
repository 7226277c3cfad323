/*
 * MidletTemplate.java
 *
 * AUTO_COPYRIGHT_SUB_TAG
 */

package template;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Bare MIDlet whose lifecycle methods do nothing; startApp and destroyApp may throw
 * MIDletStateChangeException to refuse a state change.
 */
public class MidletTemplate extends MIDlet
{
    public MidletTemplate()
    {
    }

    protected void startApp() throws MIDletStateChangeException
    {
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
    }
}
