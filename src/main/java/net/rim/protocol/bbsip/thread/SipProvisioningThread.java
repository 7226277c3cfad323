/*
 * Runs a worker thread that receives provisioning requests from a shared parser queue, answers
 * them and writes the answers to an output stream. run calls Initialize, may load the debug mode
 * and wait timeout from configuration, then loops: processInQueue waits for one packet and
 * dispatches it, and writeToGMELayer sends and clears whatever replies were queued during that
 * pass. A request carrying XML in its branch field is unmarshalled and forwarded to the admin
 * service. A request without it gets a reply whose XML body fillUpSAM and composeXMLBlob build
 * from per-user configuration properties. The JAXB context, marshaller, unmarshaller and admin
 * service are cached in fields and re-acquired on demand while null, and methods report results as
 * int codes where 0 means success.
 */
package net.rim.protocol.bbsip.thread;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.bbsip.BBSIPLayerSharedData;
import net.rim.protocol.bbsip.bms.SipConfigListener;
import net.rim.protocol.bbsip.config.AppConfig;
import net.rim.protocol.bbsip.config.Application2;
import net.rim.protocol.bbsip.config.ObjectFactory2;
import net.rim.protocol.bbsip.config.SamXml;
import net.rim.protocol.bbsip.config.UcpConfig;
import net.rim.protocol.bbsip.packet.BBSIP2Packet;
import net.rim.protocol.bbsip.packet.BBSIP2ProvPacket;
import net.rim.protocol.bbsip.parsing.BBSIPMessageParser;
import net.rim.protocol.bbsip.parsing.BBSIPPacketsQueue;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.admin.AdminService;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.admin.MDSConfigurationException;
import net.rim.shared.service.admin.SipAdminService;
import net.rim.shared.service.log.LogService;

/**
 * Status codes in the methods below: 5 when the parser is null, 6 for a caught exception, 7 for an
 * IOException while waiting, 8 for rejected input or a failed admin call, and 9 for a missing
 * service, object or reply packet.
 */
public class SipProvisioningThread extends Thread
{
    /**
     * Created in Initialize and registered in shared data as the provisioning queue. This thread
     * blocks on it in waitForPacket and also uses it to compose reply packets, and sendTestPacket
     * pushes requests into it. It is null until Initialize runs.
     */
    protected BBSIPMessageParser packetHandler = null;
    /**
     * sendSIPOptionsMsg adds outbound replies here and writeToGMELayer empties it on every loop
     * pass, so it normally holds at most the reply to one request.
     */
    protected BBSIPPacketsQueue  packetQueue = null;
    /**
     * Sized in Initialize from the shared datagram buffer size.
     */
    protected byte [ ] buffer = null;
    /**
     * Taken from shared data in Initialize; writeToGMELayer writes every queued reply to it.
     */
    protected ServiceToServiceFilterOutputStream gmeOutputStream = null;
    /**
     * Wait passed to waitForPacket, in milliseconds: 30*1000 gives 30000, that is 30 seconds.
     * getDebugMode replaces it from bbsip.provisioning.timeout, and run only calls getDebugMode
     * when the shared debug mode is still 0.
     */
    protected int provisioningTimeout = 30*1000;  //30 seconds
    //begin allocate data structure for direct write to DB
    protected AdminService adminService = null ;
    /**
     * Created at most once by prepCallBackFromBMS and released by run after the loop ends.
     */
    protected SipConfigListener  bmsListener = null;
   /**
    * Built lazily by getJaxbContext2 and used by both the marshaller and the unmarshaller getters.
    * It stays null after a failure, so the next request tries again.
    */
   protected JAXBContext jaxbContext = null;
   /**
    * Cached by getUnmarshaller and reused by unmarshalXML for every packet; null means not built
    * yet or building failed.
    */
   protected Unmarshaller unmarshaller = null;
   /**
    * Cached by getMarshaller with formatted output enabled. composeXMLBlob reuses it for both the
    * file copy and the returned string.
    */
   protected Marshaller   marshaller   = null;
    //end allocate data structure for direct write to DB
    
    public SipProvisioningThread (String name)
    { 
        // The name becomes the thread name, and getName() prefixes the loop's log lines.
        super(name);
    }
    
    
    /**
     * Returns the cached context, or builds it from the package name. On JAXBException it logs and
     * returns null. The field is assigned only on success, so a later call retries.
     */
    protected JAXBContext getJaxbContext2() 
    {
    	if ( jaxbContext == null ) 
        {
    		try 
            {
    			jaxbContext = JAXBContext.newInstance("net.rim.protocol.bbsip.service.SAM");
    		} catch ( javax.xml.bind.JAXBException je ) 
            {
    			myLog(LogService.LEVEL_DEBUG, "getJaxbContext - JAXBException:" + je.getMessage() );
    			return null;
    		}
    	}
    	return jaxbContext;
    }
    //Allocates the JAXBContext first if it is missing
    protected Unmarshaller  getUnmarshaller(  ) 
    {
    	Unmarshaller um;        
        // An unmarshaller needs a context, so a context failure returns null before any
        // unmarshaller is attempted. It also clears the cached unmarshaller so callers see the
        // failure.
        if ( jaxbContext == null ) 
        {       
            jaxbContext = getJaxbContext2();         
            if ( jaxbContext == null )
            {
                myLog( LogService.LEVEL_DEBUG, "getUnmarshaller - getJaxbContext() failed");
                unmarshaller = null;
                return null;
            }
        }
    	// Built once and then returned from the cache. Every failure path logs and returns null
    	// without caching anything, so unmarshalXML must check the result.
    	if ( unmarshaller == null ) 
        { 	
    		try 
            {   
                um = jaxbContext.createUnmarshaller();      	
                unmarshaller = um;
    		} catch ( UnmarshalException ume )
            {
    			myLog( LogService.LEVEL_DEBUG, "getUnmarshaller - UnmarshalException:" + ume.getMessage() );
    			return null;
    		} catch ( javax.xml.bind.JAXBException je )
            {
    			myLog( LogService.LEVEL_DEBUG, "getUnmarshaller - JAXBException:" + je.getMessage() );
    			return null;
    		} catch ( Exception e )
            {
                myLog( LogService.LEVEL_DEBUG, "getUnmarshaller - Exception:" + e.getMessage() );
    			return null;
    		}	
    	}
    	return( unmarshaller);   
    }
    
