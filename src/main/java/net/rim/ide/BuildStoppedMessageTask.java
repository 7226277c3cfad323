package net.rim.ide;

import net.rim.ide.WorkspaceFilesContents.BuildThread;

/**
 * The object that determines what to do when the build thread has been stopped.
 */
class BuildStoppedMessageTask implements Runnable
{
    /**
     * run() casts this thread's contents to WindowContents, so any other contents type fails with
     * ClassCastException when the task runs.
     */
    private final BuildThread buildThread;

    /**
     * Constructs a new BuildStoppedMessageTask with the given BuildThread.
     * 
     * @param buildThread The BuildThread to base behaviours off of.
     */
    BuildStoppedMessageTask( BuildThread buildThread )
    {
        this.buildThread = buildThread;
    }

    /**
     * Reports that the build was stopped.
     */
    public void run()
    {
        ( (WindowContents) buildThread.owner )._ide.getBuildMessages().addMessage(
                "InfoBuildStopped" );
        ( (WindowContents) buildThread.owner )._ide.getBuildMessages().parseErrorMessages();
    }
}
