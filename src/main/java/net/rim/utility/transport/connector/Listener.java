/*
 * Accepts TCP connections on one port, reads length-prefixed messages from them and prints each
 * completed message to standard output. initialize binds a non-blocking server channel, registers
 * it with a selector and starts a worker thread running run. run loops on select and hands each
 * ready key to processEvent. Only one receiving connection is kept, because a new accept closes
 * the previous one. The 4-byte length and the partly collected body are kept in fields, so a
 * message split across reads resumes on the next readable event. End of stream or a read error
 * makes the Connector tell its sender that the remote side is down, and shutdown stops the loop
 * and closes every channel.
 */
package net.rim.utility.transport.connector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

import net.rim.protocol.im.logging.IMLogger;
import net.rim.shared.service.log.LogService;

public class Listener implements Runnable 
{
	public static int iBUFFER_SIZE = 1024;
	private static String m_strThreadName = "Listening";

	private int m_iListeningPort;
	private boolean m_bStopWorking = false;
						              
	//Listening
	private ServerSocketChannel  m_ListeningSocketChannel = null;
	private Selector             m_Selector               = null;
	private SocketChannel        m_ReceivingSocketChannel = null;
	//Reception	
	private byte[]                m_Buffer = new byte[Listener.iBUFFER_SIZE];
	/**
	 * Wraps m_Buffer, so the absolute get(j) and array() both see the bytes the channel just read.
	 */
	private ByteBuffer            m_ByteBuffer = ByteBuffer.wrap(m_Buffer, 0, m_Buffer.length);
	private ByteArrayOutputStream m_ByteArrOutStream = null;
	private boolean 			  m_bCollectingEntirePacket = false;
	/**
	 * Body length decoded from the prefix; 0 also stands for not yet decoded, which is what the
	 * decode step tests.
	 */
	private int 				  m_iExpectedDataLength = 0;
	private byte 				  m_baExpectedDataLength[] = new byte[4];
	private ByteBuffer            m_bbExpectedDataLength = ByteBuffer.wrap(m_baExpectedDataLength, 0, m_baExpectedDataLength.length);
	/**
	 * Number of prefix bytes collected minus one: -1 means none yet, and 3 means all four are in
	 * and the length can be decoded.
	 */
	private int                   m_iExpectedDataLengthIndex = -1;
	private int                   m_iCollectedDataLength = 0;
	private boolean				  m_bMoreToRead;
	//Threading
	private Thread m_workerThread;
	private Connector m_Connector = null;
	/**
	 * Only constructor for the Listener Class, to make sure you know what 
	 * value you will put in place of the port to be listening to. 
	 * @param aListeningPort
	 */
	public Listener(int aListeningPort, Connector connector)
	{
		m_iListeningPort = aListeningPort;
		m_Connector = connector;
	}

	/**
	 * Initializes the listening channel and starts the thread to process incoming messages.
	 * @return true if initialization was successful, false otherwise
	 */
	public boolean initialize()
	{
		boolean bSuccess = true;
	
		try
		{
			// Any IOException from open, bind or register returns false before the worker thread
			// is started, for example when the port is already bound.
			m_ListeningSocketChannel = ServerSocketChannel.open();
			m_ListeningSocketChannel.configureBlocking(false); 
			//set up as listening channel
			m_ListeningSocketChannel.socket().bind(new InetSocketAddress(m_iListeningPort));
			//to manage the listening
			m_Selector = Selector.open();
			//register for Listening
			m_ListeningSocketChannel.register(m_Selector, SelectionKey.OP_ACCEPT);
		
			//starting thread for all incoming	datagrams	
			m_workerThread = new Thread(this, m_strThreadName);
			m_workerThread.start();
			
			IMLogger.log(LogService.LEVEL_INFO,"Listener started on port: "+ m_iListeningPort);
		} 
	    catch (IOException iox)	
	   	{
			IMLogger.log(LogService.LEVEL_ERROR,"Listener NOT created");
			bSuccess = false;
	   	}
	
		return bSuccess;
	}

	private void clear() 
	{	
		// Resets all per-message state, including the prefix buffer's position back to 0, so the
		// next byte consumed starts a new length prefix.
		m_ByteArrOutStream = null;
		m_iCollectedDataLength = 0;
		m_iExpectedDataLength = 0;
		m_iExpectedDataLengthIndex = -1;
		m_bbExpectedDataLength.clear();
	}

	private void presentMessage()
	{
		try
		{	
			// toString decodes with the platform default charset; any failure is swallowed and
			// clear still runs afterwards.
			System.out.println(this.m_ByteArrOutStream.toString());
		}
		catch(Exception e)
		{
			//Something wrong here!!!
		}
		this.clear();
	}
	
