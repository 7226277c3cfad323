package net.rim.ide;

import net.rim.ide.WorkspaceFilesContents.BuildThread;

/**
 * The object that determines what to do when the build thread needs to launch the simulator.
 */
class LaunchSimulatorTask implements Runnable
{
    /**
     * run() casts this thread's contents to WindowContents, so other contents types throw
     * ClassCastException.
     */
    private final BuildThread buildThread;

    /**
     * Constructs a new LaunchSimulatorTask with the given BuildThread.
     * 
     * @param buildThread The BuildThread to base behaviours off of.
     */
    LaunchSimulatorTask( BuildThread buildThread )
    {
        this.buildThread = buildThread;
    }

    /**
     * Launches the simulator, reporting any error to the IDE.
     */
    public void run()
    {
        // Only IDEError is caught and reported. If the launch throws, the build messages are not
        // re-parsed.
        try {
            ( (WindowContents) buildThread.owner )._ide.getDebugger().launchSimulator();
            ( (WindowContents) buildThread.owner )._ide.getBuildMessages().parseErrorMessages();
        } catch ( IDEError e ) {
            ( (WindowContents) buildThread.owner )._ide.error( e );
        }
    }
}
