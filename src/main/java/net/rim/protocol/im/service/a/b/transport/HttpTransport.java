/*
 * Builds and runs the HTTP binding. The static factory reads service properties to set up billing
 * info, the outbound HTTP connector and the inbound notification binder, and works out the host
 * under which this node can be reached. Each new session then goes through handle, which binds a
 * notification endpoint for a device-specific ID, builds the notification URL from that endpoint
 * and this node, and connects a ChannelHandler through the outbound connector. The urlTargets
 * table, filled in the constructor, maps each service descriptor to its endpoint and is read by
 * ChannelHandler when it sends.
 */
package net.rim.protocol.im.service.a.b.transport;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import net.rim.protocol.im.service.msp30.Msp30Service;
import net.rim.protocol.im.service.binding.BindingBase;
import net.rim.protocol.im.service.binding.BindingListener;
import net.rim.protocol.im.service.binding.SoapParser;
import net.rim.protocol.im.service.msp30.connection.Binder;
import net.rim.protocol.im.service.msp30.connection.ConnectionContext;
import net.rim.protocol.im.service.msp30.connection.ConnectionHandle;
import net.rim.protocol.im.service.msp30.connection.Connector2;
import net.rim.protocol.im.service.msp30.connection.UrlEndpoint;
import net.rim.protocol.im.service.http.outbound.HostBinding;
import net.rim.protocol.im.service.http.outbound.HttpConnector;
import net.rim.protocol.im.service.http.inbound.NotificationBinder;
import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.contacts.ContactsNamespace;
import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.profile.ProfileService;
import net.rim.protocol.im.service.spaces.SpacesNamespace;
import net.rim.protocol.im.service.soap.BillingInfo;
import net.rim.utility.keyed.KeyFactory2;
import net.rim.utility.keyed.Lookup;
import net.rim.utility.keyed.TypedKey;
import net.rim.shared.service.log.LogService;

public class HttpTransport extends BindingBase
{
  /**
   * Keys into the per-connection attribute lookup; of these, handle reads only DEVICE_ID_KEY.
   */
  public static final TypedKey USERNAME_KEY =
    KeyFactory2.of("http.auth.username", String.class);
  public static final TypedKey PASSWORD_KEY =
    KeyFactory2.of("http.auth.password", String.class);
  public static final TypedKey PREEMPTIVE_KEY =
    KeyFactory2.of("http.auth.preemptive", Boolean.class);
  public static final TypedKey DEVICE_ID_KEY =
    KeyFactory2.of("http.device.id", String.class);

  private final Connector2 transport;
  private final Binder router;
  /**
   * Service descriptor to UrlEndpoint; package-visible so ChannelHandler can find the URL for each
   * transfer it sends.
   */
  final Map urlTargets;
  /**
   * Host, with a port unless it came from WebServer.alias, put into the node parameter of every
   * notification URL.
   */
  private final String node;


  /**
   * SneakyThrows lets checked exceptions, such as those from the local host lookup or URL
   * construction, escape without a throws clause.
   */
  @SneakyThrows
  public static HttpTransport create(final Msp30Service service,
                                     final SoapParser serializer)
  {
    if (MspLogger.isEnabled(LogService.LEVEL_INFO)) {
      MspLogger.log(LogService.LEVEL_INFO, "Initializing HTTPS transport");
    }

    // Register the billing information.
    final BillingInfo bi = new BillingInfo();
    bi.setGatewayId(service.getProperty("improxy.msp.http.gateway.id", "130"));
    bi.setOperatorCustomerRef("OperatorCustomerRef");
    service.getContext().setClientInfo(bi);

    // Register the protocol for getting messenger URLs.
    String serviceUrl = service.getProperty("improxy.host",
                                            "HOST_PLACEHOLDER");
    // The same serviceUrl is also the base for the per-service endpoints the constructor
    // registers.
    final HostBinding hostBinding = new HostBinding(
        new UrlEndpoint(serviceUrl));

    // Parametrize back-channel SSL checks
    hostBinding.setTrustAllCertificates(
        service.getBooleanProperty("improxy.msp.http.allowselfsignedcert", false));

    // And finally, the HTTP transport.
    final HttpConnector httpTransport = new HttpConnector(hostBinding, 
                                                                  serializer, service);

    // Register the protocol for processing notifications.

    final NotificationBinder router = new NotificationBinder(serializer);
    // Pairs the outbound connector with the notification router; the constructor reads them back
    // through getConnector and getDecoder.
    final ServiceBinding binding = new ServiceBinding(
        httpTransport, router);    

    router.setUseLocalUrl(service.getBooleanProperty("improxy.msp.http.forcessl",
                          true));

    service.getContext().setContactListSynced(false);

    // An alias is used as given, with no port added; only the listen-host path appends one.
    String serviceHost = service.getProperty("WebServer.alias");
    if (serviceHost == null) {
      serviceHost = service.getProperty("WebServer.listen.host");

      // A missing or loopback listen host is replaced by the machine's canonical host name, so the
      // node value names a real host.
      if ((serviceHost == null) ||
          serviceHost.equals("localhost") ||
          serviceHost.equals("127.0.0.1")) {
        // fall back scenario
        serviceHost = InetAddress.getLocalHost().getCanonicalHostName();
      }
      
      // Example: with no listen host and no port property, the node becomes the canonical name
      // plus ":8080".
      final int port = service.getIntProperty("WebServer.listen.port", 8080);
      serviceHost = serviceHost + ":" + port;
    }

    return new HttpTransport(serviceUrl, serviceHost, binding, serializer);
  }


