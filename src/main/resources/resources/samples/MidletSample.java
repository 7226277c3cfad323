/*
 * MidletSample.java
 *
 * AUTO_COPYRIGHT_SUB_TAG
 */

package sample;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

// A form with a greeting and an Exit command.
public class MidletSample extends MIDlet implements CommandListener
{
    /**
     * Kept as a field so commandAction can recognise the command by reference.
     */
    private Command _exit = new Command("Exit", Command.EXIT, 1);
    private Form _form = new Form("MidletSample");

    public MidletSample()
    {
        _form.append("Hello World");
        _form.addCommand(_exit);
        // Registering this object as listener routes the Exit command to commandAction.
        _form.setCommandListener(this);
    }

    protected void startApp()
    {
        // Each call, including a restart after pauseApp, shows the one form built in the
        // constructor.
        Display.getDisplay(this).setCurrent(_form);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }

    public void commandAction(Command c, Displayable d)
    {
        if (c == _exit)
        {
            // destroyApp is called by hand because notifyDestroyed does not call it;
            // notifyDestroyed then tells the platform the MIDlet has ended.
            destroyApp(false);
            notifyDestroyed();
        }
    }
}
