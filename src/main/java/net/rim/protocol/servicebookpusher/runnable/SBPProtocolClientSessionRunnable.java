/*
 * Serves one client socket: run reads integer-coded requests in a loop, builds service book
 * packets for device identifiers or forwards raw data, writes them to the service-to-service pipe
 * and maps each packet stamp to its device identifier. The notifier is given this session per
 * stamp, and datagramStatus later writes the delivery status back to the client and drops the
 * stamp. The loop ends on any I/O failure or interrupt, after which endOfSession turns
 * datagramStatus into a no-op.
 */
package net.rim.protocol.servicebookpusher.runnable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketException;

import net.rim.protocol.servicebookpusher.logging.SBPusherLogger;
import net.rim.protocol.servicebookpusher.packet.SBpacket;
import net.rim.service.ServicePipes;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.utility.StampGenerator;

/**
 * <p>
 * SBP protocol session serving one client connection.
 */
public class SBPProtocolClientSessionRunnable extends SBPProtocolSession
                                              implements Runnable
{
    /**
     * Both run and datagramStatus write to this socket's output stream, each through its own
     * buffered wrapper.
     */
    private   Socket         clientSocket    = null;
    /**
     * Set when run's loop exits; datagramStatus checks it to stop replying on a finished session.
     */
    private   boolean        endOfSession    = false;
    
    public SBPProtocolClientSessionRunnable( Socket socket
                                           , ServicePipes pipes
                                           , SBPProtocolNotifyClients notifier
                                           )
    {
        super(pipes, notifier);
        setClientSocket(socket);
    }

    /**
     * Status reply for one packet stamp: byte 1, the device identifier as modified UTF-8, then the
     * status byte, after which the stamp is forgotten.
     */
    public void datagramStatus(Integer datagramStamp, Byte status)
    {
        if (isEndOfSession())
        {
            return;
        }

        try
        {
            // A fresh buffered wrapper per call; flush pushes the bytes out, and nothing is closed
            // so the socket stays open for later replies.
            DataOutputStream outputStream = new DataOutputStream(
               new BufferedOutputStream(
                                  // Never return a null, so no need to check
                                  this.getClientSocket().getOutputStream()
                             )
                                                                );

            String deviceIdentification = (String) this.getPinNumbersList().
                                                          get(datagramStamp);

            outputStream.writeByte(1);
            outputStream.writeUTF(deviceIdentification);
            outputStream.writeByte(status.byteValue());
            outputStream.flush();

            // Removal happens only after a successful flush; on any failure the error is logged
            // and the stamp stays in the map.
            getPinNumbersList().remove(datagramStamp);
        }
        catch( SocketException exc )
        {
            SBPusherLogger.logStackTraceOfThrowable(exc);
        }
        catch( Throwable thr )
        {
            SBPusherLogger.logStackTraceOfThrowable(thr);
        }
    }
    
    public Socket getClientSocket()
    {
        return(clientSocket);
    }
    
    public boolean isEndOfSession()
    {
        return(endOfSession);
    }

    /**
     * Each request starts with a four-byte code: 1 and 2 build packets from a cause, 3 forwards
     * caller-supplied bytes, 4 answers a ping, and unknown codes are ignored with nothing read
     * past the code.
     */
    public void run()
    {
        ServiceToServiceFilterOutputStream serviceToServiceFilterOutputStream =
                getCarrierServicePipes().
                  getServiceToServiceFilterOutputStream();

        DataInputStream inputStream = null;

		while(!Thread.currentThread().isInterrupted())
        {
			try
            {
                // The input stream is created once and reused, so bytes buffered beyond one
                // request are kept for the next iteration.
                if (inputStream == null)
                {
                    inputStream = new DataInputStream(
                      new BufferedInputStream(this.getClientSocket().getInputStream()));
                }

                // Only the ping reply writes through this per-pass wrapper, and it flushes before
                // the next pass.
                DataOutputStream outputStream = new DataOutputStream(
                      new BufferedOutputStream(this.getClientSocket().getOutputStream()));

                int element = inputStream.readInt();

                switch (element)
                {
                    case 1:
                                // Request 1 body: identifier as modified UTF-8, an int cause, then
                                // a request type byte that is read so the next request starts at
                                // the right place.
                                String deviceIdentification = inputStream.readUTF(); /* PIN */
                                int cause = inputStream.readInt();
                                byte requestType = inputStream.readByte();

                                // A null packet means nothing is sent and no stamp is recorded, so
                                // the client receives no status reply for this request.
                                SBpacket pushPIN = this.createSBPacket("IPPP",
                                                                   null,
                                                                   cause,
                                                                   0,
                                                                   0);

                                if (pushPIN != null)
                                {
                                    // The new stamp becomes the packet ID and the key by which
                                    // datagramStatus finds the identifier and the notifier finds
                                    // this session.
                                    Integer packetID = new Integer(StampGenerator.getStamp());

                                    pushPIN.setDeviceIdentificationString(deviceIdentification);

                                    pushPIN.setID(packetID);

                                    serviceToServiceFilterOutputStream.writePacket(
                                                                               pushPIN);

                                    // Records stamp to identifier so datagramStatus can report the
                                    // status back to the client.
                                    this.getPinNumbersList().put(packetID,
                                                                pushPIN.
                                                                 getDeviceIdentificationString());

                                    getNotifier().addSession(packetID, this);
                                }
                                else
                                {
                                    SBPusherLogger.log("The ServiceBook could not be created");
                                }

                                break;
                    case 2:
                                String deviceIdentification2 = inputStream.readUTF(); /* PIN */
                                int cause2 = inputStream.readInt();
                                byte requestType2 = inputStream.readByte();

                                // Same flow as request 1, but the packet carries browser
                                // configuration built by createSBPacketBrowserConfig.
                                SBpacket pushPIN2 = this.createSBPacketBrowserConfig(
                                                                             cause2,
                                                                             0, 0,null);

                                if (pushPIN2 != null)
                                {
                                    Integer packetID = new Integer(StampGenerator.getStamp());

                                    pushPIN2.setDeviceIdentificationString(deviceIdentification2);
                                    pushPIN2.setID(packetID);

                                    serviceToServiceFilterOutputStream.writePacket(
                                                                           pushPIN2);
                                    this.getPinNumbersList().put(packetID,
                                                                 pushPIN2.
                                            getDeviceIdentificationString());
                                    getNotifier().addSession(packetID, this);
                                }
                                else
                                {
                                    SBPusherLogger.log("The ServiceBook could not be created");
                                }
                                break;
                    case 3:
                                String deviceIdentificationData = inputStream.readUTF(); /* PIN */
                                // Request 3 body: identifier, a four-byte length and that many
                                // bytes, which become the packet contents unchanged.
                                int dataLength = inputStream.readInt();
                                byte[] data = readData(inputStream, dataLength);

                                Integer packetID = new Integer(StampGenerator.getStamp());
                                SBpacket pushData = new SBpacket(data);

                                pushData.setDeviceIdentificationString(deviceIdentificationData);
                                pushData.setID(packetID);

                                serviceToServiceFilterOutputStream.writePacket(pushData);

                                this.getPinNumbersList().put(packetID, pushData.getDeviceIdentificationString());
                                getNotifier().addSession(packetID, this);

                                break;

                    case 4:
                                // Request 4 is a ping: its int is appended to fixed text and sent
                                // in a reply coded 3 with a four-byte length prefix; e.g. 7 yields
                                // "Server has received a request7".
                                int length = inputStream.readInt();
                                byte[] pingReply = ("Server has received a request" + length).getBytes();

                                outputStream.writeByte(3);
                                outputStream.writeInt(pingReply.length);
                                outputStream.write(pingReply);
                                outputStream.flush();

                                break;

                    default:
                                break;
                }
            }
            catch(InterruptedIOException exc)
            {
                // Timeouts, socket errors and other I/O failures, including EOF when the client
                // closes, end the session by setting the interrupt flag the loop condition checks.
                Thread.currentThread().interrupt();
            }
            catch(SocketException exc)
            {
                Thread.currentThread().interrupt();
			}
           
            catch (IOException exc )
            {
                Thread.currentThread().interrupt();
            }


            catch( Throwable thr )
            {
                // Any other error is logged before the interrupt flag ends the loop.
                SBPusherLogger.logStackTraceOfThrowable(thr);
                Thread.currentThread().interrupt();
            }
		}

        // Set the flag
        setEndOfSession(true);
    }

    /**
     * Reads exactly length bytes in chunks of at most 8192, so memory grows with data actually
     * received rather than the claimed length; 20000 bytes take at least three reads of 8192, 8192
     * and 3616. Zero returns an empty array, a negative length throws IOException and an early end
     * of stream throws EOFException.
     */
    private static byte[] readData(DataInputStream in, int length) throws IOException
    {
        if (length < 0)
        {
            throw new IOException("Invalid data length: " + length);
        }
        byte[] chunk = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0)
        {
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0)
            {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    public void setClientSocket(Socket aSocket)
    {
        this.clientSocket = aSocket;
    }

    public void setEndOfSession(boolean endOfSession)
    {
        this.endOfSession = endOfSession;
    }
}