  HttpTransport(final String serviceUrl,
                final String serviceHost,
                final ConnectionContext binding,
                final SoapParser serializer)
  throws MalformedURLException
  {
    // The base class and this instance share the same connector taken from the binding.
    super(binding.getConnector(), serializer);
    this.node = serviceHost;
    this.transport = binding.getConnector();
    this.router = binding.getDecoder();

    urlTargets = new HashMap();

    // The URL endpoints of the individual services.
    urlTargets.put(MessagingDescriptor.getInstance(),
                   new UrlEndpoint(serviceUrl + "/MessengerService.asmx"));
    urlTargets.put(ContactsNamespace.getInstance(),
                   new UrlEndpoint(serviceUrl + "/ContactsService.asmx"));
    urlTargets.put(ProfileService.getInstance(),
                   new UrlEndpoint(serviceUrl + "/ProfileService.asmx"));
    urlTargets.put(SpacesNamespace.getInstance(),
                   new UrlEndpoint(serviceUrl + "/SpacesService.asmx"));
  }


  @Override
  public void handle(final BindingListener sink,
                     final Lookup attributes)
  {
    // Only the low 16 bits of the clock survive the short cast, and the short is widened to int
    // before Math.abs, so the suffix is between 0 and 32768. Example: low bits 0xFFFF give short
    // -1, so device "dev" becomes "dev/1".
    int id = (int)System.currentTimeMillis();
    String deviceId = (String)attributes.find(DEVICE_ID_KEY) + "/" +
      Math.abs((short)id);    
    
    ConnectionHandle connectionHandle;

    // The MessageAdapter routes notifications for this device ID straight to the sink; if binding
    // fails, the session stops before anything is connected.
    try {
      connectionHandle = router.bind(deviceId, new MessageAdapter(this, sink));
    } catch (IOException e) {
      sink.exceptionCaught(e);
      return;
    } catch (ClassCastException e) {
      // A ClassCastException from bind is reported as the router not supporting URL destinations.
      sink.exceptionCaught(new Exception(
          "Notification router does not support URL destinations"));
      return;
    }

    // Construct the "notification URL" sent with the SOAP, using the node
    // and suffix parameters.
    //
    final UrlEndpoint endpoint = (UrlEndpoint) connectionHandle.getEndpoint();
    final StringBuilder buildString = new StringBuilder();
    buildString.append(endpoint.getUrl().toExternalForm());
    buildString.append("?node=").append(node).append("&suffix=x");
    final String notificationUrl = buildString.toString();

    // The handler keeps the connection handle, so closing the session also unbinds this
    // notification endpoint.
    final ChannelHandler wrapper = new ChannelHandler(this, connectionHandle, sink);

    // The sink gets the URL, as both notification URL and action, before connect is called.
    sink.setNotificationUrl(notificationUrl);
    sink.setAction(notificationUrl);

    // forward on!
    transport.connect(wrapper, attributes);
  }
}
