package torbeto.mirrim.gateway;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Properties;

import net.rim.protocol.mdplayer.CryptoParams;
import net.rim.protocol.mdplayer.MdpLayerService;
import net.rim.service.ServiceToServiceFilterInputStream;
import net.rim.service.logging.ServiceControlManagerLogger;

/**
 * Reads packets from the pipe and splits them into chains of MDP packets.
 * 
 */
public class MdpInputStream extends ServiceToServiceFilterInputStream
{
    /**
     * The packet last read from the pipe
     */
    private CryptoParams routingPacket;

    public MdpInputStream() throws Throwable
    {
    }

    /**
     * Read an object (packet) from the pipe and convert it into a chain of
     * MDP packets.
     */
    public Object readPacket() throws IOException
    {
    	try {
  
    	Properties properties = MdpLayerService.getInstance().getProperties();

    	// read from stream
    	routingPacket = (CryptoParams) getServiceToServicePipedInputStream()
    .readObject();//$JL-E$

    	// get source and destination information into MDP application
// format
    	short source = Short.parseShort(properties.getProperty(
    					"MDP.associate.routing.point.symbole." //$JL-SYNC$
    					+ this.getSourceServiceId()));
    	short destination = Short.parseShort(properties.getProperty(
    					"MDP.map.source.routing.point.value." //$JL-SYNC$
    					+ source));

    	ByteArrayInputStream contents = new ByteArrayInputStream(
    					this.routingPacket.getKey());

    	// build array of packets from the single packet read
    	MdpPacket sequenceOne = new MdpPacket(routingPacket.getVersion().intValue(),
    				MdpLayerService.getRoutingPoint(),
    				source, 
    				destination, 
    				contents);
    	
    	// write the padding
    	ByteArrayOutputStream prefix = new ByteArrayOutputStream();
    	DataOutputStream prefixInput = new DataOutputStream(prefix);


    	// padding is a single zero int
    	prefixInput.writeInt(0);
    	prefixInput.flush();
    	sequenceOne.setPadding(prefix.toByteArray());
    	prefix.reset();

    	// hand the pin to the first packet

    	try {

    		prefixInput.writeInt(PinParser.parsePin(routingPacket.getData()));// get pin into form ready to hand to packet
    	} catch (NumberFormatException numberFormatException ) {
			throw new NumberFormatException(ServiceControlManagerLogger.getResource("MDP_LAYER_PIN"));//$JL-EXC$
		}
    	
    	prefixInput.flush();
    	sequenceOne.setPin(prefix.toByteArray());

    	// save first packet
    	MdpPacket lastPacket = sequenceOne;

    	// go whole way through packets
    	while (contents.available() > 0)
    	{
    		// generate a new packet for the sequence
    		MdpPacket pseudoSequence = new MdpPacket(routingPacket.getVersion().intValue(),
    					MdpLayerService.getRoutingPoint(),
    					source, 
    					destination, 
    					contents);
    		pseudoSequence.setPadding(sequenceOne.getPadding());
    		pseudoSequence.setPin(sequenceOne.getPin());

    		// set the next id and go to a new one to manipulate
    		lastPacket.setNext(pseudoSequence);
    		lastPacket = pseudoSequence;
    	}

    	return sequenceOne;
    	} catch (InterruptedIOException ex) {
    		throw ex;
    	} catch (IOException ex) {
    		throw ex;
    	} catch (Throwable thrown) {
    		throw new IOException(thrown.toString());
    	}
    }
}
