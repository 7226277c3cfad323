package net.rim.protocol.fslayer.thread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

import net.rim.protocol.fslayer.LayerRegistry;
import net.rim.protocol.fslayer.logging.FsLayerLog;
import net.rim.protocol.fslayer.logging.LogConstants;
import net.rim.protocol.fslayer.packet.Packet;
import net.rim.service.ServicePipes;
import net.rim.service.ServiceToServiceFilterInputStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * This is a sender thread. 
 * This thread receives packets from a pipe and writes them to files in the source directory
 */
public class SenderThread extends Thread {
	
	private String destination;
	
	private ServicePipes pipe;
	
	private PaneLogAttribute packetLog;	
	
	private static final String TEMP_SUFFIX = ".temp";
	
	private String sourceDir;
	
	private static final String DEFAULT_SOURCE_DIR = "mobitex_simulator";

	public SenderThread() {
		super();
	}

	/**
	 * @param target
	 */
	public SenderThread(Runnable target) {
		super(target);
	}

	/**
	 * @param target
	 * @param name
	 */
	public SenderThread(Runnable target, String name) {
		super(target, name);
	}

	/**
	 * @param name
	 */
	public SenderThread(String name) {
		super(name);
	}

	/**
	 * @param group
	 * @param target
	 */
	public SenderThread(ThreadGroup group, Runnable target) {
		super(group, target);
	}

	/**
	 * @param group
	 * @param target
	 * @param name
	 */
	public SenderThread(ThreadGroup group, Runnable target, String name) {
		super(group, target, name);
	}

	/**
	 * @param group
	 * @param name
	 */
	public SenderThread(ThreadGroup group, String name) {
		super(group, name);
	}
	
	private ServicePipes getPipe() {
		return pipe;
	}
		
	private String getDestination() {
		return destination;
	}

	private String getSourceDir() {
		return sourceDir;
	}
	
	/**
	 * initializes the thread
	 * @param pipeName the pipe to read from
	 */
	public void configure(String pipeName) {
		packetLog = new PaneLogAttribute();
		setSourceDir(LayerRegistry.getService().getProperties().getProperty("FS.sourceDir", DEFAULT_SOURCE_DIR));
		setDestination(pipeName);
		// The pipe is looked up by this thread's pipe name, so FsLayer must register the pipes
		// before calling configure().
		setPipe((ServicePipes) LayerRegistry.getPipes().get(getDestination()));
	}

	/**
	 * runs the thread
	 */
	@Override
	public void run() {
		Packet receivedPacket = null;
		File toSend=null;
		FileOutputStream fos = null;
		// configure() must run before start(), because the pipe is read here.
		ServiceToServiceFilterInputStream is = getPipe().getServicetoServiceFilterInputStream();
		byte[] rawDataReceived;
		int counter=0;
		
		FsLayerLog.logThreadStatus(getName(), LogConstants.STARTED_KEY);
		
		while (!LayerRegistry.isLayerStopping()) {
			//	performs the repeated operations until interrupted

			// call the blocking method
			try {
				// Blocks until a packet arrives. An InterruptedIOException sets the interrupt flag
				// again.
				receivedPacket = (Packet) is.readPacket();
				if (LayerRegistry.isLoggingEnabled()) {
					receivedPacket.appendLogAttributes(packetLog);
					FsLayerLog.log(packetLog.toString());
					packetLog.reset();
				}
			} catch (InterruptedIOException t) {
				//	non critical exception
				interrupt();
				continue;
			} catch (Throwable t) {
				FsLayerLog.logStackTraceOfThrowable(t);
				continue;
			}
			
			// Make a new file, write receivedPacket to that file.
			int inetAddrInt=0;
			String inetAddress;
			
			rawDataReceived = receivedPacket.getAddress();
			
				// Uses only the first three address bytes, most significant first, so the address
				// must hold at least three bytes. For example, {0x01, 0x02, 0x03} gives 65536 +
				// 512 + 3 = 66051. The result is at most 16777215, which is 8 digits.
				inetAddrInt = 
					+(((rawDataReceived[0] & 0xFF) <<16) + // MSB comes first 
					(((rawDataReceived[1] & 0xFF) <<8 )+ // in the array
					(((rawDataReceived[2] & 0xFF) << 0))));
				
				inetAddress = Integer.toString(inetAddrInt);

			// Copy inetAddress to a String
			
			File sourceFile=new File(getSourceDir()+File.separator+inetAddress+".s"+counter+TEMP_SUFFIX);
			 
			// The packet is written under a ".temp" name first, so ReceiverThread, which skips
			// those names, never reads a half-written file.
			FsLayerLog.log("Sending packet to " + sourceFile.getName());
			
			try {
				fos = new FileOutputStream(sourceFile);
				fos.write(receivedPacket.getData(),0,receivedPacket.getLength().intValue());
				fos.close();
				
			} catch (IOException e) {
				FsLayerLog.logStackTraceOfThrowable(e);
				
				// A write failure skips the rename and leaves counter unchanged.
				continue;
				
			}

			// check for the length of the string inetAddress
			// if it is shorter than 8 characters put leading zeros '0's until it is

			int leadingZero = 8-inetAddress.length();
				
			// Only the final name is padded to 8 digits, e.g. 66051 becomes "00066051"; the temp
			// name above keeps the unpadded number.
			if(leadingZero > 0){
					
				for(int i=leadingZero;i>0;i--){
						
					inetAddress = '0'+inetAddress;
						
				}
					
				}
			
				toSend = new File(getSourceDir()+File.separator+inetAddress+".s"+counter);

				long totalTimeElapsed = 0;
				// Waits at most 10 seconds (20 × 500 ms) for a file with the same name to be
				// consumed. After that, the rename loop below removes a file still left under that
				// name and retries every 50 ms until it succeeds.
				while(toSend.exists() && totalTimeElapsed < 10000){
					// wait up to 10 seconds for a previous file of the same name to be picked up
					try{
		
						Thread.sleep(500);
						totalTimeElapsed += 500;
									
					}catch(InterruptedException ie){
		
						ie.printStackTrace();
									
					}
			
				}
				
				while(!(sourceFile.renameTo(toSend))){

					toSend.delete();
					try{
						
						Thread.sleep(50);
						
					}catch(InterruptedException ie){
						
						ie.printStackTrace();
						
					}
					
				}

					counter++;
					// counter cycles 0..9 and is part of the file name, so up to ten files per
					// address can be pending. After every second packet the thread pauses for 500
					// ms.
					counter%=10;
					
					receivedPacket = null;
					
					if(counter%2 == 0){
					try{
						
						Thread.sleep(500);
					
					}catch(InterruptedException ie){
					
						ie.printStackTrace();
					
					}
					}
				
				// release the control for other threads.
		}
		FsLayerLog.logThreadStatus(getName(), LogConstants.STOPPED_KEY);
	}
	
	/**
	 * sets the pipe to read from
	 * @param newPipe the pipes to read from
	 */
	private void setPipe(ServicePipes newPipe) {
		this.pipe = newPipe;
	}
	
	/**
	 * sets the destination of the data that is being sent 
	 * @param dest the pipe name
	 */
	public void setDestination(String dest ){
		destination = dest;
	}
	
	/**
	 * sets the sourceDir 
	 * @param sourceDirectory the name of the source directory
	 */
	private void setSourceDir(String sourceDirectory ){
		sourceDir = sourceDirectory;
	}
	
}
