package net.rim.ippp.core.server.gateway.im.connection.transport.channel;

import java.io.IOException;

import net.rim.ippp.im.connection.ImStream;
import net.rim.ippp.transport.lifecycle.Lifecycle;

/**
 * <p>Defines an interface for a Channel. A Channel links a
 * configuration stream with an endpoint. All channels can be
 * started and stopped.</p>
 *
 */
public interface Channel extends Lifecycle {

    /**
     * Returns the name of the associated configuration stream.
     */
    String getName2();
        
/**
     * Connects the channel with its configuration stream and its
     * endpoint.
     *
     * @param config Stream providing the data input and output.
     * @param origin Endpoint the channel exchanges data with.
     */
    void connect(ImStream config, net.rim.ippp.core.server.network.endpoint.channel.Channel origin ) throws IOException;

	/**
	 * Returns the endpoint of this channel.
	 */
	net.rim.ippp.core.server.network.endpoint.channel.Channel getEndpoint();
	
	/**
	 * Returns the associated configuration.
	 */
	ImStream getConfig();

}
