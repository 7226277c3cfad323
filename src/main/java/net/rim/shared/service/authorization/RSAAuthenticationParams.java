/*
 * Keeps the current RSA option and, when the option switches to OPTION_0 or deletion at startup is
 * configured, replaces a one-thread DelayedJobPool that runs BrowserChannelDeleteThread.
 * appliesToUser decides whether RSA applies to a URI by resolving its host and testing each IPv4
 * address against five private or link-local ranges, packed into longs by ipToLong. The range
 * bounds are static but are assigned in the constructor, so at least one instance must exist
 * before appliesToUser is called. main is an interactive console test that classifies single hosts
 * or writes whole first-octet blocks into range files.
 */
package net.rim.shared.service.authorization;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.jobpool.DelayedJobPool;

/*
 * This class will set/reset RSA options (parameters) for users accordingly.
 */
public class RSAAuthenticationParams {
	/**
	 * Values for setOption; only OPTION_0 gets special handling here, because a switch to it
	 * restarts the delete job.
	 */
	public static final int OPTION_0 = 0;
	public static final int OPTION_1 = 1;
	public static final int OPTION_2 = 2;
	public static final int OPTION_3 = 3;
	
	private int option;
	/**
	 * Read from push.secuid.channel.delete.at.startup at construction; setOption clears it on its
	 * first call, so it can force at most one restart.
	 */
	private boolean deleteAtStartup;
	/**
	 * Pool that currently holds the delete job, or null before any start and after
	 * stopDeleteThread.
	 */
	private DelayedJobPool channelDeletePool = null;
	/**
	 * Inclusive bounds packed by ipToLong; every new instance writes the same values again into
	 * these shared fields.
	 */
	private static long privateClassAStart;
	private static long privateClassAEnd;
	private static long privateClassBStart;
	private static long privateClassBEnd;
	private static long privateClassCStart;
	private static long privateClassCEnd;
	private static long linkLocalAStart;
	private static long linkLocalAEnd;
	private static long linkLocalBStart;
	private static long linkLocalBEnd;
	
	public RSAAuthenticationParams() {
		option = OPTION_0;
		deleteAtStartup = RimPublicProperties.getInstance().getBooleanProperty("push.secuid.channel.delete.at.startup", false);
		privateClassAStart = ipToLong("10.0.0.0");
		privateClassAEnd = ipToLong("10.255.255.255");
		privateClassBStart = ipToLong("172.16.0.0");
		privateClassBEnd = ipToLong("172.31.255.255");
		privateClassCStart = ipToLong("192.168.0.0");
		privateClassCEnd = ipToLong("192.168.255.255");
		linkLocalAStart  = ipToLong("169.254.0.17");
		linkLocalAEnd = ipToLong("169.254.0.255");
		linkLocalBStart = ipToLong("169.254.1.0");
		linkLocalBEnd = ipToLong("169.254.255.255");		
	}

	/*
	 * Sets the new option; restarts the channel delete thread when the option changes to 0 or on the first call
	 * if deletion at startup is configured.
	 */
	public void setOption(int newOption) {
		SharedLogger.log(LogService.LEVEL_DEBUG, "existing RSA option = " + option + "  , new RSA option = " + newOption);
		// && binds tighter than ||, so the test reads (option changed and new option is 0) or
		// deleteAtStartup; e.g. 2 to 0 restarts, but 0 to 0 does not unless deleteAtStartup is
		// still set.
		if (option != newOption && newOption == OPTION_0 || deleteAtStartup) {
			// Stop comes first because startDeleteThread overwrites channelDeletePool without
			// stopping the pool it held.
			stopDeleteThread();
			startDeleteThread();
		}
		option = newOption;
		// Cleared on every call, so later calls restart only on a change to OPTION_0.
		deleteAtStartup = false;
	}
	
	/*
	 * Validates if RSA should be applied for given user and URL
	 */
	 public static boolean appliesToUser(String username, String uri) {
        InetAddress[] addresses = null;
        // The host is the text before the first colon, or the whole uri if there is none; e.g.
        // host:8080/x gives host.
        int index = uri.indexOf(':');
        String host = null;		
		if (index != -1){
			host = uri.substring(0, index);			
		}
		else {
			host = uri;
		}
		try {
			addresses = InetAddress.getAllByName(host);
		}
		catch (Exception e) {
			// Any resolution failure makes RSA apply, so an unresolvable host counts as in range.
			SharedLogger.log(LogService.LEVEL_DEBUG, "Due to a DNS resolution issue RSA Authentication will apply to URL " 
					+ uri + " for the user " + username + " regardless of patterns matching");
			return true;
		}

		// One address inside any range is enough to return true. An IPv6 result has no four
		// dot-separated parts, so ipToLong gives 0 and it falls in no range.
		for (int i = 0; i < addresses.length; ++i) {
			long ip = ipToLong(addresses[i].getHostAddress());

			if (ip >= linkLocalAStart && ip <= linkLocalAEnd ||				
					ip >= linkLocalBStart && ip <= linkLocalBEnd ||
					ip >= privateClassAStart && ip <= privateClassAEnd ||
					ip >= privateClassBStart && ip <= privateClassBEnd ||
					ip >= privateClassCStart && ip <= privateClassCEnd)
				return true;
		}
        // Reached only when every resolved address lies outside all five ranges.
        return false;
	 }
	
