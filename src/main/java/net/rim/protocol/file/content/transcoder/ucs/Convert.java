/*
 * Client for a document conversion server. transcodeData builds a command and opens two TCP links,
 * ASP for commands and RQP for delayed results. It registers both links with a shared selector
 * thread whose callbacks are given piped streams. It then polls both streams for response packets
 * until a result arrives, an error status is seen, both links drop, or a deadline passes. Setters
 * for device PIN, MD5, transaction ID, timeout and extra parameters only take effect if called
 * before transcodeData. The finally block releases channels and callbacks, and the result is read
 * back through getTranscodedData.
 */
package net.rim.protocol.file.content.transcoder.ucs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.file.content.transcoder.ucs.command.ASPNEXTcommand;
import net.rim.protocol.file.content.transcoder.ucs.command.ASPXMLcommand;
import net.rim.protocol.file.content.transcoder.ucs.command.ASPcommandPacket;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderDeviceIOException;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.transport.tcp.TransportConnectionFactory;
import net.rim.utility.transport.tcp.nio.ChannelCallbackBase;
import net.rim.utility.transport.tcp.nio.SelectorThread;
import net.rim.utility.transport.tcp.nio.TCPChannel;

/**
 * Implements a client-side interface to the document conversion application server called UCS.
 */
public class Convert
{
    /**
     * Command to send. If it is still null, transcodeData creates an ASPNEXTcommand, and only that
     * type receives the standard parameter set.
     */
    private ASPXMLcommand _command      = null;

    private TCPChannel      _aspChannel, _rqpChannel;
    private DataInputStream _aspInputStream, _rqpInputStream;
    /**
     * Looked up once in the static block below. If that lookup throws IOException, the field stays
     * null for every instance.
     */
    private static SelectorThread _selectorThread;
    private static RimPublicProperties properties = RimPublicProperties.getInstance();
    
    static 
    {
        try { _selectorThread  = IPLayerSharedData.getSelectorThread(); } catch (IOException e) {}
    }
    
    /**
     * Shared by all instances and used only for the 0–1023 suffix of the process ID.
     */
    private static Random _random = new Random();
    
    /** md5 from protected entry **/
    private String			_md5                = null;
    private byte[] 			_transcodedData     = null;
    /**
     * The same value goes to both links: as the content of the code-13 packet on RQP and as the
     * ProcID parameter on ASP.
     */
    private String			_procID             = null;
    private String 			_transID            = null;
    private String			_devicePin          = "Unknown";

    private Hashtable _requestParameters;
    
    private long	_timeout;
    /**
     * Static counter shared by all instances. getNextTransactionID is synchronized so concurrent
     * callers get distinct values, while transcodeData also reads the field directly to choose a
     * host.
     */
    private static int transactionID = 0;
    private static synchronized int getNextTransactionID()
    {
    	return transactionID++;
    }
    

    ChannelCallbackBase 	_aspCallback 		= null;
    ChannelCallbackBase 	_rqpCallback 		= null;
    
    /**
     *  Constructor
     */
    public Convert()
    {
        _aspChannel 		= null;
        _rqpChannel 		= null;
        _aspInputStream 	= null;
        _rqpInputStream 	= null;
        // With BESName unset, thread name "worker-3" and a random value of 57, the result is
        // "MDS-worker-3-57".
        _procID 			= properties.getProperty("BESName","MDS")+"-"+Thread.currentThread().getName()+"-"+_random.nextInt(1024);
        _requestParameters 	= new Hashtable();
        // The property is in kilobytes. The default of 128 gives 131072 bytes, later sent as the
        // CS parameter.
        _chunkSize  = properties.getIntProperty(
                "IPPP.connection.MaxNumberOfKBytesToSend",
                128) * 1024;
    }

    /**
     * Constructor
     * @param s
     */
    public Convert(String s)
    {
        this();
        // A supplied command replaces the default. If it is not an ASPNEXTcommand, only the extra
        // request parameters are added to it.
        _command = ASPXMLcommand.create(s);
    }

    /**
     * Set the Device PIN for AS-UCS, to identify where the data came from.
     * @param devicePin
     */
    public void setDevicePin(String devicePin)
    {
        _devicePin = devicePin;
    }

