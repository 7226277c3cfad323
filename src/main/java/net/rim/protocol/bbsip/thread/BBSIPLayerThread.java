package net.rim.protocol.bbsip.thread;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.bbsip.BBSIPLayerSharedData;
import net.rim.protocol.bbsip.packet.BBSIP2Packet;
import net.rim.protocol.bbsip.parsing.BBSIPMessageParser;
import net.rim.service.ServicePipes;
import net.rim.service.ServiceToServiceFilterInputStream;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.admin.AdminService;
import net.rim.shared.service.log.LogService;

/**
 * BBSIPLayerThread is an independent thread to handle most upstream traffic.
 * It will 
 * 1. receive BBSIP 2.0 packets from the GME service pipe; it spawns two threads:
 * ListenSIPServerThread to handle downstream traffic, ProvisioningThread to
 * handle provisioning messages.
 * 2. send all non-provisioning traffic to the SIP server via UDP.
 */
public class
BBSIPLayerThread extends Thread {
	protected ServiceToServiceFilterOutputStream gmeOutputStream = null;
	protected ServiceToServiceFilterInputStream  gmeInputStream  = null;
	protected DatagramSocket					 datagramSocket  = null;
	protected Object							 datagramSocketLock;
	protected ListenSIPServerThread              listenThread    = null; 
	protected SipProvisioningThread              provisioningThread = null; 
	protected AdminService				     adminService = null;
	////////////////////////////Server Name and port//////////////////
	protected String        sipServerName    = null;
	protected InetAddress   sipServerAddress = null;
	/**
	 * _port and gmePort are filled by getSIPServer. A gmePort of 0 means no separate GME port is
	 * configured.
	 */
	protected int			_port  = 0;
	protected int			gmePort  = 0;

	public
	BBSIPLayerThread(String name) {
		super(name);	
	}

	/**********************************************************************
	 * getSIPServer: get SIP server name and port from the property.  
	 * @return int 0 if successful
	 *             an error code if failed
	 **********************************************************************/
	protected int
	getSIPServer() {
		int ret = 0;	
		
		// Only the primary server's state and settings are consulted here. The return code is 263
		// when name lookup fails and 4 when the primary is not active.
		if(BBSIPLayerSharedData.getPrimSIPSrvActiveState())
		{
			sipServerName = BBSIPLayerSharedData.getPrimarySIPServerName();
			_port         = BBSIPLayerSharedData.getPrimSIPSServerPort();
			gmePort       = BBSIPLayerSharedData.getPrimSIPSServerGMEPort();
			try {
				sipServerAddress = InetAddress.getByName(sipServerName);
			} catch (UnknownHostException e) {
				myLog(LogService.LEVEL_ERROR, "Write2DatagramSocket- getByName Exception:"+e.getMessage());
				ret = 263;
			}
		}
		else
		{
			myLog(LogService.LEVEL_INFO, "Primary & Secondary sip servers are not active - can't route gme packet");
			ret = 4;
		}
		
		return(ret);
	}

	
	/**********************************************************************
	 * Log a message based on the Level
	 * @param level
	 * @param msg   
	 **********************************************************************/
	protected void 
	myLog(final int level, final String msg) {
		SharedLogger.log(level, msg);
	}


	/**********************************************************************
	 * Create a service pipes and open a datagram socket. 
     *
	 * @return int 0 if success
	 *             an error code if failure
	 **********************************************************************/
	protected int
	Initialize() {
		ServicePipes     pipe;
		int              ret     = 0;
		int				 listenPort;
		
		try {
			pipe = CreateServicePipes();
			
			if (pipe != null) {
				gmeOutputStream = pipe.getServiceToServiceFilterOutputStream();
				gmeInputStream  = pipe.getServicetoServiceFilterInputStream();
				
				listenPort = BBSIPLayerSharedData.getListenPort();
				datagramSocket = CreateDataGramSocket(listenPort);
				// A failed bind leaves datagramSocket null and returns 9. The output stream and
				// lock are still published below.
				if (datagramSocket != null) {
					myLog(LogService.LEVEL_INFO, getName() + "- Bind datagram socket listens port:"+listenPort+" successfully");
					BBSIPLayerSharedData.setDGramSocket(datagramSocket);
				}
				else {
					ret = 9;
				}

				BBSIPLayerSharedData.setGMEOutputStream(gmeOutputStream);
				// Write2DatagramSocket synchronizes on this object, so it must exist before the
				// main loop sends anything. It is published for other threads that share the
				// socket.
				datagramSocketLock = new Object();
				BBSIPLayerSharedData.setDGramSocketLock(datagramSocketLock);	
			} else {
				myLog(LogService.LEVEL_INFO, getName() + " - CreateServicePipes failed");
				gmeOutputStream = null;
				gmeInputStream = null;
				datagramSocket = null;
				ret = 9;
			}
		} catch (Exception e) {
			myLog(LogService.LEVEL_INFO, getName() + " - exception:" + e.getMessage());
			ret = 6;
		}
		return ret;
	}


	/*********************************************************************
	 * Creating service pipe for the BBSIPLayerService proxy service
	 * @return ServicePipe maybe null
	 *********************************************************************/
	protected ServicePipes
	CreateServicePipes() {
		// Any Throwable from pipe creation is swallowed and null is returned. Initialize then
		// reports 9.
		ServicePipes     _pipe    = null;
		try {
			_pipe = new ServicePipes(BBSIPLayerSharedData.getService(), "GME");
		}catch (Throwable ex) {
		}
		return(_pipe);
	}

	/*********************************************************************
	 * Create a datagram socket. 
	 * @return DatagramSocket the bound socket, or null on failure
	 *********************************************************************/
	protected DatagramSocket
	CreateDataGramSocket(int port) {
		DatagramSocket socket = null;
		
		try {
			socket = new DatagramSocket(port);
		} catch (SocketException e1) {
			myLog(LogService.LEVEL_ERROR, getName() + " - Can not bind datagram socket to port:" + port + " exception:" + e1.getMessage());
		}
		return (socket);
	}
	
	/*********************************************************************
	 * listenThread handles packets from the SIP server.
	 * @return int  return code
	 *********************************************************************/
	protected int
	SpawnSIPServerListenThread() {
		int  ret = 0;
		
		myLog(LogService.LEVEL_INFO, "SIP Connector - spawn ListenSIPServerThread");
		
		listenThread = new ListenSIPServerThread("SIPServerListenThread");
		if(listenThread != null) {
			listenThread.start();
		} else {
			ret = 5;
		}
		
		return(ret);
	}
	
	/*********************************************************************
	 * Spawns the provisioning thread.
	 * @return int  return code
	 *********************************************************************/
	protected int
	SpawnProvisioningThread() {
		int  ret = 0;
		
		myLog(LogService.LEVEL_INFO, "SIP Connector - spawn ProvisioningThread");
		
		provisioningThread = new SipProvisioningThread("BBSIPProvisioningThread");
		if(provisioningThread != null) {
			provisioningThread.start();
		} else {
			ret = 5;
		}
		
		return(ret);
	}
    /**
     * Logs each line of the packet data at level 4, decoded with the platform default charset.
     * Returns 1 on a read error and 0 otherwise.
     */
    private int
    printBody(PrintStream out, byte[] data) {

        DataInputStream dataIS = null;
        String dataString = null;
        dataIS = new DataInputStream(new ByteArrayInputStream(data));

        BufferedReader inputReader = new BufferedReader( new InputStreamReader( dataIS ));

        while(true) {
            try {
                dataString = null;
            	dataString = inputReader.readLine();
                if(dataString != null)
                    myLog(LogService.LEVEL_DEBUG, dataString);
                else
                    break;
            }
            catch(IOException ioe) {
                myLog(LogService.LEVEL_ERROR, "Exception-printBody");
                return(1);
            }
        }
        return(0);
    }

	/*********************************************************************
	 * A helper method to write data to datagram socket.
	 * 
	 * @param buf data to send
	 * @param len data length
	 * @param isGME send to the GME port if one is configured
	 * @return return code
	 *********************************************************************/
	protected int
	Write2DatagramSocket(byte[] buf, int len, boolean isGME) {
		int ret = 0;
		DatagramPacket dp = null;
		
		// The server address is resolved only on the first send and then cached. Later changes to
		// the primary server name in shared data are not picked up by this thread.
		if(sipServerAddress == null)
		{
			ret = getSIPServer();
			if(ret != 0)
			{
				myLog(LogService.LEVEL_INFO, "Write2DatagramSocket-getSIPServer() failed");
				return(ret);
			}
		}

		// The GME port is used only when it is configured (greater than 0) and the packet is a GME
		// ping. For example, with gmePort 0 and isGME true, the packet goes to _port, which
		// defaults to 5060.
		if(gmePort > 0 && isGME)
	        dp = new DatagramPacket(buf, len, sipServerAddress, gmePort);
		else
	        dp = new DatagramPacket(buf, len, sipServerAddress, _port);
		
		try 
		{
			// Sends are serialized on the lock that Initialize publishes through
			// BBSIPLayerSharedData, so any other thread writing to the same shared socket must
			// synchronize on this same object.
			synchronized (datagramSocketLock) {
				datagramSocket.send(dp);
			}
		}catch (IOException e2) {
			myLog(LogService.LEVEL_ERROR, "Write2DatagramSocket- send Exception:"+e2.getMessage());
			ret = 264; 
		}
		if(gmePort > 0 && isGME)
			myLog(LogService.LEVEL_INFO, "Send one packet to SIP Server:" + sipServerName + " GME port:" + gmePort + "successfully");
		else
			myLog(LogService.LEVEL_INFO, "Send one packet to SIP Server:" + sipServerName + " port:" + _port + "successfully");
		return(ret);
	}
	
	/*********************************************************************
	 * Dormant if primary and secondary sip servers are not active 
	 *********************************************************************/
	protected void 
	dormant()
	{
		long time2Sleep = BBSIPLayerSharedData.getTime2Sleep();
		
		//Sleep when primary and secondary sip servers are not active
		if(BBSIPLayerSharedData.getPrimSIPSrvActiveState() == false &&
		   BBSIPLayerSharedData.getSecondSIPSrvActiveState() == false)
		{
			try
			{
				// time2Sleep is in milliseconds and is logged in whole seconds. For example, 30000
				// is logged as 30.
				myLog(LogService.LEVEL_INFO, "SIP Connector sleeps for "+time2Sleep/1000+"seconds");
				Thread.sleep(time2Sleep);	
			}catch(InterruptedException ie) {
				myLog(LogService.LEVEL_ERROR, "Interrupted exception while sleeping");
			}
		}
	}

	/**********************************************************************
	 * Acquires the admin service from the service broker.
	 * @return int    return code
	 **********************************************************************/
	protected int
	acquiredSIPStorage() {
		int    ret = 0;
		Object ret2;
		
		try
		{
			ret2       = IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
			adminService = (AdminService) ret2;
		}catch(Exception e){
			myLog(LogService.LEVEL_DEBUG, "Initialize-exception in call acquireService");
			ret = 6;
		}
		
		// If no admin service is held, 9 overrides the 6 set by an exception. A service acquired
		// in an earlier call stays in the field.
		if(adminService == null) {
			myLog(LogService.LEVEL_DEBUG, "acquiredSIPStorage-failed");
			ret = 9;
		} 
		
		return(ret);
	}	
	
	/**********************************************************************
	 * RefreshSIPConnectorProperty().
	 * 
	 * @return int    return code
	 **********************************************************************/
	protected int
	RefreshSIPConnectorProperty() {
		int    ret = 0;
		
		// The service is acquired lazily. The return code is ignored and the null check below
		// decides the outcome.
		if(adminService == null) 
		{
			acquiredSIPStorage();
		}
		
		if(adminService != null) 
		{
			try{
				adminService.checkStatus(false);
			}catch(Exception e){
				myLog(LogService.LEVEL_DEBUG, "RefreshSIPUserProperty-"+e.getMessage());
				ret = 8;
			}
		}
		else 
		{
			myLog(LogService.LEVEL_INFO, "RefreshSIPUserProperty - acquiredSIPStorage failed");
			ret = 9;
		}
		return(ret);
	}

	/**********************************************************************
	 * check4DBConnection() - check to see if SIP BMS's connection to the database is up.
	 * 						  If the connection is down, sleep 10 seconds and retry. 
	 * @return int          return code
	 *         0            if DB connection is up
	 *		   6            on exception
	 **********************************************************************/
	protected int
	check4DBConnection() {
		int ret = 0;
		int dbUP = 0;
		RimPublicProperties properties = RimPublicProperties.getInstance();
		String dbCS = null;
		
		try {
			// The loop has no retry limit. It exits only when the status becomes "1" or an
			// exception is thrown, which returns 6.
			while(dbUP == 0) 
			{
				dbCS = properties.getProperty("bbsip.DBConnectionStatus");
				// The status is treated as down when the property is absent or anything other than
				// "1" (matches requires the whole string to match). Each retry waits 10000 ms, then
				// reacquires the admin service and refreshes properties so that the next read can
				// see a new value.
				if(dbCS == null || !dbCS.matches("1")) 
				{
					myLog(LogService.LEVEL_DEBUG, "check4DBConnection- SIP BMS connection is down. Retry in 10 seconds..");
					Thread.sleep(10000);
					ret = acquiredSIPStorage(); 
					if(ret == 0) {
						RefreshSIPConnectorProperty();
					}
				}else {
					if(dbCS.matches("1")) {
						myLog(LogService.LEVEL_DEBUG, "check4DBConnection- SIP BMS connection is up");
						dbUP = 1;
						ret = 0;
					}
				}
			}
		} catch(Exception e) {
			myLog(LogService.LEVEL_INFO, getName() + "check4DBConnection - exception:" + e.getMessage());
			ret = 6;
		}

		return ret; 
	}	
	
	/********************************************************************************************
	 * readParametersFromDB() -reads parmeters
	 * 
	 ********************************************************************************************/
	protected void
	readParametersFromDB() {
		String    value = null;
		int       tValue = 0;
		RimPublicProperties properties = RimPublicProperties.getInstance();
		
		if(check4DBConnection() != 0) {
			myLog(LogService.LEVEL_INFO, "readParametersFromDB- No database connection. exit");
			return;
		}
		
		/* sip server name */
		value = properties.getProperty("bbsip.primsipservername");
		if(value != null) {
			BBSIPLayerSharedData.setPrimarySIPServerName(value);
		}
		
		/* sip server GME port */
		tValue = properties.getIntProperty("bbsip.primsipservergmeport",0);
		// The GME port is stored only when it is positive. Otherwise the previous shared value is
		// kept.
		if(tValue > 0) {
			BBSIPLayerSharedData.setPrimSIPServerGMEPort(tValue);
			myLog(LogService.LEVEL_INFO, "readParametersFromDB- GME port:" + tValue);
		}

		/* sip server port */
		tValue = properties.getIntProperty("bbsip.primsipserverport",5060);
		BBSIPLayerSharedData.setPrimSIPServerPort(tValue);
		
		tValue = properties.getIntProperty("bbsip.DebugMode",0);
		// Negative debug modes are ignored. Modes 3 and 4 make the main loop generate dummy
		// packets instead of reading the pipe.
		if(tValue >= 0) {
			BBSIPLayerSharedData.setDebugMode(tValue);
		}
		
		/* secondary sip server name */
		value = properties.getProperty("bbsip.secondsipservername");
		if(value != null) {
			BBSIPLayerSharedData.setSecondarySIPServerName(value);
		}
		
		/* secondary sip server port */
		tValue = properties.getIntProperty("bbsip.secondsipserverport",5060);
		BBSIPLayerSharedData.setSecondSIPServerPort(tValue);
		
		tValue = properties.getIntProperty("bbsip.listenport",5065);
		BBSIPLayerSharedData.setListenPort(tValue);

		// The primary server is marked active whether or not a primary name was found.
		// getSIPServer will therefore attempt to resolve whatever name shared data holds.
		BBSIPLayerSharedData.setPrimSIPSrvActiveState(true);
		
		//Ping Interval
		tValue = properties.getIntProperty("bbsip.server.pinginterval",10);
		// The ping interval is clamped to the range 2..120. For example, 1 becomes 2 and 300
		// becomes 120; the default is 10.
		if(tValue < 2) {
			tValue = 2;
		}
		else if(tValue > 120) {
			tValue = 120;
		}
		myLog(LogService.LEVEL_INFO, "readParametersFromDB- Ping interval:" + tValue);
		BBSIPLayerSharedData.setPingInterval(tValue);
		
		//Ping Timeout
		tValue = properties.getIntProperty("bbsip.server.pingtimeout",2);
		// The ping timeout is clamped to the range 2..5, with a default of 2.
		if(tValue < 2) {
			tValue = 2;
		}
		else if(tValue > 5) {
			tValue = 5;
		}
		myLog(LogService.LEVEL_INFO, "readParametersFromDB- Ping timeout:" + tValue);
		BBSIPLayerSharedData.setPingTimeout(tValue);

		//listen buffer
		tValue = properties.getIntProperty("bbsip.datagrambuffersize",5120);
		BBSIPLayerSharedData.setDataGramBufferSize(tValue);

		tValue = properties.getIntProperty("bbsip.datagramMaxHealthScores",5);
		BBSIPLayerSharedData.setMaxHealthScores(tValue);
	}
		

	/*****************************************************************
	 * IsSIPProvisionMsg() - check to see if it is a sip provisioning message
	 * @return boolean     
	 *         true  - it is a sip provisioning message
	 *         false - not a sip provisioning message
	 *****************************************************************/
	protected boolean
	IsSIPProvisionMsg(BBSIP2Packet pk) {
		boolean          ret = false;
		BBSIPMessageParser provqueue = null;
		
		// check for provisioning message
		provqueue = BBSIPLayerSharedData.getProvqueue();
		if(provqueue.isSipProvOptionMessage(pk) == true) {
			ret = true;
		} else {
			if(provqueue.isSipProv200OkMessage(pk) == true) {
				ret = true;
			} 
		}
		
		return(ret);
	}
	
	/*****************************************************************
	 * IsGMEPingMsg() - check to see if it is a GME Ping message
	 * @return boolean     
	 *         true  - it is a GME Ping message
	 *         false - not a GME Ping message
	 *****************************************************************/
	protected boolean
	IsGMEPingMsg(BBSIP2Packet pk) {
		boolean          ret = false;
		BBSIPMessageParser provqueue = null;
		
		provqueue = BBSIPLayerSharedData.getProvqueue();
		
		if(provqueue.isBBSIPMessage(pk) == true) {
			ret = true;
		} 
		
		return(ret);
	}
		
	
	/********************************************************************************************
	 * Builds a dummy provisioning packet, used in debug mode 3.
	 * 
	 ********************************************************************************************/
	BBSIP2Packet 
	CreateDummyPROVPacket()
	{
		BBSIP2Packet  pk = null;
		String msgData = null;
		String data = null;
		String pin = "U1";
		
		data = "OPTIONS sip:demo@corp.example SIP/2.0 " + "\r\n" +
		"x-rim-bbsip-uid:" + pin  + "\r\n" +
		"x-rim-bbsip-app-id: demo" + "\r\n" +
		"To:" + " <sip:" + "demo" + "@corp.example>" + "\r\n" +
		"From:" + " <sip:" + pin + "@corp.example>" + "\r\n" +
		"CSeq:" + "12345" + " OPTIONS " + "\r\n" +
		"Call-Id: 726" +	"\r\n" +
		"Contact:" + " <sip:" + pin + "@corp.example>" +	"\r\n" +
		"Content-Length:" + " " + 0 + "\r\n";

		//Dummy SIP OPTIONS packet for testing
		data = "OPTIONS sip:4000@sip.example;transport=udp SIP/2.0\r\n" +
		"Call-Id: 90f44c35963e27f9d91753f0336cb70d@10.251.73.109\r\n" +
		"CSeq: 9580 OPTIONS\r\n" +
		"From: <sip:4000@sip.example;transport=udp>;tag=99888111937568165\r\n" +
		"To: <sip:4000@sip.example;transport=udp>\r\n" +
		"Via: SIP/2.0/UDP 10.251.73.109:506U;branch=z9hG4bK7f2fea6748287340236d671db01995c1\r\n" +
		"Max-Forwards: 70\r\n" +
		"Route: <sip:10.251.75.206:506U;transport=udp>\r\n" +
		"Accept: application/sdp\r\n" +
		"Allow: INVITE, ACK, CANCEL, OPTIONS, BYE, SUBSCRIBE, NOTIFY, REFER, UPDATE\r\n" +
		"User-Agent: RIM BlackBerry\r\n" +
		"x-rim-bbsip-app-id: demo\r\n" +
		"Contact: <sip:4000@10.251.73.109:506;transport=udp>\r\n" +
		"x-rim-bbsip-uid: U10\r\n";

        RandomAccessFile fd = null;
        try {
        	// The file is read from the working directory. If it is missing or empty, the packet
        	// is sent with no Content-Length header and no body.
        	fd = new RandomAccessFile("nosferatu.xml", "r");
        } catch(FileNotFoundException fnfe) {
        	myLog(LogService.LEVEL_DEBUG, "composeXMLBlob - " + fnfe.getMessage());
        }
        try {
        	if(fd != null) {
        		// A file longer than Integer.MAX_VALUE bytes would wrap when cast to int and be
        		// skipped by the len > 0 test.
        		int len = (int)fd.length();
        		if(len > 0) {
	        		byte[] barray = new byte[len];
    	    		fd.read(barray, 0, len);
       	    		msgData = new String(barray);
       	    		data += "Content-Length: " + msgData.length() + "\r\n";
       	    		data += "\r\n";
       	    		data += msgData; 
        		}
        		fd.close();
        	}
        } catch(IOException ioe) {
        	myLog(LogService.LEVEL_DEBUG, "composeXMLBlob - " + ioe.getMessage());
        }
        msgData = null;		

		pk = new BBSIP2Packet(pin,data.getBytes(),1);	

		return(pk);
	}

	/********************************************************************************************
	 * Builds a dummy GME packet, used in debug mode 4.
	 * 
	 ********************************************************************************************/
	BBSIP2Packet 
	CreateDummyGMEPacket()
	{
		BBSIP2Packet  pk = null;
		String msgData = null;
		String pin = "U1";
		//Dummy SIP INVITE packet for testing
		
		msgData = "INVITE sip:4000@sip.example;transport=udp SIP/2.0\r\n" +
		"Call-Id: 90f44c35963e27f9d91753f0336cb70d@10.251.73.109\r\n" +
		"CSeq: 9580 OPTIONS\r\n" +
		"From: <sip:4000@sip.example;transport=udp>;tag=99888111937568165\r\n" +
		"To: <sip:4000@sip.example;transport=udp>\r\n" +
		"Via: SIP/2.0/UDP 10.251.73.109:506U;branch=z9hG4bK7f2fea6748287340236d671db01995c1\r\n" +
		"Max-Forwards: 70\r\n" +
		"Route: <sip:10.251.75.206:506U;transport=udp>\r\n" +
		"Accept: application/sdp\r\n" +
		"Allow: INVITE, ACK, CANCEL, OPTIONS, BYE, SUBSCRIBE, NOTIFY, REFER, UPDATE\r\n" +
		"User-Agent: RIM BlackBerry\r\n" +
		"Contact: <sip:4000@10.251.73.109:506;transport=udp>\r\n" +
		"x-rim-bbsip-uid: " + "U20\r\n";

		pk = new BBSIP2Packet(pin,msgData.getBytes(),1);	
		return(pk);
	}
	
	public void 
    run() {
		int  ret = 0;
		
		// Parameters must be loaded first because Initialize reads the listen port from shared
		// data. This call blocks until the database status property reads "1".
		readParametersFromDB();
		ret = Initialize();
		if (ret != 0) {
			myLog(LogService.LEVEL_DEBUG, getName() + " failed to initialize. Exit");
			return;
		}
		
		// Initialize only checks that the pipe is non-null, so the two streams taken from it are
		// checked here.
		if((gmeOutputStream == null) || (gmeInputStream == null)){
			myLog(LogService.LEVEL_INFO, "SIP Connector memory allocation failed. exit ");
			return;
		}
		
		myLog(LogService.LEVEL_INFO, "SIP Connector starting");

		ret = SpawnSIPServerListenThread(); //for receiving packet from SIP server
		if (ret != 0 ) {
			myLog(LogService.LEVEL_INFO, "SpawnSIPServerListenThread() failed ");
			return;
		}
	
		ret = SpawnProvisioningThread();    //for provisioning all devices
		if(ret != 0) {myLog(LogService.LEVEL_INFO, "SpawnProvisioningThread() failed ");
			return;
		}
		
		/*********
	 	* main loop of BBSIP layer - receive packet from the GME pipe, then 
	     * send into the SIP server
		**********/
		while (!BBSIPLayerSharedData.isLayerStopping()) {
			BBSIP2Packet inPacket = null;
			int     dbm = BBSIPLayerSharedData.getDebugMode();
			
			try {
				// In debug modes 3 and 4 the pipe is never read. A synthetic packet is built on
				// every pass and the loop then sleeps 30000 ms, so one packet goes out about every
				// 30 s.
				if(dbm == 3) {
					inPacket = CreateDummyPROVPacket();
				} else if(dbm == 4) {
					inPacket = CreateDummyGMEPacket();
				} else { 
					inPacket = (BBSIP2Packet)gmeInputStream.readPacket();
				}
				
				myLog(LogService.LEVEL_INFO, "BBSIP received packet from UserID: "+
								  inPacket.getPIN() + "(Hex)");
				printBody(System.out, inPacket.getData());
				
				boolean isProvisioning = false;
				isProvisioning = IsSIPProvisionMsg(inPacket);
				// Provisioning requests and responses are not forwarded over UDP by this thread.
				// Every other packet is sent, and GME pings are routed to the GME port when one is
				// configured.
				if(false == isProvisioning) 
				{
					boolean isGMEPing = IsGMEPingMsg(inPacket);
					Write2DatagramSocket(inPacket.getData(), inPacket.getData().length, isGMEPing);
				} 

				if(dbm == 3 || dbm ==4) {
					sleep(30000); 
				}
				inPacket = null;
			} catch(InterruptedException ie) {
				myLog(LogService.LEVEL_DEBUG, "BBSIPLayerThread Interrupted Exception: " + ie.getMessage());
			} catch(InterruptedIOException iioe) {
				myLog(LogService.LEVEL_DEBUG, "BBSIPLayerThread Interrupted IO Exception: " + iioe.getMessage());
			} catch(Throwable ex) {
				myLog(LogService.LEVEL_DEBUG, "BBSIPLayerThread Exception: " + ex.getMessage());
			}	
		}

		/***********
		* Interrupting listenThread, ProvisioningThread thread to terminate them. 
		**********/
		if (listenThread != null) {
			myLog(LogService.LEVEL_INFO, getName() + " is interrupting SIPServerListenThread");
			listenThread.interrupt();
		}
		if (provisioningThread != null) {
			myLog(LogService.LEVEL_INFO, getName() + " is interrupting ProvisioningThread");
			provisioningThread.interrupt();
		}

		myLog(LogService.LEVEL_INFO,getName() + " exited");

		return;
	}
}
