package net.rim.ide;

import net.rim.ide.WorkspaceFilesContents.BuildThread;

/**
 * The object that determines what to do when the build thread encounters an error.
 */
class BuildErrorMessageTask implements Runnable
{
    /**
     * run() casts this thread's contents to WindowContents, so other contents types throw
     * ClassCastException when the task runs.
     */
    private final BuildThread buildThread;

    /**
     * Constructs a new BuildErrorMessageTask with the given BuildThread.
     * 
     * @param buildThread The BuildThread to base behaviours off of.
     */
    BuildErrorMessageTask( BuildThread buildThread )
    {
        this.buildThread = buildThread;
    }

    /**
     * Reports that the build failed.
     */
    public void run()
    {
        ( (WindowContents) buildThread.owner )._ide.getBuildMessages().addMessage(
                "ErrorInBuild" );
        ( (WindowContents) buildThread.owner )._ide.getBuildMessages().parseErrorMessages();
    }
}
