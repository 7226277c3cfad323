package net.rim.protocol.fslayer.thread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;

import net.rim.protocol.fslayer.LayerRegistry;
import net.rim.protocol.fslayer.holder.FilterOutputHolder;
import net.rim.protocol.fslayer.logging.FsLayerLog;
import net.rim.protocol.fslayer.logging.LogConstants;
import net.rim.protocol.fslayer.packet.Packet;
import net.rim.service.ServicePipes;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * This is the receiver thread. 
 * This thread reads packet files from the source directory and passes them up the service stack layers.
 */
public class ReceiverThread extends Thread {
	
	/**
	 * Stays null when no pipes are registered; Packet.sendTo then drops every packet.
	 */
	private FilterOutputHolder outputConnection;
	
	private int datagramSize;
	
	/**
	 * Only idleLog is created here; packetLog is created in initialize().
	 */
	private PaneLogAttribute packetLog,idleLog = new PaneLogAttribute();

	private String sourceDir;
	
	private static final String DEFAULT_SOURCE_DIR = "mobitex_simulator";
	private static final int PERIOD = 1000;
	private static final String MAIN_ADDRESS = "00123456";
	private static final String MANAGEMENT_ADDRESS = "00101386";
	/**
	 * Files whose names contain this string are the ones read and passed up; files containing
	 * ".temp" are skipped.
	 */
	private static final String MAIN_ADDRESS_FILE = MAIN_ADDRESS + ".s";
	private static final String TEMP_SUFFIX = ".temp";
	
	
	public ReceiverThread() {
		super();
		// Every constructor calls initialize(), so LayerRegistry must already hold the service and
		// pipes when the thread is created.
		initialize();
	}

	/**
	 * @param target
	 */
	public ReceiverThread(Runnable target) {
		super(target);
		initialize();
	}

	/**
	 * @param target
	 * @param name
	 */
	public ReceiverThread(Runnable target, String name) {
		super(target, name);
		initialize();
	}

	/**
	 * @param name
	 */
	public ReceiverThread(String name) {
		super(name);
		initialize();
	}

	/**
	 * @param group
	 * @param target
	 */
	public ReceiverThread(ThreadGroup group, Runnable target) {
		super(group, target);
		initialize();
	}

	/**
	 * @param group
	 * @param target
	 * @param name
	 */
	public ReceiverThread(ThreadGroup group, Runnable target, String name) {
		super(group, target, name);
		initialize();
	}

	/**
	 * @param group
	 * @param name
	 */
	public ReceiverThread(ThreadGroup group, String name) {
		super(group, name);
		initialize();
	}

	private String getSourceDir() {
		return sourceDir;
	}
	
	/**
	 * prepares the source directory and the output connection
	 */
	public void initialize() {
		packetLog = new PaneLogAttribute();
		setSourceDir(LayerRegistry.getService().getProperties().getProperty("FS.sourceDir", DEFAULT_SOURCE_DIR));
	
		File sourceDirHandle = new File(getSourceDir());
		
		sourceDirHandle.mkdirs();
		
		// create 2 files one for mobitex_simulator_management, and 
		// another for mobitex_simulator 
		// unique addresses on net simulator
		
		File managementFile = new File(getSourceDir()+File.separator+MANAGEMENT_ADDRESS + ".man");
		// createNewFile leaves an existing file untouched; failures are logged and do not stop
		// initialization.
		try {
			managementFile.createNewFile();
		} catch (IOException e) {
			FsLayerLog.logStackTraceOfThrowable(e);
		}

		File serviceFile = new File(getSourceDir()+File.separator+MAIN_ADDRESS + ".man");
		try {
			serviceFile.createNewFile();
		} catch (IOException e) {
			FsLayerLog.logStackTraceOfThrowable(e);
		}
		
		
		// Only the first pipe from the Hashtable enumeration is used; with several pipes, which
		// one that is is not fixed.
		Enumeration pipeEnum = LayerRegistry.getPipes().elements();
		if (pipeEnum.hasMoreElements()) {
			ServicePipes pipes = (ServicePipes) pipeEnum.nextElement();
			outputConnection = new FilterOutputHolder();
			outputConnection.setOutputStream(pipes.getServiceToServiceFilterOutputStream());
		}
	}

