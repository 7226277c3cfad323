/*
 * Fixed-size pool of client-side named pipes, named owner.pipeName plus 1 through poolSize. A fair
 * Semaphore counts the free pipes and inUse marks which slots are lent out. acquirePipe takes a
 * permit and then claims the first free slot. releasePipe frees the slot and returns a permit only
 * if that pipe was really lent out, so a duplicate or unknown release adds no permit. The
 * constructor connects the slots in order and stops at the first failure; releasePipeLater hands a
 * pipe to a PipeRecreator thread instead of freeing it.
 */
package net.rim.protocol.im.service.ucma;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.Semaphore;

import lombok.Lombok;
import net.rim.protocol.im.logging.Logger2;
import net.rim.shared.service.log.LogService;

class PipePool {

  /**
   * With the 200 ms sleep before each attempt, one pipe waits about 20 seconds before giving up.
   */
  private static final int MAX_CONNECT_ATTEMPTS = 100;

  final PipeClient owner;

  final Semaphore permits;

  NamedPipeFile[] pipes;

  private boolean[] inUse;

  int poolSize;

  public PipePool(PipeClient pipeClient, int poolSize) {
    owner = pipeClient;
    this.poolSize = poolSize;
    // A fair semaphore serves blocked callers in arrival order.
    permits = new Semaphore(this.poolSize, true);
    pipes = new NamedPipeFile[this.poolSize];
    inUse = new boolean[this.poolSize];

    try {
      for (int i = 0; i < this.poolSize; i++) {
        connectPipe(i);
      }
    }
    catch (Exception e) {
      Logger2.log(LogService.LEVEL_ERROR, e);
      // Unconnected slots are withheld only while some pipe is connected; a pool with none keeps
      // its permits, so a send fails instead of blocking for ever.
      for (int i = 0; i < this.poolSize; i++) {
        // With a pool of 4 where indices 0 and 1 connected and index 2 failed, indices 2 and 3 are
        // marked in use and two permits are taken, leaving two permits for the two real pipes.
        if (pipes[i] == null && pipes[0] != null) {
          inUse[i] = true;
          permits.acquireUninterruptibly();
        }
      }
    }
  }

  final void connectPipe(int index) {
    try {
      int connectCount = 0;
      boolean connected = false;

      while (!connected) {
        connectCount++;
        if (connectCount > MAX_CONNECT_ATTEMPTS) {
          // Names are 1-based, so index 0 opens pipeName + "1".
          throw new Exception("Expected OCSC pipe " + owner.pipeName +
            (index + 1) + " does not exist");
        }

        // wait until pipe exists
        Thread.sleep(200);
        try {
          pipes[index] = new NamedPipeFile(owner.pipeName + (index +
            1));
          Logger2.log(LogService.LEVEL_DEBUG, UcmaLogHelper.formatLogMessage("Duplex named pipe client created pipe " +
            pipes[index].getName()));
          connected = true;
          // The slot is marked free once connected, whatever its earlier state.
          inUse[index] = false;
        }
        catch (FileNotFoundException e) {
          // pipe isn't ready yet, will retry in 200ms...
        }
      }
    }
    catch (Throwable thr) {
      // sneakyThrow rethrows the original exception, checked or not, without declaring it, so the
      // constructor's catch receives it unchanged.
      throw Lombok.sneakyThrow(thr);
    }
  }

  public NamedPipeFile acquirePipe() {
    // Blocks, ignoring interrupts, until a permit is free.
    permits.acquireUninterruptibly();
    return claimFreePipe();
  }

  public void releasePipe(NamedPipeFile nextPipeToUse) {
    boolean released = markPipeFree(nextPipeToUse);
    if (released) {
      permits.release();
    }
  }

  private synchronized NamedPipeFile claimFreePipe() {
    for (int i = 0; i < poolSize; i++) {
      if (!inUse[i]) {
        inUse[i] = true;
        return pipes[i];
      }
    }
    // Reached only when every slot is marked in use; the caller then gets null.
    return null;
  }

  private synchronized boolean markPipeFree(NamedPipeFile finishedWithPipe) {
    for (int i = 0; i < poolSize; i++) {
      // Matching uses reference identity, not equals.
      if (finishedWithPipe == pipes[i]) {
        if (inUse[i]) {
          inUse[i] = false;
          return true;
        }
        else {
          return false;
        }
      }
    }
    // A pipe that is not in the pool frees nothing and returns no permit.
    return false;
  }

  /**
   * Closes each connected pipe, logs any close error and carries on; permits and inUse are left as
   * they are.
   */
  public synchronized void shutdown() {

    for (int i = 0; i < poolSize; i++) {
      try {
        if (pipes[i] != null) {
          Logger2.log(LogService.LEVEL_DEBUG, UcmaLogHelper.formatLogMessage("Duplex named pipe client pool closing pipe " +
            pipes[i].getName()));
          pipes[i].close();
        }
      }
      catch (IOException e) {
        Logger2.log(LogService.LEVEL_DEBUG, UcmaLogHelper.formatLogMessage("Error closing pipe " +
          pipes[i].getName() + " - " + e.getMessage()));
      }
    }
  }

  public void releasePipeLater(NamedPipeFile currentPipeToUse) {
    // The pipe is not freed here; the recreator receives both the pool and the pipe.
    PipeRecreator pipeRecreator = new PipeRecreator(this, currentPipeToUse);
    pipeRecreator.start();
  }
}