	/*
	 * Starts the delete thread
	 */
	public void startDeleteThread(){
		// Each call builds a new pool of size 1 in the caller's thread group, starts it, and then
		// submits one BrowserChannelDeleteThread.
		BrowserChannelDeleteThread deleteThread = new BrowserChannelDeleteThread(this);
		channelDeletePool = new DelayedJobPool("BrowserChannelDelete");
		channelDeletePool.setPoolSize(1);
		channelDeletePool.setThreadGroup(Thread.currentThread().getThreadGroup());
		channelDeletePool.start();
        channelDeletePool.submit(deleteThread);
	}
	
	/*
	 * Stops the delete thread 
	 */
	public void stopDeleteThread(){
		// The null check turns repeated calls into no-ops; clearing the field lets a later start
		// build a fresh pool.
		if (channelDeletePool != null) {
			channelDeletePool.stop();
			channelDeletePool = null;
		}
	}
    
    /*
     * Gets long value from from str IP address
     */
    private static long ipToLong(String str)
    {
        String[] segments = str.split("\\.");
        if (segments.length == 4)
            return parseOctet(segments[0]) * 0x1000000 + parseOctet(segments[1])
                * 0x10000 + parseOctet(segments[2]) * 0x100
                + parseOctet(segments[3]);
        return 0;
    }
    
    /**
     * Tries decimal first, so 010 gives 10. If that fails it tries 0x or 0X hex, so 0x0A gives 10.
     * Any other text yields -1.
     */
    private static long parseOctet(String str)
    {
       long result = -1;
       try
       {
          result = Long.parseLong(str);
       }
       catch (NumberFormatException ex)
       {
         if (str.startsWith("0x") || str.startsWith("0X"))
         {
            try
            {
               result = Long.parseLong(str.substring(2), 16);
            }
            catch (NumberFormatException nfex)
            {
            }
         }
       }
       return result;
 }
    
    /*
     * Tests
     */
    public static void main(String[] args) {
    	// Reads console lines until q: 1 to 5 write the files for one range, and any other text is
    	// resolved and classified by checkAddress.
    	InputStreamReader iread= new InputStreamReader(System.in);
    	BufferedReader buff = new BufferedReader(iread);
    	 String st = null;    	
    	 System.out.println("To test all IP addresses in the ranges : " +
    			 "\n\r10.0.0.0 - 10.255.255.255  - enter 1 " +
    			 "\n\r172.16.0.0 - 172.31.255.255 - enter 2 " +
    			 "\n\r192.168.0.0 - 192.168.255.255 - enter 3 " +
    			 "\n\r169.254.0.17 - 169.254.0.255 - enter 4 " +
    			 "\n\r169.254.1.0 - 169.254.255.255 - enter 5 " +
    			 "\n\r'link local' block 169.254.0.0/16 is excluded. " +
    			 "\n\rFind IP addresses in the files C:/RSA_IPaddress_test_n " +
    			 "\n\rOut of ranges addresses are in files C:/RSA_IPaddress_test_void_n " +
    			 "\n\rExample: enter 3 and in the files 'RSA_IPaddress_test_192_n.txt' find IP addresses " +
    			 "\n\rTo test any single address enter it as IP address  " +
    			 "\n\rTo quit enter 'q' " +
    			 "\n\r");
    			 
    	    	 	 
    	// Constructing an instance fills the static bounds that the range choices below pass
    	// along.
    	RSAAuthenticationParams rsaClass = new RSAAuthenticationParams(); 
    	while (true) {	
    		try {
    			// A read failure is ignored, and st keeps its previous value.
    			st = buff.readLine();
    		}
    		catch (Exception e) {
    		}
    		
    		if (st.equalsIgnoreCase("q"))
    			break;
    		else
    			if (st.trim().equals("1"))
    				rsaClass.writeRangeFiles(10, privateClassAStart, privateClassAEnd);
    			else
    				if (st.trim().equals("2")) 
    					rsaClass.writeRangeFiles(172, privateClassBStart, privateClassBEnd);
    				else
    					if (st.trim().equals("3")) 
    						rsaClass.writeRangeFiles(192, privateClassCStart, privateClassCEnd);
    					else
    						if (st.trim().equals("4"))
    							rsaClass.writeRangeFiles(169,linkLocalAStart, linkLocalAEnd);
    						else
    							if (st.trim().equals("5"))
    								rsaClass.writeRangeFiles(169,linkLocalBStart,linkLocalBEnd);
    							else 
    								rsaClass.checkAddress(st);
    	 }
    }
    