	/**
	 * supplies the runnable code to the thread
	 */
	@Override
	public void run() {
		String[] toBeProcessed=null;
		String[] source = null;
		ArrayList processNames = null;
		//	performs the operation of reading and writing
		Packet packet = null;
		int counter;
		File sourceDirectory = new File(getSourceDir());
			
		//	logs the following successful status
		FsLayerLog.logThreadStatus(getName(), LogConstants.STARTED_KEY);
		while(!LayerRegistry.isLayerStopping()){
			//	main action of the thread
			
			try{
			
				// list() returns null when the path is not a readable directory; a
				// SecurityException is mapped to null too.
				source = sourceDirectory.list();
				
			}catch(SecurityException se){
			
				source = null;
			
			}
			// we got the file list on the source Directory
	
			processNames =  new ArrayList();
			// an unreadable directory is treated as an empty one
			for(counter=0;source != null && counter < source.length;counter++){
				// Matching is by substring, so names carrying a counter after ".s" still match.
				// ".temp" names are skipped because they are still being written or read.
				if(source[counter].indexOf(MAIN_ADDRESS_FILE) != -1 && source[counter].indexOf(TEMP_SUFFIX) == -1){
					processNames.add(source[counter]);
				}else{
					// Files for MANAGEMENT_ADDRESS are deleted without being read.
					if(source[counter].indexOf(MANAGEMENT_ADDRESS + ".s") != -1){
						File thisFile = new File(getSourceDir()+File.separator+source[counter]);
						thisFile.delete();
					}
				}
			}
			
			toBeProcessed= (String[]) processNames.toArray(new String[0]);
			
			// Waits up to PERIOD ms only when nothing was found. An interrupt ends the wait early,
			// and the interrupt flag is set again.
			if(toBeProcessed.length == 0 ){
				
				try{
					synchronized(this){
					
						wait(PERIOD);
						
					}
					
				}catch(InterruptedException ie){
					// was interrupted
					interrupt();
				}
			}
			File sourceFile=null;
			File moveDestination=null;
			for(counter=0;counter < toBeProcessed.length;counter++){ 
				
				sourceFile = new File(this.getSourceDir()+File.separator+toBeProcessed[counter]);
				if(!(sourceFile.isDirectory()) && sourceFile.exists()){
					
					// Renaming to ".temp" hides the file from the next scan. If the open or read
					// fails, the rest of this batch is left until the next scan.
					moveDestination = new File(this.getSourceDir()+File.separator+toBeProcessed[counter]+".temp");
					// move to temp
					sourceFile.renameTo(moveDestination);
					FileInputStream fi;
					try {
						fi = new FileInputStream(moveDestination);
					} catch (FileNotFoundException e) {
						FsLayerLog.logStackTraceOfThrowable(e);
						break;
					}
					// The buffer size comes from the file length cast to int, and a single read()
					// call fills it.
					byte[] contents = new byte[(int) moveDestination.length()];
					try {
						fi.read(contents);
					} catch (IOException e) {
						FsLayerLog.logStackTraceOfThrowable(e);
						break;
					}
					packet = new Packet(contents);
					
					try {
						fi.close();
					} catch (IOException e) {
						FsLayerLog.logStackTraceOfThrowable(e);
					}

					// The file is deleted before the packet is sent, so a failed send is not
					// retried.
					contents=null;
					// remove the file
					moveDestination.delete();
					fi=null;
					if(LayerRegistry.isLoggingEnabled()){
						packet.appendLogAttributes(packetLog);
						FsLayerLog.log(packetLog.toString());
						packetLog.reset();	
					}
					// send the packet up the network link stack 
					packet.sendTo(outputConnection);
					packet = null;
				}
			}
			//	make sure the variables are all clear to null

			source=null;
	
		}
		FsLayerLog.logThreadStatus(getName(), LogConstants.STOPPED_KEY);
	}

	/**
	 * sets the sourceDir 
	 * @param sourceDirectory the name of the source directory
	 */
	private void setSourceDir(String sourceDirectory ){
		this.sourceDir = sourceDirectory;
	}
	
}