    /**
     * Data after transcoding
     * @return byte[]
     */
    public byte[] getTranscodedData()
    {
        return _transcodedData;
    }

    /**
     * Get MD5 hash of the data
     * @return String
     */
    public String getMD5()
    {
        return _md5;
    }

    /**
     * Set MD5 hash of protected entity
     * @param md5
     */
    public void setMD5(String md5)
    {
        _md5 = md5;
    }

    /**
     * Get TransactionID
     * @return String
     */
    public String getTransID()
    {
        return _transID;
    }

    /**
     * Set Transaction ID of protected entity
     * @param t
     */
    public void setTransID(String t)
    {
        _transID = t;
    }

    /**
     * Sets the timeout.  This is how long to wait for a synchronous response before throwing
     * an error.
     *
     * @param timeout   the timeout value, in milliseconds.
     */
    public void setTimeout(long timeout)
    {
        _timeout = timeout;
    }
    
    /**
     * Allows additional request parameters to be set in the command. 
     * @param name
     * @param value
     */
    public void setRequestParameters(String name, String value)
    {
    	// These are applied after the standard parameters, so a same-named entry such as "CS"
    	// overrides them. Hashtable rejects a null name or value with NullPointerException.
    	_requestParameters.put(name, value);
    }

    private int _chunkSize;

    
    /**
     * Sends the data to the attachment server for transcoding and waits for the result.
     * @param  data
     * @throws IOException
     * @throws ASException
     */
    public void transcodeData(byte data[]) throws IOException, ASException
    {	
        try
        {            
            // With null input the previous result is cleared and no connection is made. The
            // finally block still runs but finds nothing to release.
            if (data == null)
            {
                _transcodedData = null;
                return;
            }

            String host = properties.getProperty("Attachment.Server.host","localhost");
            try
            {
            InetAddress[] hosts = InetAddress.getAllByName(host);    
            if (hosts!=null && hosts.length>0)
            {
                // Picks one resolved address by the counter modulo the address count: with 3
                // addresses and the counter at 7, index 1 is used. If resolution fails, the host
                // name is kept unchanged.
                host = hosts[transactionID%hosts.length].getHostAddress();
            }
            }
            catch (UnknownHostException e)
            {
            }
            /*------------------------------------------------------------------
               compose conversion commands - ASPNEXTcommand
            ------------------------------------------------------------------*/
            if (_transID==null)
                _transID = Integer.toString(Convert.getNextTransactionID());

            if (_command == null)
                _command = new ASPNEXTcommand();

            // The standard parameters describe the whole payload (its size, MD5 and chunk size)
            // plus identity fields (device PIN, process ID, transaction ID).
            if (_command instanceof ASPNEXTcommand)
            {
                _command.setRequestParameter("PARTIDX", "-1");
                _command.setRequestParameter("FileSize", Long.toString(data.length));
                _command.setRequestParameter("FileFormat", "2");
                // The hash is computed only when setMD5 has not supplied one, and the value is
                // kept for later calls.
                if (_md5==null)
                    _md5 = getMD5Hash(data);
                _command.setRequestParameter("MD5",_md5);
                _command.setRequestParameter("OriginKey", _devicePin);        
                _command.setRequestParameter("ProcID", _procID);
                _command.setRequestParameter("TransID", _transID);
                _command.setRequestParameter("DeviceType", "1");
                _command.setRequestParameter("LoadingChunk", "1");
                _command.setRequestParameter("DT", "2");
                _command.setRequestParameter("VER", "4.1");
                _command.setRequestParameter("CS",Integer.toString(_chunkSize));        
            }
            Enumeration e = _requestParameters.keys();
            while (e.hasMoreElements())
            {
            	String name = (String)e.nextElement();
            	String value = (String)_requestParameters.get(name);
            	_command.setRequestParameter(name, value);
            }
            

            // Ports come from properties, defaulting to 1900 for ASP and 2000 for RQP.
            _aspChannel = (TCPChannel) TransportConnectionFactory.createTCPChannel(host,
                    properties.getIntProperty("Attachment.Server.port.asp", ASPconstants.DEFAULT_ASP_PORT));
            _rqpChannel = (TCPChannel) TransportConnectionFactory.createTCPChannel(host,
                    properties.getIntProperty("Attachment.Server.port.rqp", ASPconstants.DEFAULT_RQP_PORT));
            
            boolean dumpUcs = properties.getBooleanProperty("Attachment.Server.UCSDump", false);

            // Both links are connected before they are registered with the selector thread below.
            _aspChannel.connect();
            _rqpChannel.connect();

            // Each callback is given the piped stream that this thread later parses packets from,
            // ias for ASP and irs for RQP.
            PipedInputStream ais = new PipedInputStream();
            DataInputStream ias = new DataInputStream(ais);
            _aspCallback = new ChannelCallbackBase(_aspChannel,ais,_devicePin);
            PipedInputStream ris = new PipedInputStream();
            DataInputStream irs = new DataInputStream(ris);
            _rqpCallback = new ChannelCallbackBase(_rqpChannel,ris,_devicePin);
            SharedLogger.log(LogService.LEVEL_TRACE,"Sockets connection made");
            _selectorThread.register(_aspChannel.getChannel(), _aspCallback);
            _selectorThread.register(_rqpChannel.getChannel(), _rqpCallback);
            SharedLogger.log(LogService.LEVEL_TRACE,"Waiting for channels to register");
            
            // Wait for each callback channel to indicate that it has been registered.
            for (int pause=0; pause<15 && !(_aspCallback.isRegistered() && _rqpCallback.isRegistered()); pause++)
            {
                try
                {
                    // Polls at most 15 times at 200 ms intervals, giving registration about 3
                    // seconds before the check below.
                    Thread.sleep(200);
                }
                catch (InterruptedException ie)
                {
                }
            }
            
            // If either callback is still unregistered, an IOException is thrown and the finally
            // block releases whatever was created.
            if (_aspCallback.isRegistered() && _rqpCallback.isRegistered())
            {
                /*------------------------------------------------------------------
                   send the process ID key (code 13) on the RQP channel
                ------------------------------------------------------------------*/
                ByteArrayOutputStream commandWriterBytes = new ByteArrayOutputStream();
                DataOutputStream commandWriterData = new DataOutputStream(commandWriterBytes);
                ASPcommandPacket cmdPacketKey = new ASPcommandPacket();
                // The code-13 key packet goes out on RQP before the conversion command is sent on
                // ASP.
                cmdPacketKey.setCode(13);
                byte packetKey[] = _procID.getBytes();
                cmdPacketKey.setContent(packetKey);
                cmdPacketKey.writeToStream(commandWriterData);
                commandWriterData.flush();
                _rqpCallback.writeToChannel(commandWriterBytes.toByteArray());
    
                commandWriterData.close();
                
                /*------------------------------------------------------------------
                   send the conversion command on the ASP channel
                ------------------------------------------------------------------*/
                commandWriterBytes = new ByteArrayOutputStream();
                commandWriterData = new DataOutputStream(commandWriterBytes);
                ASPcommandPacket cmdPacket = new ASPcommandPacket();
                // The command is serialized as the packet's data, including every parameter set
                // above.
                cmdPacket.setData(_command);
                cmdPacket.writeToStream(commandWriterData);
                commandWriterData.flush();
                _aspCallback.writeToChannel(commandWriterBytes.toByteArray());
                SharedLogger.log(LogService.LEVEL_DEBUG, "Sent command to AS TransID:" + _transID);
                
                commandWriterData.close();
                
                /*------------------------------------------------------------------
                   read server's responses
                ------------------------------------------------------------------*/
                ASPcommandPacket serverCommandReader = new ASPcommandPacket();
                // A zero timeout means the property value is used, defaulting to 110000 ms (110
                // s). The chosen value stays in the field for later calls on this instance.
                if (_timeout == 0)
                {
                    _timeout = properties.getIntProperty("Attachment.Server.timeout", ASPconstants.DEFAULT_AS_TIMEOUT);
                }
                long now = System.currentTimeMillis();
                long deadline = now + _timeout;
    
                // Each pass parses at most one packet from each stream, ASP first and then RQP.
                do{
                	// A packet is parsed only when at least 6 bytes are buffered, so an idle
                	// stream is skipped rather than read from.
                	if (_aspChannel.isConnected() && ias.available() >= 6)
                	{
                		serverCommandReader.readFromStream(ias);
		                switch (serverCommandReader.getCode())
		                {
		                    case 4: // SERVER_CMD_CONVERSION_INDICATOR
		                    	byte[] code = serverCommandReader.getContent();
		                        SharedLogger.log(LogService.LEVEL_DEBUG, "Received ASPcommandPacket.SERVER_CMD_CONVERSION_INDICATOR: " + code[0]);
		                        // Statuses 0–2 (found in cache, converted, still working) keep the
		                        // loop waiting. Status 3 (busy) and above, including dying and
		                        // fail, abort with the packet's details.
		                        if (code[0] >= ASPconstants.CONVERSION_PROC_STATUS_BUSY)
		                        {
		                            throw new ASException(serverCommandReader);
		                        }
		                        break;
		
		                    case 5: // SERVER_CMD_CONVERSION_FILE_INDICATOR
		                    	code = serverCommandReader.getContent();
	                            SharedLogger.log(LogService.LEVEL_DEBUG, "Received ASPcommandPacket.SERVER_CMD_CONVERSION_FILE_INDICATOR: " + code[0]);
		                        // status 0: send the file content (code 6)
		                        if (code[0] == 0)
		                        {
		                            // Status 0 triggers sending the whole input as a single code-6
		                            // packet on the ASP link.
		                            ASPcommandPacket cmdPacketAfterKey = new ASPcommandPacket();
		                            cmdPacketAfterKey.setCode(6);
		                            cmdPacketAfterKey.setContent(data);
		                            ByteArrayOutputStream bytesWriterData = new ByteArrayOutputStream();
		                            DataOutputStream cmdPacketAfterKeyWriter = new DataOutputStream(bytesWriterData);
		                            cmdPacketAfterKey.writeToStream(cmdPacketAfterKeyWriter);
		                            cmdPacketAfterKeyWriter.flush();
		                            int length = bytesWriterData.size();
		                            _aspCallback.writeToChannel(bytesWriterData.toByteArray());
		                            cmdPacketAfterKeyWriter.close();
		                            SharedLogger.log(LogService.LEVEL_DEBUG,"Sent file content to AS, size: " + length);
		                        }
		                        break;
		
		                    case 10:
		                    	byte[] converterResponse = serverCommandReader.getContent();
		                    	// A nonzero first content byte is treated as a failure and aborts
		                    	// the transcode.
		                    	if (converterResponse[0] != 0)
		                        {
		                            throw new ASException("Error receiving conversion result");
		                        }
		                        break;
		
		                    case 11: // conversion result: status byte followed by the converted data
		                        // Drops the leading status byte: a content size of 101 yields 100
		                        // bytes copied from offset 1.
		                        converterResponse = new byte[serverCommandReader.getContentSize()-1];
		                        System.arraycopy(serverCommandReader.getContent(), 1, converterResponse, 0, converterResponse.length);
		                        _transcodedData = converterResponse;
		                        SharedLogger.log(LogService.LEVEL_DEBUG,"Received ASPcommandPacket.SERVER_CONVERSION_RESULT: " + _transcodedData.length);
		                        if (dumpUcs) SharedLogger.log(LogService.LEVEL_DEBUG,net.rim.utility.formatting.FormatByteArray.toHexString(_transcodedData).toString());
		                        // Returning passes through the finally block, which closes both
		                        // links.
		                        return;

		                    default:
		                    	SharedLogger.log(LogService.LEVEL_DEBUG, "Received packet from asp: " + serverCommandReader.getCode() + " size: " + serverCommandReader.getPacketSize());
		                        // Ignore other types of packets
		                        break;
		                }
		            }
		            	   
                    if (_rqpChannel.isConnected() && irs.available() >= 6)
                    {
                        serverCommandReader.readFromStream(irs);

                        switch (serverCommandReader.getCode())
                        {
                            case 15: // SERVER_CMD_DELAYED_CONVERSION_RESULT_KEY
                                SharedLogger.log(LogService.LEVEL_DEBUG , "Received ASPcommandPacket.SERVER_CMD_DELAYED_CONVERSION_RESULT_KEY"+" size= "+serverCommandReader.getPacketSize());
                                break;

                            case 16: // SERVER_CMD_DELAYED_CONVERSION_RESULT_VALUE
                            	byte[] result = serverCommandReader.getContent();
                                if (result[0] == 0)
                                {
                                    // Drops the first two content bytes: a content size of 50
                                    // yields 48 bytes of result.
                                    byte[] filedata = new byte[serverCommandReader.getContentSize()-2];
                                    System.arraycopy(serverCommandReader.getContent(), 2, filedata, 0, filedata.length);
                                    _transcodedData = filedata;
                                    SharedLogger.log(LogService.LEVEL_DEBUG,"Received ASPcommandPacket.SERVER_CMD_DELAYED_CONVERSION_RESULT_VALUE: " + _transcodedData.length);
                                    if (dumpUcs) SharedLogger.log(LogService.LEVEL_DEBUG,net.rim.utility.formatting.FormatByteArray.toHexString(_transcodedData).toString());
                                    return;
                                }
                                else
                                {
                                    // Any nonzero first byte in a delayed result ends the
                                    // transcode with this exception.
                                    throw new ASException("Document conversion failed");
                                }

                            default:
                            	SharedLogger.log(LogService.LEVEL_DEBUG, "Received packet from rqp: " + serverCommandReader.getCode() + " size: " + serverCommandReader.getPacketSize());
                                // Ignore other types of packets
                                break;
                        }
                    }
                    
                    // The loop keeps polling while either link is still connected.
                    if (!_aspChannel.isConnected() && !_rqpChannel.isConnected())
                    {
                        throw new ASException("All channels to AS disconnected");
                    }
                    
                    // The loop sleeps only when neither stream has 6 bytes buffered; otherwise it
                    // loops again at once to drain pending packets.
                    if (ias.available() < 6 && irs.available() < 6)
                    {
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch (InterruptedException ie)
                        {
                            // ignore
                        }
                    }
                    
                } while (System.currentTimeMillis() <= deadline);
    
                // Reached only when the deadline passes without a result or error.
                throw new HttpContentTranscoderDeviceIOException(HttpContentTranscoderDeviceIOException.EXTERNAL_TIMEOUT_EXCEPTION, "Connection timeout");
            }
            else
            {
                throw new IOException("Error connecting to attachment server: Cannot register channel");
            }
        }
        finally
        {
            try
            {
                // Each callback is unregistered from the selector before it is closed and its
                // channel disconnected. The null checks cover failures that happen before these
                // objects exist.
                if (_aspCallback!=null)
                {
                    _selectorThread.unregister(_aspCallback);
                    _aspCallback.closeCallback();                    
                }
                if (_aspChannel!=null)    
                    _aspChannel.disconnect();
                if (_rqpCallback!=null)
                {
                    _selectorThread.unregister(_rqpCallback);
                    _rqpCallback.closeCallback();
                	
                }
                if (_rqpChannel!=null)
                    _rqpChannel.disconnect();
            }
            catch (Throwable t)
            {
            	// errors while closing are ignored
            }
            // Clearing the references lets this instance run transcodeData again with fresh links.
            _aspChannel = null;    
            _rqpChannel = null;
            _aspCallback = null;
            _rqpCallback = null;
        }
    }
    
    
    /**
     * MD5 hash computer
     * @param  data
     * @return String
     * @throws IOException
     */
    public static String getMD5Hash(byte []data) throws IOException
    {
        MessageDigest m = null;

        try
        {
            // An unavailable MD5 algorithm becomes an unchecked RuntimeException rather than the
            // declared IOException.
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e1)
        {
            throw new RuntimeException("No MD5 hash support");
        }

        m.update(data);
        byte[] hash = m.digest();
        StringBuffer result = new StringBuffer();

        for (int i = 0; i < hash.length; i++)
        {
            // Bytes are written without a leading zero: 0x0A gives "a" and 0xAB gives "ab", so the
            // string length varies between 16 and 32 characters.
            result.append(Integer.toHexString(0xFF & hash[i]));
        }

        return result.toString();
    }
}
