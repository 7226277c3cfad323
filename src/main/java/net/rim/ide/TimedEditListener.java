package net.rim.ide;

/**
 * Receives an event a certain time after the user has modified a TimedEditField.
 *
 */
interface TimedEditListener
{
    /**
     * Called on the Swing event thread, since javax.swing.Timer fires its actions there.
     */
    void timedEditFired();
}
