/*
 * Sends a JSON request over a pooled named pipe and reads the reply on the same pipe. Each message
 * is framed as a 4-byte little-endian length followed by that many UTF-8 bytes. A pipe whose write
 * fails goes back to the pool through releasePipeLater, and the request is retried once on another
 * pipe.
 */
package net.rim.protocol.im.service.ucma;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.rim.protocol.im.logging.Logger2;
import net.rim.shared.service.log.LogService;

public class PipeClient {

    private static final int DEFAULT_PIPE_COUNT = 1;
    String pipeName;
    private PipePool pipePool;

    public PipeClient(String pipeName) {
        this(pipeName, DEFAULT_PIPE_COUNT);
    }

    public PipeClient(String pipeName, int numPipes) {
        this.pipeName = pipeName;
        // numPipes goes straight to PipePool; the one-argument constructor asks for a single pipe.
        this.pipePool = new PipePool(this, numPipes);
    }

    public synchronized void shutdown() {
        pipePool.shutdown();
    }

    public String send(String jsonMsg) {
        NamedPipeFile pipe = pipePool.acquirePipe();

        boolean writeSuccess = writeMessage(pipe, jsonMsg);
        // A failed write is repeated on a newly acquired pipe; if that second write also fails,
        // null is returned without reading.
        if (!writeSuccess) {
            pipePool.releasePipeLater(pipe);
            pipe = pipePool.acquirePipe();

            if (!writeMessage(pipe, jsonMsg)) {
                pipePool.releasePipeLater(pipe);
                return null;
            }
        }

        // readMessage returns null on any error, and the pipe is still released normally here, not
        // through releasePipeLater.
        String response = readMessage(pipe);

        pipePool.releasePipe(pipe);
        return response;
    }

    private boolean writeMessage(NamedPipeFile pipe, String jsonMsg) {
        boolean success = true;
        try {
            // The limit is checked against the character count, while the header carries the UTF-8
            // byte count.
            if (jsonMsg == null || jsonMsg.length() > UcmaConstants.MAX_MESSAGE_SIZE) {
                throw new Exception("Invalid message size");
            }

            ByteBuffer headerBuffer = ByteBuffer.allocate(4);
            headerBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byte[] messageBytes = jsonMsg.getBytes("UTF-8");
            // Example: "{}" encodes to 2 bytes, so the header is 02 00 00 00 and 6 bytes go out in
            // all.
            headerBuffer.putInt(messageBytes.length);

            pipe.write(headerBuffer.array());
            pipe.write(messageBytes);
            
        } catch (Exception e) {
            Logger2.log(LogService.LEVEL_ERROR,
                UcmaLogHelper.formatLogMessage(
                    "Error while sending message on pipe " + pipe.getName() + ": " + e));
            success = false;
        }
        return success;
    }

    private String readMessage(NamedPipeFile pipe) {
        ByteBuffer headerBuffer = ByteBuffer.allocate(4);
        headerBuffer.order(ByteOrder.LITTLE_ENDIAN);
        String response = null;
        try {
            pipe.read(headerBuffer.array());
            int messageSize = headerBuffer.getInt();
            // A negative size passes this check but fails in the array allocation below, which
            // also ends in a null response.
            if (messageSize > UcmaConstants.MAX_MESSAGE_SIZE) {
                throw new Exception("Message too large");
            }
            
            byte[] dataBuffer = new byte[messageSize];
            pipe.read(dataBuffer);
            response = new String(dataBuffer, "UTF-8");
        } catch (Exception e) {
            Logger2.log(LogService.LEVEL_ERROR,
                UcmaLogHelper.formatLogMessage(
                    "Error while reading message from pipe " + pipe.getName() + ": " + e));
        }
        
        return response;
    }
}
