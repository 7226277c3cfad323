/*
 * Builds a single static HttpClient2, configured from RimPublicProperties, the first time any
 * instance is constructed, and starts or stops it through the base class lifecycle. Because the
 * client is static, every instance shares it. Stopping one instance stops the client used by all
 * of them, including the one HttpCodFileProvider fetches through.
 */
package net.rim.shared.agent.external;

import java.io.IOException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.transport.ConnectionSettings;
import net.rim.http.ExchangeSettings;
import net.rim.http.HttpClient2;

/**
 * Http based external transport implementation
 * 
 */
public class HttpExternalTransport extends AbstractExternalTransport {

	/**
	 * Created once, under the class lock in init, and never replaced.
	 */
	private static HttpClient2 httpClient = null;

	public HttpExternalTransport()  {
		init();
	}
	
	@Override
	protected void startTransport() throws IOException {
		httpClient.start();
		active = true;
	}

	@Override
	protected void stopTransport() {
		// Exceptions from stopping are swallowed, so active is cleared regardless.
		try {
			httpClient.stop();
		} catch (Exception e) {
		}
		active = false;
	}

	private static synchronized void init() {

		RimPublicProperties prop = RimPublicProperties.getInstance();
		// create the shared httpClient once
		if (httpClient == null) {
			
			ExchangeSettings settings = new ExchangeSettings();
			
			settings.setRetriesDisabled(false);
			settings.setPipeliningEnabled(prop.getBooleanProperty(
			        "application.handler.http.AuthenticationSupport",
			        false));
			// The property is in kilobytes, and the product is computed in int. The default
			// 2097151 gives 2147482624 bytes, just under Integer.MAX_VALUE.
			settings.setMaxStreamedBytes(1024 * prop
			        .getIntProperty("connection.MaxNumberOfKBytesToSend.streamed",
			                2097151));

			int pool_max = prop.getIntProperty(
			        "firefly.channel.private.pool.max",
			        10);

			int pool_maxPerHostPort = prop.getIntProperty(
			        "firefly.channel.private.pool.maxPerHostPort",
			        3);

			long pool_ttl = prop.getLongProperty(
			        "firefly.channel.private.pool.ttl",
			        300000L);

			int pool_max_public = prop.getIntProperty(
			        "firefly.channel.public.pool.max",
			        60);

			int pool_maxPerHostPort_public = prop.getIntProperty(
			        "firefly.channel.public.pool.maxPerHostPort",
			        8);

			long pool_ttl_public = prop.getLongProperty(
			        "firefly.channel.public.pool.ttl",
			        120000L);

			int request_throttle = prop
			        .getIntProperty(
			                "firefly.max.request.throttle",
			                256);

			// The private and public pool sizes become maximum connections and maximum requests:
			// 10 and 60 with defaults.
			settings.setMaxConnections(pool_max);
			settings.setMaxRequests(pool_max_public);

			// With the proxy enabled, connect retries and pipeline depth take the overall pool
			// sizes (10 and 60 by default). Otherwise they take the per-host-port sizes (3 and 8).
			if (prop.getBooleanProperty(
					"application.handler.http.proxyEnabled",
					false)) {
				settings.setConnectRetries(pool_max);
				settings.setPipelineDepth(pool_max_public);
			} else {
				settings.setConnectRetries(pool_maxPerHostPort);
				settings.setPipelineDepth(pool_maxPerHostPort_public);
			}

			// With defaults, the request timeout is 300000 and the read timeout 120000, taken from
			// the private and public pool TTLs.
			settings.setRequestTimeout(pool_ttl);
			settings.setReadTimeout(pool_ttl_public);

			settings.setActiveCount(request_throttle);

			long serverConnectTimeout = prop
			        .getLongProperty("application.handler.http.server.connect.timeout",
			                3000L);

			long schedulerTick = prop
			        .getLongProperty("firefly.transport.shceduler.tick",
			                5000L);

			int inputBufferSize = prop.getIntProperty(
			        "firefly.transport.input.buffer.size",
			        4096);
			int outputBufferSize = prop
			        .getIntProperty("firefly.transport.output.buffer.size",
			                4096);

			int maxPendingConnections = prop
			        .getIntProperty("firefly.transport.max.connections",
			                2000);

			int connectionThreshold = prop
			        .getIntProperty("firefly.transport.ccdropto.connections",
			                1800);

			int ssBacklog = prop.getIntProperty("firefly.transport.ss.backlog",
			        360);

			// These two values are fixed and not read from properties.
			int maxPendingBytes = 10;
			int maxPermits = 100;

			ConnectionSettings connSetting = new ConnectionSettings();
			
			// The connect timeout defaults to 3000, and the idle timeout takes the scheduler tick,
			// 5000 by default.
			connSetting.setConnectionTimeout(serverConnectTimeout);
			// read and write timeouts follow the http nio channel's setting
			connSetting.setReadTimeout(HttpNioChannel.SERVER_CONNECTION_TIMEOUT);
			connSetting.setWriteTimeout(HttpNioChannel.SERVER_CONNECTION_TIMEOUT);
			connSetting.setIdleTimeout(schedulerTick);
			connSetting.setReadBufferSize(inputBufferSize);
			connSetting.setWriteBufferSize(outputBufferSize);
			connSetting.setMaxPending(maxPendingConnections);
			connSetting.setMaxRequestSize(connectionThreshold);
			connSetting.setPollIntervalMillis(ssBacklog);
			connSetting.setMaxChunkSize(maxPendingBytes);
			connSetting.setBatchSize(maxPermits);

			settings.setConnectionSettings(connSetting);

			// The client is built but not started here; startTransport starts it.
			httpClient = new HttpClient2(settings);
		}

	}

	public HttpClient2 getHttpClient() {
		return httpClient;
	}
}