    /**
     * Mirrors getUnmarshaller for the marshaller. The context is created first if missing, a
     * failure at either step yields null, and a marshaller created successfully is cached for all
     * later calls.
     */
    protected Marshaller getMarshaller(  ) 
    {
    	Marshaller m;
        if ( jaxbContext == null ) 
        {
            jaxbContext = getJaxbContext2();
            if ( jaxbContext == null )
            {
                myLog( LogService.LEVEL_DEBUG, "getUnmarshaller - getJaxbContext() failed");
                marshaller = null;
                return null;
            }
        }
    	if ( marshaller == null ) 
        {    		
    		try 
            {
    			 m = jaxbContext.createMarshaller();
    			 // Formatted output makes the XML from composeXMLBlob indented and split into
    			 // lines, both in the file copy and in the returned string.
    			 m.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE );
    			 // Cached only after the property is set, so a marshaller whose setProperty threw
    			 // is never kept.
    			 marshaller = m;
    		} catch ( UnmarshalException ume )
            {
    			myLog( LogService.LEVEL_DEBUG, "getUnmarshaller - UnmarshalException:" + ume.getMessage() );
    			return null;
    		} catch ( javax.xml.bind.JAXBException je )
            {
    			myLog(LogService.LEVEL_DEBUG, "getUnmarshaller - JAXBException:" + je.getMessage() );
    			return null;
    		} catch ( Exception e )
            {
                myLog(LogService.LEVEL_DEBUG, "getUnmarshaller - Exception:" + e.getMessage() );
    			return null;
    		}	
    	}
    	return( marshaller);    
    }
    
    /**
     * Sets up the parser, outbound queue, output stream and buffer, and must run before
     * processInQueue or writeToGMELayer, which dereference them. It returns 5 only when the parser
     * is null. The admin service result is not part of the return value, so a failed acquisition
     * leaves adminService null for later retries instead of failing startup.
     */
    protected int Initialize()
    {   
    	int status = 0; 		
        Object ssr = null;
        int initSuccess = 0;
        
        gmeOutputStream = BBSIPLayerSharedData.getGMEOutputStream();
        packetHandler = new BBSIPMessageParser();
        if ( packetHandler != null )
        {
            // The parser is registered in shared data as the provisioning queue, and this thread
            // later waits on that same object.
            BBSIPLayerSharedData.setProvqueue( packetHandler );
        }else
        {
            myLog( LogService.LEVEL_DEBUG, "Memory allocation error" );
            status = 5;
            return status;
        }
        packetQueue = new BBSIPPacketsQueue();
        buffer   =  new byte[  BBSIPLayerSharedData.getDataGramBufferSize() ];
        
        acquiredSIPStorage();
    	return status;
    }
 
    
    /**
     * Reads two optional settings from the MDS configuration and returns the debug mode, 0 if
     * unset. A value such as "2" is stored in shared data, where processInQueue rereads it on
     * every pass. A non-numeric value makes parseInt throw NumberFormatException, which this
     * method does not catch.
     */
    protected int getDebugMode()
    {
        int debugMode = 0;
        String sDebugMode;
        String sProvisioningTimeout;
       
        MDSConfiguration mdsConfig = RimPublicProperties.getInstance().getMDSConfiguration();
        JAXBContext jaxbContext = null;
        
        sDebugMode = mdsConfig.getPropertyValue( "bbsip.DebugMode");
        if ( sDebugMode != null )
        {
            debugMode = Integer.parseInt( sDebugMode );
            BBSIPLayerSharedData.setDebugMode( debugMode );
        }
        
        sProvisioningTimeout = mdsConfig.getPropertyValue( "bbsip.provisioning.timeout");
        if ( sProvisioningTimeout != null )
        {
            // The value is in milliseconds, so "60000" makes each wait in processInQueue last up
            // to 60 seconds. The field keeps 30000 when the property is absent.
            provisioningTimeout = Integer.parseInt( sProvisioningTimeout );   
        }
        
        return debugMode;
        
    }
    
    /**
     * Fetches the "Admin" service from the service broker into adminService. Returns 0 when the
     * field is non-null afterwards and 9 when it is null. Status 6 from an exception survives only
     * if the field still holds an earlier service, because a null field then overwrites it with 9.
     */
    protected int acquiredSIPStorage()
    {
        int status = 0;
        
       
        try
        {
           
            // A broker result that is not an AdminService fails this cast, and the catch below
            // turns that into status 6.
            adminService = ( AdminService ) IPProxyServiceApplication.getServiceBroker().acquireService( "Admin" );
        }catch ( Exception e )
        {
            myLog(  LogService.LEVEL_ERROR, "Initialize-exception in call acquireService" );
            status = 6;
        }
        
        if ( adminService == null ) 
        {
            myLog(  LogService.LEVEL_ERROR, "acquiredSIPStorage-failed" );
            status = 9;
        } 
        
        return status;
    }
    
  
 
  
   
    /**
     * Every log line in the class passes through here to SharedLogger, so changing the logging
     * target means changing only this method.
     */
    protected void myLog(  int level, String msg )
    {
       SharedLogger.log( level, msg );
    }
    
     /**
      * Logs the first iLen bytes of a packet body one line at a time at debug level, decoding them
      * with the platform default charset. Returns 0 once readLine reaches the end, including when
      * iLen is 0 and nothing is logged. Returns 1 if reading throws, and stops at that point.
      */
     private int printBody( byte [ ] methodBody, int iLen )
    {
        String sBody = null;        
        BufferedReader sbuff= null;
        DataInputStream pin = null;        
      
        int iret = 0;
        
        pin = new DataInputStream ( new ByteArrayInputStream( methodBody, 0, iLen  ) );             
        sbuff = new BufferedReader (new InputStreamReader (pin));
         
        do
        {
            
            try
            { 
                sBody = sbuff.readLine();
                if ( sBody != null )
                {
                    myLog(  LogService.LEVEL_DEBUG, sBody );
                } 
            }catch ( Exception e )
            {
                myLog(  LogService.LEVEL_ERROR, "printBody-Exception:" + e.getMessage() );
                iret = 1;
                break;
            } 
        }while ( sBody != null ); 
        return iret;
    }
     
    /**
     * Sends every reply queued during the current pass and then clears the queue. Returns 0 on
     * success or when nothing is queued, and 6 on any failure. Indices run from the count down to
     * 1: with three packets the calls are getPacketAt(3), (2) and (1), so the highest index is
     * written first. A non-IO exception leaves the queue as it is, and the next call starts again
     * from the full queue.
     */
    protected int writeToGMELayer()
    {  
    	int status = 0;   
    	BBSIP2Packet gme=null;
    	int totalPackets;
        
    	try
        {
        	// An IOException also clears the queue, so packets already written are not sent
        	// again; the ones not yet written are dropped.
        	totalPackets = packetQueue.GetTotalPacketsInQueue();
            if ( totalPackets > 0 )
            {
            	myLog( LogService.LEVEL_INFO, "Write total " + totalPackets + " packets to GME Layer" ); 
        		for ( int iind=totalPackets; iind > 0; iind-- )
        		{
                    gme = packetQueue.getPacketAt( iind );
                    // The PIN is printed as returned; the log text labels it as hexadecimal.
                    myLog( LogService.LEVEL_INFO, "Send the " + iind + " GME packet to HH with UID:" + gme.getPIN() + "(Hex)" );
                    // Dumps the body line by line to the debug log before the write; the dump's
                    // return code is ignored.
                    printBody( gme.getData(),gme.getData().length );
        			gmeOutputStream.writePacket( gme );
                    gme = null;
        			continue;
        		}
                // Cleared only after every packet was written, so this line never discards a
                // packet that was not sent.
                packetQueue.removeAll();
    		}
        }catch ( IOException e )
        {
            myLog(  LogService.LEVEL_ERROR, "WriteToGMELayer-IOException:" + e.getMessage() );
            packetQueue.removeAll();
            status = 6;
        }catch ( Exception ex )
        {
            myLog(  LogService.LEVEL_ERROR, "WriteToGMELayer-Exception:" + ex.getMessage() );
            status = 6;
        }
        
        return status;
    }
    
    /**
     * Sets up an RMI listener for configuration callbacks, only once and only when bbsip.BMSMode
     * is 1, its default. The host comes from bbsip.BMSMachineName and the port from bbsip.BMSPort,
     * defaulting to "1099", the standard RMI registry port. Always returns 0. A failed creation is
     * only logged and leaves bmsListener null, so a later call tries again.
     */
    protected int prepCallBackFromBMS()
    {
        int status = 0 ;
        RimPublicProperties appProperties= null;
        int BMSMode = 0;
        String BMSMachineName = null;
        String sBMSPort = null; 
        
        appProperties = RimPublicProperties.getInstance();
        BMSMode = appProperties.getIntProperty( "bbsip.BMSMode", 1 );           
        BMSMachineName = appProperties.getProperty( "bbsip.BMSMachineName" );
        sBMSPort = appProperties.getProperty( "bbsip.BMSPort", "1099" );
        
        // An existing listener returns at once, before the security manager is installed and
        // before the shared notify flag is set.
        if ( bmsListener != null )
        {
            myLog( LogService.LEVEL_DEBUG, "PrepCallBackFromBMS-Already created a SipConfigListener object" );
            return status;
        }else
        {   
            if ( BMSMode != 1 )
            {
                myLog( LogService.LEVEL_DEBUG, "PrepCallBackFromBMS-BMSMode is not 1, use JDBC to access DB" );
                return status;
            }else
            {
                myLog( LogService.LEVEL_DEBUG, "PrepCallBackFromBMS-BMSMode is 1, use RMI to access DB" );
            }
        }
        // Installing the security manager affects the whole JVM, not only this thread. It happens
        // on every call that reaches this point, including retries after a failed creation.
        System.setSecurityManager(new RMISecurityManager());
        try
        {
            bmsListener = new SipConfigListener( BMSMachineName,  sBMSPort); 
            myLog( LogService.LEVEL_DEBUG, "Created BMSlistener to BMS Host:" + BMSMachineName + " BMS Port:" + sBMSPort );            
        
        } catch ( RemoteException rex )
        {
            myLog( LogService.LEVEL_DEBUG, "Created BMSlistener failed BMS Host:" + BMSMachineName + " BMS Port:" + sBMSPort );
            rex.printStackTrace();
            myLog(  LogService.LEVEL_DEBUG, "PrepCallBackFromBMS- RemoteException:" + rex.getMessage() );
         } catch ( Exception ex )
         {
            myLog( LogService.LEVEL_DEBUG, "Created BMSlistener failed BMS Host:" + BMSMachineName + " BMS Port:" + sBMSPort );
            ex.printStackTrace();
            myLog(  LogService.LEVEL_DEBUG, "PrepCallBackFromBMS-Exception:" + ex.getMessage() );
        }
        
        // In mode 1 the shared notify flag is set after each creation attempt, whether or not the
        // listener was built; the early returns above skip it.
        BBSIPLayerSharedData.setBMSnotify();
        return status;
    }
    
   
   
    /**
     * Calls removeConfig on the admin service with the given configuration, acquiring the service
     * first if it is missing. Returns 0 on success, 8 when removeConfig throws and 9 when no
     * service can be acquired. sendSIPOptionsMsg turns any non-zero result into 9.
     */
    protected int refreshSIPUserProperty( MDSConfiguration mdsConfig )
    {
        int status = 0;       
        
        if (adminService== null)
        {
            acquiredSIPStorage();
        }
        
        if (adminService!= null)
        {
            try
            {
               
                adminService.removeConfig( mdsConfig );
                
            } catch (Exception e) {
                myLog(  LogService.LEVEL_INFO,"RefreshSIPUserProperty-" + e.getMessage());
                status = 8;
            }
        } else
        {
            myLog( LogService.LEVEL_INFO,  "RefreshSIPUserProperty - acquiredSIPStorage failed" );
            status = 9;
        }
               
        return status;
    }
    
    /**
     * Parses XML text into a SamXml, building the unmarshaller on first use. getBytes() encodes
     * the text with the platform default charset. Any failure returns null, and sUID appears only
     * in the log messages.
     */
    protected SamXml unmarshalXML( String sXml, String sUID )
    {
        SamXml samObj=null;
        JAXBElement<SamXml> samElementObj=null;
        Object objElement=null;
        
        if ( unmarshaller == null )
        {
        	if ( getUnmarshaller() ==null ) {
        		myLog( LogService.LEVEL_DEBUG, "UnmarshalXML - getUnmarshaller returns null");
        		return null;
        	}
        }
        try
		{
			// The cast is unchecked. A root that is not a JAXBElement fails here, and one wrapping
			// another type fails on the next line's implicit cast; the last catch handles both
			// ClassCastExceptions.
			samElementObj = ( JAXBElement<SamXml> ) unmarshaller.unmarshal( new ByteArrayInputStream( sXml.getBytes() ) );
	        samObj=samElementObj.getValue();
	     
		} catch ( UnmarshalException ume )
		{
			myLog(LogService.LEVEL_DEBUG, "UnmarshalXML - UID:"+sUID+ "UnmarshalException:" + ume.getMessage() );
			samObj=null;
		} catch ( JAXBException je )
		{
			myLog( LogService.LEVEL_DEBUG, "UnmarshalXML - UID:"+sUID+ "JAXBException:" + je.getMessage() );
			samObj=null;
		} catch ( Exception e )
		{
			myLog(LogService.LEVEL_DEBUG, "UnmarshalXML - UID:"+sUID+ "Exception:" + e.getMessage() );
			samObj=null;
		}	   
        return samObj;
    }
   
    /**
     * Forwards XML sent by the device to the admin service. The XML is read from the packet's
     * branch field and parsed by unmarshalXML. It is passed with the user id to forwardMessage on
     * the admin service cast to SipAdminService. Returns 8 when bbsip.BMSMode is not 1 or
     * forwarding throws, 9 when parsing gives null or no service can be acquired, and 6 on any
     * other exception.
     */
    protected int updateSIPUserData( MDSConfiguration mdsConfig, String sUID, BBSIP2ProvPacket SIP2Packet )
    {
        int status = 0;    
        SamXml samObj=null;
        Object xmlElement=null;
        int BMSMode = 1;
        
       RimPublicProperties appProperties = RimPublicProperties.getInstance();
        // If the properties instance is null the mode stays at 1, so forwarding proceeds.
        if (appProperties != null)
        {
            BMSMode = appProperties.getIntProperty(  "bbsip.BMSMode", 1 );  
        }
       
        if ( BMSMode != 1 )
        {
            myLog( LogService.LEVEL_DEBUG, "UpdatedSIPUserData-BMD mode is disable. Can not save SIP user data for UID:" + sUID );
            return 8;
        }
        
        try
        {
           
            //create an object from the XML
            samObj = unmarshalXML(SIP2Packet.getBranch(), sUID);
            if (samObj != null)
            {
                //pass the SAM to the admin service
                if (adminService == null)
                {
                    acquiredSIPStorage();
                }

                if (adminService != null)
                {
                    // A service that is not a SipAdminService fails the cast, and this inner catch
                    // reports that as 8.
                    try
                    {
                        ((SipAdminService)adminService).forwardMessage( samObj, sUID );
                        
                    } catch (Exception e)
                    {
                        myLog(LogService.LEVEL_DEBUG, "UpdatedSIPUserData-admin.updatedSIPUserData-Exception:" + e.getMessage());
                        status = 8;
                    }
                } else
                {
                    myLog(LogService.LEVEL_DEBUG, "UpdatedSIPUserData - acquiredSIPStorage() failed");
                    status = 9;
                }
            } else
            {
                myLog(LogService.LEVEL_DEBUG, "UpdatedSIPUserData-UnmarshalXML() return null for UID:" + sUID);
                status = 9;
            }
            
        } catch ( Exception ex )
        {
            myLog( LogService.LEVEL_DEBUG, "UpdatedSIPUserData - Exception:"  + ex.getMessage());
            status = 6;
        }
        return status;
    }
   
    
    /**
     * Builds and queues the reply to a request without an XML body. The order matters. The user id
     * is stored first as bbsip.vSipUSerServer.UserConfigId, because fillUpSAM rejects a
     * configuration without it. refreshSIPUserProperty runs next, and only then is the XML built
     * from the same mdsConfig. Returns 6 if storing the id or anything else throws, 9 if the
     * refresh fails or no reply packet results, and otherwise 0. The packet is only queued here;
     * writeToGMELayer sends it.
     */
    protected int sendSIPOptionsMsg( MDSConfiguration mdsConfig,
                                         String sUID,
                                         BBSIP2ProvPacket SIP2Packet )
    {
        int status = 0;        
        Object objElement=null;
        String sXMLBlob=null;
        BBSIP2Packet outPacket=null;
        
        try
        {
            try
            {
                // For example, sUID "1234" is stored here and later becomes the besUserId item of
                // the XML.
                mdsConfig.setPropertyValue( "bbsip.vSipUSerServer.UserConfigId", sUID, true );
            } catch (MDSConfigurationException mdse)
            {
                myLog( LogService.LEVEL_INFO, "sendSIPOptionsMsg - MDSConfig.setPropertyValue exception:" + mdse.getMessage());
                status = 6;
                return status;
            }
            
            status = refreshSIPUserProperty( mdsConfig );
            if ( status!=0 )
            {
                myLog( LogService.LEVEL_INFO, "sendSIPOptionsMsg- RefreshSIPUserProperty() return error:" + status );
                status = 9;
                return status;
            }
            
            sXMLBlob=composeXMLBlob( mdsConfig );
            if (sXMLBlob!= null)
            {
                // Type 3 is answered with an OPTIONS message carrying the XML and type 1 with a
                // 200 OK. Any other type leaves outPacket null, which becomes status 9 below.
                if ( SIP2Packet.getType() == 3 )
                {
                   	outPacket = packetHandler.composeOptionsMessage( sXMLBlob, mdsConfig, SIP2Packet );
                }else if( SIP2Packet.getType() == 1 )
                {
                    outPacket = packetHandler.composeSip200OkMessage( sXMLBlob,mdsConfig, SIP2Packet );     
                }else
                {
                    myLog( LogService.LEVEL_DEBUG, "sendSIPOptionsMsg-Programming error - unrecognize packet type:" + SIP2Packet.getType() );
                } 
            }else {
                myLog( LogService.LEVEL_DEBUG, "ProcessPacketTypOptions-composeXMLBlob returns null ");
                // When the XML cannot be built, a reply still goes out as a 200 OK with a null
                // body, whatever the packet type.
                outPacket = packetHandler.composeSip200OkMessage( null,mdsConfig, SIP2Packet );   
            }
            if ( outPacket!= null )
            {               
                packetQueue.addPacket( outPacket );
            }
            else
            {
                myLog( LogService.LEVEL_DEBUG, "sendSIPOptionsMsg- outPack packet is null ");
                status = 9;
            }
        }catch ( Exception e )
        {
            myLog(  LogService.LEVEL_DEBUG, "sendSIPOptionsMsg-Exception:" + e.getMessage() );
            status = 6;
        }
        return status;
    }
    
    /**
     * Validates the sender id and routes the request. The PIN is trimmed, one leading "U" is
     * removed, and the rest is parsed as a positive int. " U1234 " gives "1234" and passes. "U0"
     * gives 0, and "Uabc" or a value above Integer.MAX_VALUE fail parsing and become 0; both cases
     * return 8. The string is passed on, not the parsed number, so "U007" is forwarded as "007".
     */
    protected int processPacketTypeOptions( BBSIP2ProvPacket SIP2Packet  )
    {
        int status = 0;       
        MDSConfiguration mdsConfig = null;
        String sPin=null;
        String sUserID=null;
        int iUserID = 0;
        
        try
        {
            mdsConfig = RimPublicProperties.getInstance().getMDSConfiguration();  
            
            sPin = SIP2Packet.getPIN();
            if ( sPin == null  )
            {
               myLog( LogService.LEVEL_INFO, "ProcessPacketTypeOptions- PIN is null" );
               return 8;
            }
            
            sPin = sPin.trim();
            if ( sPin.startsWith( "U" ) == true )
            {
                sUserID = sPin.substring( 1 );
            }
            else
            {
                sUserID = sPin;
            }
            try
            {
                iUserID = Integer.parseInt( sUserID );
            }catch ( Exception nfe )
            {
                myLog( LogService.LEVEL_DEBUG, "ProcessPacketTypeOptions- sUserID:" + sUserID + "causes Exception:" + nfe.getMessage() );
                iUserID = 0;
            }
            if( iUserID <= 0)
            {
               myLog( LogService.LEVEL_INFO, "ProcessPacketTypeOptions- BES User ID:" + sUserID + "(dec) is not valid" );
               return 8;
            }
            
            // A non-null branch carries XML to store through updateSIPUserData; a null branch gets
            // the reply built from configuration through sendSIPOptionsMsg.
            if ( SIP2Packet.getBranch() != null )
            {
                status = updateSIPUserData( mdsConfig, sUserID, SIP2Packet );           
            }else
            {
                status = sendSIPOptionsMsg( mdsConfig, sUserID, SIP2Packet );
            }
               
            
        }catch ( Exception e )
        {
            myLog( LogService.LEVEL_DEBUG, "ProcessPacketTypeOptions- Exception:" + e.getMessage());
            status = 6;
           
        }
    
        return status;           
    }
    
    protected int fillUpSAM( MDSConfiguration mdsConfig, SamXml samObj, ObjectFactory2 objFactory )
    {
        int iret = 0;
        List<AppConfig> samListItems=null;        
        AppConfig configObj=null;  
        String sAttributeValue=null;
        String attrOptional="No";
        String attrObfuscate="Yes";
        String attrTrue="True";
        String attrFalse="False";
        UcpConfig ucpObj=null;
        List<Application2> samListEntries=null;
        List<AppConfig> samUcpList=null;
        List<AppConfig> samVoipList=null;
      
        Application2 samVoIP=null;
       
        
       
        try
        {
           
        	//<ucpConfig>
     		ucpObj = objFactory.newUcpConfig();
     		samUcpList = ucpObj.getItems();
     		 //<samXML>
     		samObj.setUcpConfig( ucpObj);
     	
     		configObj = objFactory.newAppConfig();
            sAttributeValue=mdsConfig.getPropertyValue( "bbsip.vSipUSerServer.UserConfigId");
            // A missing id returns 8 after the empty ucpConfig is already attached and before the
            // VoIP entry exists; composeXMLBlob discards the object in that case.
            if ( sAttributeValue == null )
            {
                myLog(  LogService.LEVEL_DEBUG, "fillUpSAM - Missing:BesID");
                return 8;
            }
            configObj.setValue( sAttributeValue );
            configObj.setModifiable(attrOptional);
            configObj.setName("besUserId");
    		samUcpList.add(configObj);
            
            sAttributeValue=mdsConfig.getPropertyValue( "bbsip.vSipUSerServer.DisplayName"); 
            if ( sAttributeValue != null )
            {
                configObj = objFactory.newAppConfig();          
                configObj.setValue( sAttributeValue );
                configObj.setModifiable(attrObfuscate);
                configObj.setName("besUserName");
                samUcpList.add(configObj);
            }
            
            // Items are appended in the order of these blocks, and JAXB marshals a list in its
            // order, which fixes the element order in the output.
            sAttributeValue=mdsConfig.getPropertyValue( "bbsip.vSipUSerServer.SIPAuthenticationUserID");
			if ( sAttributeValue != null )
            {
                configObj = objFactory.newAppConfig();          
                configObj.setValue( sAttributeValue );
                configObj.setModifiable(attrOptional);
                configObj.setName("userAuthId");
                samUcpList.add(configObj); 
            }
            
            sAttributeValue=mdsConfig.getPropertyValue( "bbsip.vSipUSerServer.Password");
			if ( sAttributeValue != null )
            {
                configObj = objFactory.newAppConfig();          
                configObj.setValue( sAttributeValue );
                configObj.setModifiable(attrObfuscate);
                configObj.setName("password");
                samUcpList.add(configObj);  
            }
            
            sAttributeValue=mdsConfig.getPropertyValue( "bbsip.vSipUSerServer.LocalSIPSignallyPort");
			if ( sAttributeValue != null )
            {
                configObj = objFactory.newAppConfig();          
                configObj.setValue( sAttributeValue );
                configObj.setModifiable(attrOptional);
                configObj.setName("localSipPort");
                samUcpList.add(configObj);
            }
            
            sAttributeValue=mdsConfig.getPropertyValue( "bbsip.vSipUSerServer.PrimarySIPServerIPAddress");
			if ( sAttributeValue != null )
            {
                configObj = objFactory.newAppConfig();          
                configObj.setValue( sAttributeValue );
                configObj.setModifiable(attrOptional);
                configObj.setName("ipAddress");
                samUcpList.add(configObj);
            }
                     
   
            sAttributeValue=mdsConfig.getPropertyValue( "bbsip.vSipUSerServer.PrimarySIPServerHostName");
			if ( sAttributeValue != null )
            {
                configObj = objFactory.newAppConfig();          
                configObj.setValue( sAttributeValue );
                configObj.setModifiable(attrOptional);
                configObj.setName("hostName");
                samUcpList.add(configObj);
            }
                         
            sAttributeValue=mdsConfig.getPropertyValue( "bbsip.vSipUSerServer.PrimarySIPDomainName");
			if ( sAttributeValue != null )
            {
                configObj = objFactory.newAppConfig();          
                configObj.setValue( sAttributeValue );
                configObj.setModifiable(attrOptional);
                configObj.setName("domainName");
                samUcpList.add(configObj);
            } 
            
            sAttributeValue=mdsConfig.getPropertyValue( "bbsip.vSipUSerServer.PrimarySIPRealm");
            if ( sAttributeValue != null )
            {
                configObj = objFactory.newAppConfig();          
                configObj.setValue( sAttributeValue );
                configObj.setModifiable(attrOptional);
                configObj.setName("realm");
                samUcpList.add(configObj);
            }
            
     		// The second section is a single application entry named VoIP. It is added to samObj's
     		// entries before its items, so it again relies on getItems returning the list the
     		// entry holds.
     		samVoIP  = objFactory.newApplication();
     	//	<application name="VoIP">
     		 samVoIP.setName("VoIP");
     		samObj.getEntries().add(samVoIP);     		
     		samVoipList = samVoIP.getItems();
     	
            
            sAttributeValue=mdsConfig.getPropertyValue( "bbsip.vSipUSerServer.PrimarySIPServerPort");
            if ( sAttributeValue != null )
            {
                configObj = objFactory.newAppConfig();          
                configObj.setValue( sAttributeValue );
                configObj.setModifiable(attrOptional);
                configObj.setName("ucpSipPort");
                samVoipList.add(configObj);
            }
            
            sAttributeValue=mdsConfig.getPropertyValue( "bbsip.vSipUSerServer.PrimarySIPServerTransport");
            if ( sAttributeValue != null )
            {
                configObj = objFactory.newAppConfig();          
                configObj.setValue( sAttributeValue );
                configObj.setModifiable(attrOptional);
                configObj.setName("sipTransport");
                samVoipList.add(configObj);
            }
            
            sAttributeValue=mdsConfig.getPropertyValue( "bbsip.vSipUSerServer.PrimarySIPRegistrationTimeout");
            if ( sAttributeValue != null )
            {
                configObj = objFactory.newAppConfig();          
                configObj.setValue( sAttributeValue );
                configObj.setModifiable(attrOptional);
                configObj.setName("registrationTimeout");
                samVoipList.add(configObj);
            }
            
            sAttributeValue=mdsConfig.getPropertyValue( "bbsip.vSipUSerServer.LocalRTPMediaPort");
            if ( sAttributeValue != null )
            {
                configObj = objFactory.newAppConfig();          
                configObj.setValue( sAttributeValue );
                configObj.setModifiable(attrOptional);
                configObj.setName("rtpLocalPort");
                samVoipList.add(configObj);
            }
            
            // Fixed defaults start here. From this point on, apart from the extension, password
            // and emergency number lookups, every item is added with a constant value whatever the
            // configuration holds.
            configObj = objFactory.newAppConfig();          
            configObj.setValue( attrFalse );
            configObj.setModifiable(attrOptional);
            configObj.setName("callConferencingEnabled");
            samVoipList.add(configObj);
            
            configObj = objFactory.newAppConfig();          
            configObj.setValue( attrFalse);
            configObj.setModifiable(attrOptional);
            configObj.setName("wifiCellHandoffEnabled");
            samVoipList.add(configObj);
            
            sAttributeValue=mdsConfig.getPropertyValue( "bbsip.vSipUSerServer.Extension");
            if ( sAttributeValue != null )
            {
                configObj = objFactory.newAppConfig();          
                configObj.setValue( sAttributeValue );
                configObj.setModifiable(attrOptional);
                configObj.setName("extension");
                samVoipList.add(configObj);
            }
            
            // The same Password property fills both the ucpConfig "password" item and this
            // "pbxPassword" item.
            sAttributeValue=mdsConfig.getPropertyValue( "bbsip.vSipUSerServer.Password");
            if ( sAttributeValue != null )
            {
                configObj = objFactory.newAppConfig();          
                configObj.setValue( sAttributeValue );
                configObj.setModifiable(attrObfuscate);
                configObj.setName("pbxPassword");
                samVoipList.add(configObj);
            }
            
            configObj = objFactory.newAppConfig();          
            configObj.setValue( attrTrue );
            configObj.setModifiable(attrOptional);
            configObj.setName("callHoldEnabled");
            samVoipList.add(configObj);
            
            configObj = objFactory.newAppConfig();          
            configObj.setValue( attrTrue );
            configObj.setModifiable(attrOptional);
            configObj.setName("callWaitingEnabled");
            samVoipList.add(configObj);
            
            configObj = objFactory.newAppConfig();          
            configObj.setValue( attrTrue );
            configObj.setModifiable(attrOptional);
            configObj.setName("callTransferEnabled");
            samVoipList.add(configObj);
            
            configObj = objFactory.newAppConfig();          
            configObj.setValue( attrFalse );
            configObj.setModifiable(attrOptional);
            configObj.setName("outgoingCallEssidAllowed");
            samVoipList.add(configObj);
            
            // An empty-string value still adds an item, so the name appears in the output with an
            // empty value instead of being left out.
            configObj = objFactory.newAppConfig();          
            configObj.setValue( "" );
            configObj.setModifiable(attrOptional);
            configObj.setName("essidsList");
            samVoipList.add(configObj);
            
            sAttributeValue=mdsConfig.getPropertyValue( "bbsip.vSipUSerServer.EmergencyNumber");
            if ( sAttributeValue != null )
            {
                configObj = objFactory.newAppConfig();          
                configObj.setValue( sAttributeValue );
                configObj.setModifiable(attrObfuscate);
                configObj.setName("emergencyNumber");
                samVoipList.add(configObj);
            }
            
            configObj = objFactory.newAppConfig();          
            configObj.setValue( attrFalse );
            configObj.setModifiable(attrOptional);
            configObj.setName("thirdPartyApiAllowed");
            samVoipList.add(configObj);
            
            configObj = objFactory.newAppConfig();          
            configObj.setValue( attrFalse );
            configObj.setModifiable(attrOptional);
            configObj.setName("masterSchedulingStatus");
            samVoipList.add(configObj);
            
            configObj = objFactory.newAppConfig();          
            configObj.setValue( attrFalse );
            configObj.setModifiable(attrOptional);
            configObj.setName("weekdaySchedulingStatus");
            samVoipList.add(configObj);
            
            configObj = objFactory.newAppConfig();          
            configObj.setValue( "" );
            configObj.setModifiable(attrOptional);
            configObj.setName("weekdayStartTime");
            samVoipList.add(configObj);
            
            configObj = objFactory.newAppConfig();          
            configObj.setValue( "" );
            configObj.setModifiable(attrOptional);
            configObj.setName("weekdayEndTime");
            samVoipList.add(configObj);
            
            configObj = objFactory.newAppConfig();          
            configObj.setValue( attrFalse );
            configObj.setModifiable(attrOptional);
            configObj.setName("weekendSchedulingStatus");
            samVoipList.add(configObj);
            
            configObj = objFactory.newAppConfig();          
            configObj.setValue( "" );
            configObj.setModifiable(attrOptional);
            configObj.setName("weekendStartTime");
            samVoipList.add(configObj);
            
            configObj = objFactory.newAppConfig();          
            configObj.setValue( "" );
            configObj.setModifiable(attrOptional);
            configObj.setName("weekendEndTime");
            samVoipList.add(configObj);
            
            configObj = objFactory.newAppConfig();          
            configObj.setValue( attrFalse );
            configObj.setModifiable(attrOptional);
            configObj.setName("masterForwardingStatus");
            samVoipList.add(configObj);
            
            configObj = objFactory.newAppConfig();          
            configObj.setValue( attrFalse );
            configObj.setModifiable(attrOptional);
            configObj.setName("forwardingStatusAllCalls");
            samVoipList.add(configObj);
            
  
            configObj = objFactory.newAppConfig();          
            configObj.setValue( "" );
            configObj.setModifiable(attrOptional);
            configObj.setName("forwardingNumberAllCalls");
            samVoipList.add(configObj);
            
            configObj = objFactory.newAppConfig();          
            configObj.setValue( attrFalse );
            configObj.setModifiable(attrOptional);
            configObj.setName("forwardingStatusUnansweredCalls");
            samVoipList.add(configObj);
            
            configObj = objFactory.newAppConfig();          
            configObj.setValue( "" );
            configObj.setModifiable(attrOptional);
            configObj.setName("forwardingNumberBusy");
            samVoipList.add(configObj);
            
            configObj = objFactory.newAppConfig();          
            configObj.setValue( "" );
            configObj.setModifiable(attrOptional);
            configObj.setName("forwardingNumberUnanswered");
            samVoipList.add(configObj);
            
            configObj = objFactory.newAppConfig();          
            configObj.setValue( attrFalse );
            configObj.setModifiable(attrOptional);
            configObj.setName("callMoveEnabled");
            samVoipList.add(configObj);
            
            configObj = objFactory.newAppConfig();          
            configObj.setValue( "" );
            configObj.setModifiable(attrOptional);
            configObj.setName("callMoveNumber");
            samVoipList.add(configObj);
            
            // The codecs item is always the single constant "g711".
            configObj = objFactory.newAppConfig();          
            configObj.setValue( "g711" );
            configObj.setModifiable(attrOptional);
            configObj.setName("codecs");
            samVoipList.add(configObj);
      
        }catch ( Exception ex )
        {
            // Any exception stops filling at that point and returns 6, leaving whatever items were
            // already added.
            myLog( LogService.LEVEL_DEBUG,  "fillUpSAM- Exception:" + ex.getMessage() );
            iret = 6;
        }  
      
        return iret;
    }
    
   /**
    * Turns the configuration into the XML body of a reply. fillUpSAM fills a new SamXml and the
    * factory wraps it as a root element. The marshaller then writes it twice: to a file in the
    * working directory when that can be opened, then to a byte buffer whose text is returned.
    * Returns null when fillUpSAM fails, the marshaller is unavailable or marshalling throws;
    * sendSIPOptionsMsg then replies with a null body.
    */
   protected String  composeXMLBlob( MDSConfiguration mdsConfig )
   {                
        int iret = 0; 
        ObjectFactory2 objFactory= null;
        SamXml samObj= null;       
        JAXBElement<SamXml> samElementObj =null;  
        Marshaller m = null;
        FileOutputStream fos = null;
        ByteArrayOutputStream baos=null;
        String rValue = null;
            
        try
        {      

            objFactory = new ObjectFactory2();
            if ( objFactory == null )
            {
                myLog( LogService.LEVEL_DEBUG,  "composeXMLBlob -allocates ObjectFactory failure" );   
                return null;
            }
          
        
            samObj = new SamXml();
            iret = fillUpSAM( mdsConfig, samObj, objFactory );
            if ( iret != 0 )
            {
                myLog( LogService.LEVEL_DEBUG,  "composeXMLBlob- fillUpSAM returned null " );
                return null;
            }
            samElementObj = objFactory.createSamXml(samObj) ;
            try
			{
				// The relative name resolves against the process working directory, and each call
				// truncates and rewrites the file. Failing to open it only logs and skips the file
				// copy.
				fos = new FileOutputStream( "nosferatu.xml" );
			} catch ( FileNotFoundException e1 )
			{
				myLog( LogService.LEVEL_DEBUG, "composeXMLBlob - " +e1.getMessage() );
				fos=null;							
			} 
						
			// An early return here still closes the file, because the finally block runs.
			if ( marshaller == null )
			{
				if ( getMarshaller() == null )
				{
					myLog( LogService.LEVEL_DEBUG, "composeXMLBlob - getmarshaller() returns null" );
					return ( null );
				}
			}
        	    
        	if ( fos != null )
            {	          	   
    	        // A JAXBException while writing the file copy ends the method with null, so the
    	        // string is never produced.
    	        marshaller.marshal(samElementObj, fos );       	       	   
            }
        	
        	baos = new ByteArrayOutputStream();
        	if ( baos != null )
        	{
        		marshaller.marshal( samElementObj, baos );
        		// toString decodes the buffer with the platform default charset.
        		rValue=baos.toString();
        	}
            
          
        }catch ( javax.xml.bind.JAXBException e )
        {
            myLog(  LogService.LEVEL_DEBUG, "composeXMLBlob - JAXBException :" + e.getMessage() );
            return null;
       }catch ( Exception ex )
       {
            myLog(  LogService.LEVEL_DEBUG, "composeXMLBlob - Exception:" + ex.getMessage() );
            return null;
       }finally
       {
            if ( fos != null )
            {
                try
                {
                    fos.close();
                }catch ( IOException ioe )
                {
                    myLog(  LogService.LEVEL_DEBUG, "composeXMLBlob - close IOException:" + ioe.getMessage() );
                }
            }
       }
                      
        return ( rValue ); 
   }
   
   /**
    * Returns 0 without reading the packet; processInQueue routes type 2 packets here.
    */
   protected int processBBSIP2Packet( BBSIP2Packet  gme_packet )
   {
       int status = 0;
       return status;
   }
   
   /**
    * Pushes a synthetic request for the given id into the parser's queue, so the following
    * waitForPacket can return it. With iTestMode 0 the request has type 3, so processInQueue
    * passes it to processPacketTypeOptions, where "U1" yields user id "1". Returns the parser's
    * enqueue status, or 0 if no packet was built.
    */
   private int sendTestPacket( String imei )
   {
       
       int status = 0;
       BBSIP2ProvPacket packet=null;
       int iTestMode = 0;
       String uri=null;
       String to=null;
       
       if ( iTestMode == 0 )
       {
           packet = new BBSIP2ProvPacket( imei, null, 3 ); 
       }else if ( iTestMode == 1 )
       {
           packet = new BBSIP2ProvPacket( imei, null, 1 ); 
           
           if ( packet!=null )
           {
               uri = new String( "<sip:"+ packet.getPIN() +"@provisioning.example> tag=726" );
               to = new String( "<sip:sam@provisioning.example> tag=726" );
               packet.setCallID( " 726" );
               packet.setContact(to);
               packet.setTo(to);
               packet.setFrom(uri);
               packet.setCseq( " 726");  
           }
       }
       if ( packet != null )
       {
           status=packetHandler.enqueuePacket( packet );
       }
       return status;
   }
   
   
   /**
    * Handles at most one incoming packet per call, waiting up to iProvisioningTimeout
    * milliseconds. Types 1 and 3 go to processPacketTypeOptions and type 2 goes to
    * processBBSIP2Packet; other types and a timeout return 0. An IOException returns 7 and any
    * other exception returns 6. run discards the result.
    */
   protected int processInQueue( int iProvisioningTimeout )
   {
       int status = 0;    
       BBSIP2ProvPacket SIP2Packet=null;
       String packetType=null;
       int iDebugMode;
     
       
       iDebugMode = BBSIPLayerSharedData.getDebugMode();
       try
       {  
           // debug mode 2 simulates an incoming OPTIONS packet
           if ( iDebugMode == 2 )
           {
               sendTestPacket( "U1" );
           }
           SIP2Packet=packetHandler.waitForPacket( iProvisioningTimeout );
           if ( SIP2Packet!= null ) {
               // Only the log label depends on this check: type 1 shows as OPTIONS and every other
               // type, including 3, as BMS Callback.
               if ( SIP2Packet.getType() == 1 ) {
                   packetType = new String( "OPTIONS" );
               }else {                   
                   packetType = new String("BMS Callback");
               }
               
               myLog( LogService.LEVEL_DEBUG,
                      getName() + "ProcessInQueue- received packet type:" + packetType + " from:" + SIP2Packet.getPIN());              
               if ( SIP2Packet.getType() == 1
                    || SIP2Packet.getType() == 3 )
               {
                   status = processPacketTypeOptions( SIP2Packet );               
               }else if ( SIP2Packet.getType() == 2 )
               {                  
                   status=processBBSIP2Packet( (BBSIP2Packet)SIP2Packet );
               }
           }else {
               myLog( LogService.LEVEL_DEBUG,
                      getName() + "ProcessInQueue-Timeout from SIP Provisioning queue:" + iProvisioningTimeout + " milliseconds" );
           }            
       }catch ( IOException ioe )
       {
           myLog(  LogService.LEVEL_INFO, "ProcessInQueue- IOException:" + ioe.getMessage() );
           status=7;
       }catch ( Exception ex )
       {
           myLog( LogService.LEVEL_INFO, "ProcessInQueue- Exception:" + ex.getMessage() );
           status=6;
       }
       return status;    
   }
   
    /**
     * Loops until the layer reports that it is stopping or, in debug mode 2, the sleep is
     * interrupted. Initialize's return value is not checked, so the loop starts even if setup
     * reported an error.
     */
    @Override
    public void run()
    {
        int loop = 1;
        int status = 0;
        int iProvDebugMode = 0;
       
        myLog(  LogService.LEVEL_INFO, getName() + " is running...." );
        Initialize();

        // The mode is read before getDebugMode may change it. The sleep below follows the value
        // present at startup, while processInQueue picks up a mode loaded from configuration.
        // Example: shared mode 0 and bbsip.DebugMode "2" inject a test packet on every pass but
        // never sleep.
        iProvDebugMode = BBSIPLayerSharedData.getDebugMode();
        if ( iProvDebugMode == 0 )
        {   
            getDebugMode();      
        } 
        
        if ( status != 0 )
        {
            myLog( LogService.LEVEL_DEBUG, "PrepCallBackFromBMS() returned error" );
        }
        
        while ( BBSIPLayerSharedData.isLayerStopping() == false && loop !=0 )
        {
            // Each pass receives at most one packet and then flushes the replies it produced, so a
            // reply goes out in the same pass as its request.
            processInQueue( provisioningTimeout );    
            
            status = writeToGMELayer();
             
            if ( iProvDebugMode == 2 )
            {
                try
                {
                   // In mode 2, passes are separated by a 30000 ms pause, so at most one test
                   // packet is injected every 30 seconds plus processing time.
                   sleep( 30*1000 );
                }catch ( InterruptedException e )
                {
                   myLog(  LogService.LEVEL_DEBUG, getName() + " Thread waked up by interrupts"+ e.getMessage() );
                   loop = 0;
                }
            }
            
        }
        myLog(  LogService.LEVEL_INFO, getName() + " exited" );
         
        // The listener is cleaned and dropped after the loop ends.
        if ( bmsListener != null )
        {
            bmsListener.clean();
            bmsListener= null;
        }        
    }
}
