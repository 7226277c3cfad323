/*
 * Capacity for the output stream used when there is no chunking: it never reports ready, and its
 * size is the transcoder's per-device buffer size.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.transcode.response;

import net.rim.utility.buffer2.Capacity;

class StreamSettings implements Capacity
    {
      final ResponseBodyHandler owner;

      StreamSettings(ResponseBodyHandler owner)
      {
        this.owner = owner;
      }
      @Override
      public boolean isReady() {
        return false;
      }
      @Override
      public int size() {
        return this.owner.transcoder.bufferSize;
      }
    }
