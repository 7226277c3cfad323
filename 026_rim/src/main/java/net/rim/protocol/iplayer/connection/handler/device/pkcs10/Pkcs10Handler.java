/*
 * Serves one device request: reads tagged request properties from the stream channel stored by
 * initialize, builds a Pkcs10Request from them, and writes what that request produces back to the
 * device. start must run after initialize, because it reads the connection field that initialize
 * fills. Failures reach the device as a single status byte: 27 when no email address can be found,
 * 28 for a ServiceException2, and 29 for an IOException. The output stream and the channel are
 * closed on every path when start finishes.
 */
package net.rim.protocol.iplayer.connection.handler.device.pkcs10;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.protocol.iplayer.channel.Channel;
import net.rim.protocol.iplayer.channel.StreamChannel;
import net.rim.protocol.iplayer.connection.ConnectionDescriptor;
import net.rim.protocol.iplayer.connection.handler.BaseHandler;
import net.rim.protocol.iplayer.connection.handler.device.pkcs10.logging.Pkcs10Log;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.protocol.iplayer.packet.core.Packet;
import net.rim.shared.service.ServiceException2;

public class Pkcs10Handler extends BaseHandler
{
    private StreamChannel connection = null;
    /**
     * Set while parsing (tags 5 and 6) or, if still null, from the built request; it also appears
     * in log messages, where it can still be null.
     */
    private String emailAddress = null;

    @Override
    public void initialize(final Channel connection, final Packet firstPacket, final ConnectionDescriptor connectionDescription)
    {
        this.connection = (StreamChannel)connection;
    }

    public Pkcs10Handler()
    {
        // The flag is static, so this turns logging on for every PKCS10 handler and overrides the
        // value Pkcs10Log read from its property.
        Pkcs10Log.setLogging(true);
    }

    @Override
    public void start() throws IOException
    {
        DataInputStream dataIn = connection.getDataInputStream();
        DataOutputStream dataOut = connection.getDataOutputStream();

        String profileName = null;
        String keyAlgorithm = null;
        String signatureAlgorithm = null;
        String serviceBookSearchString = null;
        // Stays -1 unless tag 6 is seen, in which case it becomes 6, the tag value itself.
        byte requestMode = -1;
        byte b;
        try
        {
            // Each request property is a tag byte followed by a UTF string
            while(dataIn.available() > 0)
            {
                // Parsing stops as soon as available() reports no buffered bytes, so only
                // properties already readable when start runs are seen; a repeated tag overwrites
                // the earlier value.
                b = dataIn.readByte();
                switch(b)
                {
                    case 0:
                        profileName = dataIn.readUTF();
                        break;
                    case 1:
                        keyAlgorithm = dataIn.readUTF();
                        break;    
                    case 3:
                        signatureAlgorithm = dataIn.readUTF();
                        break;
                    case 4:
                        serviceBookSearchString = dataIn.readUTF();
                        break;
                    case 5:
                        emailAddress = dataIn.readUTF();
                        break;
                    case 6:
                        requestMode = b;
                        emailAddress = dataIn.readUTF();
                        break;
                    // An unknown tag consumes no value, so the byte after it is read as the next
                    // tag.
                    default:
                        Pkcs10Log.log("Unknown tag " + b + emailAddress);
                        break;
                }

            }
            // Input is closed before the request runs; only dataOut is used from here on.
            dataIn.close();
            try
            {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                // The request writes its reply into dos, which buffers into bos, so nothing
                // reaches the device unless run returns without throwing.
                Pkcs10Request useThisEmailToLookUp =
                    new Pkcs10Request(profileName, keyAlgorithm,
                    signatureAlgorithm, serviceBookSearchString,
                    dos, requestMode, emailAddress);

                // When the device sent no address, fall back to the one the request itself
                // reports.
                if(emailAddress == null)
                {
                    emailAddress = useThisEmailToLookUp.getEmailAddress();
                }
                if(emailAddress != null)
                {
                    useThisEmailToLookUp.run();
                    // An empty buffer sends nothing, and the device only sees the stream close.
                    if(bos.size() > 0)
                    {
                        dataOut.write(bos.toByteArray());
                    }
                }
                else
                {
                    Pkcs10Log.log("No email address for profile " + profileName);
                    dataOut.writeByte(27);
                }
            }
            catch(ServiceException2 e)
            {
                Pkcs10Log.log("Service exception for " + emailAddress + ": " + e.getMessage());
                dataOut.writeByte(28);
            }

        }
        catch(IOException e)
        {
            Pkcs10Log.log("IO exception for " + emailAddress + ": " + e.getMessage());
            dataOut.writeByte(29);
        }
        finally
        {
            try
            {
                // Runs on every path, including when writing an error byte throws; a failure while
                // closing is only logged.
                dataOut.close();
                connection.close();
            }
            catch(Throwable e)
            {
                IPLayerLogger
                .logStackTraceOfThrowable(4, e);
            }
        }
    }

    @Override
    public void stop()
    {
    }
}
