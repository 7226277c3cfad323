/*
 * Relays length-prefixed frames from the protocol connection to the device connection. initialize
 * must run before start, which connects the protocol side and then loops: read a 4-byte size, read
 * that many bytes into a reused buffer, then write and flush them to the device. stop clears the
 * shared flag, and end of input also ends the loop; any other failure is logged and reported to
 * the device.
 */
package net.rim.protocol.iplayer.connection.handler.server.loadtest1;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;

import net.rim.protocol.iplayer.connection.handler.ConnectionHandler;
import net.rim.protocol.iplayer.device.DeviceConnectionInterface;
import net.rim.protocol.iplayer.device.exception.DeviceIOException;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.protocol.iplayer.packet.protocolconnection.ProtocolConnection;
import net.rim.utility.formatting.ThrowableStackTrace;

public class Core implements ConnectionHandler
{
	private ProtocolConnection protocolConnection;
	private DeviceConnectionInterface deviceConnection;
	private boolean shouldContinue = true;
	private byte[] buffer;

	private void cleanUP() throws IOException {

	}
	
	public void initialize(DeviceConnectionInterface deviceConnection, ProtocolConnection protocolConnection) {
		this.protocolConnection = protocolConnection;
		this.deviceConnection = deviceConnection;
	}

	/**
	 * Runs in the calling thread and returns only when the loop ends.
	 */
	public void start() throws IOException {
		this.protocolConnection.connect();

		
		DataOutputStream out = this.deviceConnection.getDataOutputStream();
		DataInputStream in = this.protocolConnection.getDataInputStream();
		
		while (this.shouldContinue) {
			int count = 0;
			
			try {
				int size = in.readInt();

				// The buffer only grows: frames of 100 then 40 bytes reuse the 100-byte array, and
				// only its first 40 bytes are written.
				if (this.buffer == null) {
					this.buffer = new byte[size];
				}
				else if (this.buffer.length < size) {
					this.buffer = new byte[size];
				}
				
				in.readFully(this.buffer, 0, size);
				count = size;

				switch (count) {
					case -1:
						shouldContinue = false;
						break;
					case 0:
						break;
					default:
						out.write(this.buffer, 0, count);
						out.flush();
						
				}
			}
			catch (InterruptedIOException e1) {
			}
			catch (EOFException e2) {
				// Reaching the end of the input stops the relay without notifying the device.
				shouldContinue = false;
			}
			catch (Throwable ex) {
				shouldContinue = false;
				
				IPLayerLogger.logStackTraceOfThrowable(1, ex);

				try {
					// The failure reaches the device with code 127 and the stack trace text.
					DeviceIOException dex = new DeviceIOException((byte) 127, ThrowableStackTrace.toString(ex));
					this.deviceConnection.sendIOException(dex);
				}
				catch (IOException ex2) {
					IPLayerLogger.logStackTraceOfThrowable(1, ex2);
				}
			}
		}
	}

   	public synchronized void stop() throws IOException 
   	{
   		// The loop sees the flag only when it next checks it, so a read already in progress
   		// finishes first.
   		this.shouldContinue = false;		
   	}

}