	/**
	 * Consumes aNoOfBytesIn bytes already sitting in m_ByteBuffer, then keeps reading from the
	 * channel until a read returns 0 or -1. numRead is the offset of the next unconsumed byte, and
	 * iNoOfBytesIn is how many bytes remain after it.
	 */
	private void readMessage(SocketChannel aSocketChannel, int aNoOfBytesIn) throws IOException
	{			
		int numRead = 0;
		int iNoOfBytesIn = aNoOfBytesIn;
		int startIndex = numRead;
		int endIndex = 0;
		//hasn't finished reading all the data yet
		m_bMoreToRead = true; 
		//more data
		while(m_bMoreToRead)
		{		
			//Start Collecting the first 4 bytes data for the Message Length
			if( m_iExpectedDataLengthIndex != 3 )
			{
				// 3 - m_iExpectedDataLengthIndex is how many prefix bytes are still missing. With
				// the index at -1 and 2 bytes in, 2 < 4, so both bytes are taken and the index
				// ends at 1. The next read then needs only 2 more.
				startIndex = numRead;
				
				//Message Length was splitted by TCP so it has to be parsed
				if( iNoOfBytesIn < 3 - m_iExpectedDataLengthIndex )
				{
					endIndex = startIndex + iNoOfBytesIn;
				}
				//Message Length in one piece at the beginning
				else
				{
					endIndex = startIndex + 3 - m_iExpectedDataLengthIndex;				
				}
				
				for( int j = startIndex; j < endIndex; j++ )
				{
					//Gather the Message Length bytes
					m_bbExpectedDataLength.put( m_ByteBuffer.get( j ) );					
					m_iExpectedDataLengthIndex++;
					//move the index up in all the simultaneous tasks
					numRead++;
					iNoOfBytesIn--;
				}					
			}
						
			//Message Length Collected
			if( m_iExpectedDataLengthIndex == 3 && m_iExpectedDataLength == 0 )
			{
				//Set the Length Packet as readable
				m_bbExpectedDataLength.flip();
				//And then get it as an int, (a copy, which means that the original will not be affected)
				m_iExpectedDataLength = m_bbExpectedDataLength.getInt( 0 );
				// A negative length throws, and processEvent then cancels the key, closes the
				// connection and notifies the Connector.
				if( m_iExpectedDataLength < 0 )
				{
					throw new IOException( "invalid message length: " + m_iExpectedDataLength );
				}
				//Instantiate Data stream
				m_ByteArrOutStream = new ByteArrayOutputStream( iBUFFER_SIZE );
			}
			
			// Still collecting the messages data
			if( iNoOfBytesIn > 0 )
			{
				//End of the message reached
				if( m_iCollectedDataLength + iNoOfBytesIn > m_iExpectedDataLength )
				{
					//put the datagram's data in
					m_ByteArrOutStream.write( m_ByteBuffer.array(), numRead, m_iExpectedDataLength - m_iCollectedDataLength); 
					// Example: expected 10, collected 6, 7 bytes in. Since 13 > 10, 4 bytes finish
					// this message and 3 stay at numRead. After presentMessage resets the state,
					// continue parses those 3 as the next prefix without a new read.
					numRead += ( m_iExpectedDataLength - m_iCollectedDataLength );
					iNoOfBytesIn -= ( m_iExpectedDataLength - m_iCollectedDataLength );
								
					presentMessage();		
					//the remaining bytes in the buffer belong to the next message
					continue;
				}
				//Not the End of the message yet
				else
				{
					//put the datagram's data in
					m_ByteArrOutStream.write( m_ByteBuffer.array(), numRead, iNoOfBytesIn); 
					// The whole buffer has been consumed, so the next pass starts at offset 0
					// after a fresh read. An exact fit, such as 4 bytes in with 4 missing, lands
					// here and is presented below.
					numRead = 0;
					m_iCollectedDataLength += iNoOfBytesIn;
					//Message is Completed
					if( m_iCollectedDataLength == m_iExpectedDataLength )
					{
						presentMessage();
					}
				}
			} 
			else
			{
				//no data, check it again, but this time set the position to 0.
				numRead = 0;
			}
	
			//clean the buffer
			m_ByteBuffer.clear();
			// On this non-blocking channel, a read with nothing waiting returns 0. That ends the
			// loop, and the partial state in the fields waits for the next readable event.
			iNoOfBytesIn = aSocketChannel.read( m_ByteBuffer );
		
			if( iNoOfBytesIn <= 0 ) m_bMoreToRead = false;		
		}
	}
	
