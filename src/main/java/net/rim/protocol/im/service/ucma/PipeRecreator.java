/*
 * Background thread that replaces one broken pipe in a PipePool. It finds the first slot holding a
 * pipe with the same name, closes it, reconnects that slot and returns a permit to the pool.
 */
package net.rim.protocol.im.service.ucma;

import net.rim.protocol.im.logging.Logger2;
import net.rim.shared.service.log.LogService;

class PipeRecreator extends Thread {
  final NamedPipeFile pipe;

  final PipePool pool;

  PipeRecreator(PipePool pipePool, NamedPipeFile pipe) {
    pool = pipePool;
    this.pipe = pipe;
  }

  @Override
  public void run() {
    for (int i = 0; i < pool.poolSize; i++) {
      if (pool.pipes[i].getName().equals(pipe.getName())) {
        try {
          pool.pipes[i].close();
        } catch (Exception e) {
          // Ignore
        }
        try {
          pool.connectPipe(i);
          // The permit is released only after a successful reconnect, so a slot that fails to
          // reconnect stays out of circulation.
          pool.permits.release();
        } catch (Exception e) {
          Logger2.log(LogService.LEVEL_ERROR,
              UcmaLogHelper.formatLogMessage("Could not recreate pipe " + pipe.getName()
                  + ", performance may be degraded: " + e));
        }
        break;
      }
    }
  }
}
