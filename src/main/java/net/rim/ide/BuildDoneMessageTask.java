package net.rim.ide;

import net.rim.ide.WorkspaceFilesContents.BuildThread;

/**
 * The object that determines what to do when the build thread has finished the build
 * process.
 */
class BuildDoneMessageTask implements Runnable
{
    /**
     * run() casts this thread's contents to WindowContents, so any other contents type fails with
     * ClassCastException when the task runs.
     */
    private final BuildThread buildThread;

    /**
     * Constructs a new BuildDoneMessageTask with the given BuildThread.
     * 
     * @param buildThread The BuildThread to base behaviours off of.
     */
    BuildDoneMessageTask( BuildThread buildThread )
    {
        this.buildThread = buildThread;
    }

    /**
     * Reports that the build is done.
     */
    public void run()
    {
        ( (WindowContents) buildThread.owner )._ide.getBuildMessages().addMessage(
                "InfoBuildDone" );
        ( (WindowContents) buildThread.owner )._ide.getBuildMessages().parseErrorMessages();
    }
}