	private void processEvent(SelectionKey aSelectionKey) 
	{			
		//Is this a new connection coming in?
		if (aSelectionKey.isAcceptable()) 
		{		
			try
			{
				//if there is already a receiving socket around, close it
				if( m_ReceivingSocketChannel != null )
				{
					// Closing the old connection also discards its half-parsed message through
					// clear, so only the newest sender is read.
					closeReceivingSocketChannel();
				}
				
				//then accept the incoming connection
				m_ReceivingSocketChannel = m_ListeningSocketChannel.accept();
				m_ReceivingSocketChannel.configureBlocking(false);
				m_ReceivingSocketChannel.register(m_Selector, SelectionKey.OP_READ);
				
				// A linger of 0 makes close reset the connection instead of shutting it down
				// gracefully.
				m_ReceivingSocketChannel.socket().setSoLinger(true,0);
				m_ReceivingSocketChannel.socket().setKeepAlive(true);
			
				IMLogger.log(LogService.LEVEL_INFO,"connection FROM remote sender accepted");
			}		
			catch(Exception e)
			{
				IMLogger.log(LogService.LEVEL_ERROR,"remote sender connecting problem");
			}
		}

		//Is there data coming in?
		else if (aSelectionKey.isReadable()) 
		{		
			SocketChannel socketChannel = (SocketChannel) aSelectionKey.channel();
			//number of bytes read
			int  iNoOfBytesIn = 0;
			try
			{
				//new buffer position
				m_ByteBuffer.clear();
				// A result of -1 means the peer closed its end of the stream.
				iNoOfBytesIn = socketChannel.read(m_ByteBuffer);
		
				//last packet coming in
				if (-1 == iNoOfBytesIn) 
				{
					//Tell Sender that the other end is not listening anymore
					m_Connector.notifySenderThatRemoteListenerIsDown();
					IMLogger.log(LogService.LEVEL_INFO,"remote sender closed its socket");
					aSelectionKey.cancel();
					//close the socket
					closeReceivingSocketChannel();
				}
				else 
				{
					readMessage(socketChannel,iNoOfBytesIn);
				}
				
			} 
			catch (IOException iox) 
			{
				//Tell Sender that the other end is not listening anymore
				m_Connector.notifySenderThatRemoteListenerIsDown();
				aSelectionKey.cancel();
				closeReceivingSocketChannel();
				IMLogger.log(LogService.LEVEL_ERROR,"problems reading data");
			}
		}
	}
	
	private void closeReceivingSocketChannel()
	{	
		// Resets the read flag and, through clear, all parsing state, so a later connection starts
		// on a fresh length prefix.
		m_bMoreToRead = false;
	
		try
		{
			if( m_ReceivingSocketChannel != null )
			{
				m_ReceivingSocketChannel.close();
				IMLogger.log(LogService.LEVEL_INFO,"receiving socket closed");
			}
		} 
		catch (IOException e)
		{
			IMLogger.log(LogService.LEVEL_ERROR,"problems closing receiving socket");
		}	

		m_ReceivingSocketChannel = null;		
		this.clear();
	}
	
	public void run()
	{
		IMLogger.log(LogService.LEVEL_INFO,m_strThreadName + " thread started");
		
		while(!m_bStopWorking)
		{
			try
			{
				// Blocks until a key is ready or wakeup is called; a selector error is logged and
				// the loop tries again.
				m_Selector.select();
			} 
	   		catch(IOException iox)	
	   		{
	   			IMLogger.log(LogService.LEVEL_ERROR,"Selector problems in Listener"); 
	   			continue;
	   		}
		
			Iterator it = m_Selector.selectedKeys().iterator();

			while (it.hasNext())	
			{
				SelectionKey selKey = (SelectionKey)it.next();
				// The selector never removes keys from its selected set by itself, so without this
				// remove the same event would be handled again on the next pass.
				it.remove();
				this.processEvent(selKey);		
			} 
		}
		IMLogger.log(LogService.LEVEL_INFO,m_strThreadName + " thread stopped");
	}
	
	public void shutdown()
	{
		try
		{ 
			closeReceivingSocketChannel();
			
			// Raised before wakeup, so the select that returns early finds the flag already set
			// and run leaves its loop.
			m_bStopWorking = true;
			
			if( m_Selector != null)
			{
				m_Selector.wakeup();
			}

			if(m_ListeningSocketChannel != null)
			{
				m_ListeningSocketChannel.close();
				m_ListeningSocketChannel = null;
				IMLogger.log(LogService.LEVEL_INFO,"listening socket closed");
			}
			
			if( m_Selector != null)
			{
				m_Selector.close();
				m_Selector = null;
			}			
		}
		catch (IOException e)
		{
			IMLogger.log(LogService.LEVEL_INFO,"problems closing listener socket");
		}
		
		IMLogger.log(LogService.LEVEL_INFO,"Listener shutdown");
	}
}
