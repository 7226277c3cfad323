/*
 * Sends log messages to a native event log through a native library instead of through a Logger
 * and flush thread. The static block tries to load the library once, first from the library path
 * and then from a bin directory relative to the working directory, and picks the event source name
 * from the MDSType system property. startLogger registers that source and keeps the returned
 * handle, log reports each message against that handle, and stopLogger releases it. If the library
 * never loaded, startLogger does nothing, running stays false and log drops every message.
 */
package net.rim.shared.service.log;

public class NTEventLogTarget extends LogTarget
{
	int handle = 0;
	static boolean libloaded = false;
	static String eventSource;
	
	static
    {
    		try
    		{
    			System.loadLibrary("NTEventLogger");
    			libloaded = true;
    			if ("BBIM".equals(System.getProperty("MDSType")))
    		    		eventSource = "BlackBerry Collaboration Service";
    		    	else
    		    		eventSource = "BlackBerry Mobile Data Service";		    	    
    		}
    		catch (UnsatisfiedLinkError usle)
    		{
    			// Fall back to loading the DLL from the bin directory
    			String libfile = System.getProperty("user.dir") + "/../../bin";

    			try
    			{
    				System.load(libfile + "/NTEventLogger.dll");
    				libloaded = true;
    				if ("BBIM".equals(System.getProperty("MDSType")))
    					eventSource = "BlackBerry Collaboration Service";
    				else
    					eventSource = "BlackBerry Mobile Data Service";
    			}
    			catch (UnsatisfiedLinkError l)
    			{
    				libloaded = false;
    			}    		    			
    		}
    }
	
	public NTEventLogTarget(int level)
    {
        super(level);
        if(messageLayout == null)
        {
            messageLayout = new DefaultMessageLayout();
        }
        // No thread is started and no Logger is set; log reports each message directly through the
        // native call.
        running = false;
    }

	public void startLogger()
	{		
		// A second start while running is ignored, so the source is registered only once per
		// start/stop cycle.
		if (libloaded && !running)
    		{
    			try
    			{
    				handle = registerEventSource(eventSource);
    				running = true;
    			    	
    			}
    			catch (Throwable t)
    			{
    			}
    		}
	}


	public synchronized void stopLogger()
	{
		if (running)
		{
			try 
			{
				deregisterEventSource(handle); 
			}
			catch (Throwable t)
    			{
    			}
    			running = false;
		}
	}


	synchronized void log(LogMessage info)
    {		
    		if (running)
    		{	    	
	        int level = info.getLevel();
	        // A message passes only when its level is at or below loggingLevel: with level 4,
	        // messages at levels 1 to 4 are reported and level 5 is dropped.
	        if(loggingLevel < level)
	        {
	        	//do not log it
	        }
	        else
	        {
		        if(messageLayout == null) messageLayout = new DefaultMessageLayout();
		        
		        try
		    		{		    			
		    			reportEvent(handle, messageLayout.layoutLogMessage(info).toString(), info.getLevel(), info.getId()); 
		    		}
		    		catch (Throwable t)
		    		{
		    			// A native failure switches the target off, so later messages are dropped
		    			// until startLogger runs again.
		    			running = false;
		    		}
	        }
        }
    }
	
   	private native int registerEventSource(String name);
   	private native void reportEvent(int handle, String s, int eventType, int eventId);
   	private native void deregisterEventSource(int handle);
   	
   	public static void main(String[] args)
    {  
   		    	
		// Manual check: threshold 4 lets all three messages, at levels 1 to 3, reach the event
		// log.
		NTEventLogTarget t = new NTEventLogTarget(4); 
		
		LogMessage msg;
		t.startLogger();
		
		String test = "MDS NTEventLogger test - English " + "\u4e2d\u6587" + " \u3042\u3044\u3046\u3048\u304a";		
		
		msg = new LogMessage(1, test + "#09");
		t.log(msg);
		msg = new LogMessage(2, test + "#59");
		t.log(msg);
		msg = new LogMessage(3, test + "#99");
		t.log(msg);
		
		t.stopLogger();
    }
}