    /**
     * Resolves the text and prints, for each address, the first range that contains it, tested in
     * the same order as appliesToUser; a resolution error only prints a stack trace.
     */
    private void checkAddress(String st) {
		try {
			InetAddress[] addrs = InetAddress
						.getAllByName(st);
			for (int i = 0; i < addrs.length; i++) {
				String parsedAddress = addrs[i]
							.getHostAddress();
				long address = ipToLong(parsedAddress);
				if (address >= linkLocalAStart
							&& address <= linkLocalAEnd)
					System.out.println(parsedAddress + 
							 " is in the range 169.254.0.17 - 169.254.0.255 " +
							 " \n\r");
				else if  (address >= linkLocalBStart 
							&& address <= linkLocalBEnd)
					System.out.println(parsedAddress + 
							 " is in the range 169.254.1.0 - 169.254.255.255" +
							 " \n\r");
				else if (address >= privateClassAStart
							&& address <= privateClassAEnd)
					System.out.println(parsedAddress + 
							 " is in the range 10.0.0.0 - 10.255.255.255 " +
							 " \n\r");
				else if (address >= privateClassBStart
							&& address <= privateClassBEnd)
					System.out.println(parsedAddress + 
							 " is in the range 172.16.0.0 - 172.31.255.255 " +
							 " \n\r");
				else if (address >= privateClassCStart
							&& address <= privateClassCEnd)
					System.out.println(parsedAddress + 
							 " is in the range 192.168.0.0 - 192.168.255.255 " +
							 " \n\r");
				else
					System.out.println(parsedAddress +
							 " does not fall into any of ranges " + 
							 " \n\r");
					
			}
		} catch (Exception e) {
				e.printStackTrace();
		}

	}
    /**
     * Walks all 16777216 addresses firstTerm.i.j.k and writes each one to the in-range file if it
     * lies within start..end inclusive, otherwise to the out-of-range file.
     */
    private void writeRangeFiles(int firstTerm, long start,long end) {
		String address = "0.0.0.0";
		int n1 = 0;
		int n2 = 0;
		String name = "C:\\RSA_IPaddress_test_" + firstTerm + "_"
					+ n1 + ".txt";
		String name1 = "C:\\RSA_IPaddress_test_void_" + firstTerm + "_"
					+ n2 + ".txt";
		try {
			File myfile = new File(name);
			PrintStream filewriter = new PrintStream(myfile);
			File myfile1 = new File(name1);
			PrintStream filewriter1 = new PrintStream(myfile1);
			for (int i = 0; i <= 255; i++) {
				for (int j = 0; j <= 255; j++) {
					for (int k = 0; k <= 255; k++) {
						// The long literals keep firstTerm * 2^24 from overflowing int; e.g. 192
						// gives 3221225472, above Integer.MAX_VALUE.
						long c = firstTerm * 0x1000000L + i * 0x10000L + j * 0x100L + k;
						address = "" + firstTerm + "." + i + "."
									+ j + "." + k;
						if (c <= end && c >= start)
							filewriter.println(address);
						else
							filewriter1.println(address);
					}
					// Sizes are checked after each block of 256 addresses; once a file reaches
					// 40000000 bytes, writing moves to the next numbered file.
					if (myfile.length() >= 40000000) {
						n1++;
						filewriter.flush();
						filewriter.close();
						myfile = new File("C:\\RSA_IPaddress_test_" + firstTerm + "_" + n1 + ".txt");
						filewriter = new PrintStream(myfile);
					}
					if (myfile1.length() >= 40000000) {
						n2++;
						filewriter1.flush();
						filewriter1.close();
						myfile1 = new File("C:\\RSA_IPaddress_test_void_" + firstTerm + "_" + n2 + ".txt");
						filewriter1 = new PrintStream(myfile1);
					}
				}
			}
			// Closes the last pair of files; earlier ones were closed when writing moved on.
			filewriter.flush();
			filewriter.close();
			filewriter1.flush();
			filewriter1.close();
			System.out.println("Completed");
		} catch (Exception e) {
				e.printStackTrace();
		}
   }
}
