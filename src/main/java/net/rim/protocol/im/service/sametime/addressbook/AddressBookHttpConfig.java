/*
 * Holds one HTTP client setup for the Sametime address book servlet. It combines an HttpState, a
 * HostConfiguration pointing at the configured host, a JAXB unmarshaller for Userinfo replies and
 * the credentials of the proxy chosen for the servlet URI. The static block builds the shared JAXB
 * context and, when schema validation is on, the schema that each new instance attaches to its own
 * unmarshaller. The constructor resolves the host, builds the service URI, creates the
 * unmarshaller and then picks a proxy; refreshProxy repeats that proxy choice later.
 */
package net.rim.protocol.im.service.sametime.addressbook;

import addressbook.sametime.Userinfo;

import java.io.FileNotFoundException;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.Subject;
import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.Source;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.ServiceRegistry;
import net.rim.utility.xml.jaxp.SchemaLocator;
import net.rim.web.httpproxy.AuthenticatedProxy;
import net.rim.web.httpproxy.HttpProxySelector;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpState;
import org.xml.sax.SAXException;
import net.rim.shared.service.log.LogService;

public class AddressBookHttpConfig {
  
  private HttpState                    httpState;
  private HostConfiguration            hostConfig;
  public  String                       username;           
  public  String                       password;
  public  String                       domain;
  public  AuthenticatedProxy           proxy;
  public  int                          proxyState; 
  private static String                servletPath = "/servlet/UserInfoServlet";
  /**
   * Static, so each new instance rewrites it with its host, and all instances see the last value
   * written.
   */
  private static URI                   serviceUri;
  public  Subject                      subject;
  private Unmarshaller                 unmarshaller;
  private static JAXBContext           jaxbContext = null;
  private static Schema                schema;
  private static boolean               schemaValidation;
  private static final String logPrefix = "Sametime addressbook - ";
   

  
  /**
   * create new config
   */
  public AddressBookHttpConfig() {
    httpState = new HttpState();
    hostConfig = new HostConfiguration();
    // If the MDS configuration defines the Sametime-specific key, that key is the property read
    // for the host; otherwise the plain "improxy.host" property is used.
    String addressBookHostProp = ServiceRegistry.getServicePropertyKey("sametime", null,
        "improxy.host");

    String addressBookHost = RimPublicProperties.getInstance().getProperty(
        RimPublicProperties.getInstance().getMDSConfiguration().getMDSProperty(
            addressBookHostProp) == null ? "improxy.host"
            : addressBookHostProp);  
    hostConfig.setHost(addressBookHost);
    
    try {
      // A malformed host is ignored here and leaves serviceUri as it was.
      serviceUri = new URI("http://" + hostConfig.getHost() + servletPath);
    } catch (URISyntaxException e) {
    }
    
    try {
      // An Unmarshaller is not thread-safe, so each config gets its own from the shared context.
      unmarshaller = jaxbContext.createUnmarshaller();
      // if schema validation enabled
      if (schemaValidation) unmarshaller.setSchema(schema);
    } catch (JAXBException e) {
      Logger2.log(LogService.LEVEL_WARN, "Sametime addressbook - unmarshaller not created "
          + e.getMessage());
      // sneakyThrow never returns; the throw keyword only tells the compiler this path ends, and
      // the JAXBException reaches the caller without being declared.
      throw sneakyThrow(e);
    }
    
    selectProxy();
  }
  
  private void selectProxy(){
    // The proxy, proxy host, subject and state are reset first, so when no active authenticated
    // HTTP proxy is found the host configuration carries no proxy.
    proxy = null;
    hostConfig.setProxyHost(null);
    subject = null;
    proxyState = 0;

    List proxyList = HttpProxySelector.getInstance().select(serviceUri);
    Iterator prox = proxyList.iterator();
    while (prox.hasNext()) {
      Proxy p = (Proxy) prox.next();
      // Only the first active HTTP proxy that carries credentials is used; the break below stops
      // the search there.
      if (p.type() == Proxy.Type.HTTP && p instanceof AuthenticatedProxy) {

        AuthenticatedProxy ap = (AuthenticatedProxy) p;
        if (!ap.isActive())
          continue;

        proxy = ap;
        String u = proxy.getUsername();
        if (u != null) {
          // The user name is split into user and domain: "jdoe@CORP" gives user jdoe and domain
          // CORP, "CORP\jdoe" gives domain CORP and user jdoe, and a bare name leaves the domain
          // null.
          int atpos = u.indexOf('@');
          if (atpos == -1) {
            int bslashpos = u.indexOf('\\');
            if (bslashpos == -1) {
              domain = null;
              username = u;
            } else {
              domain = u.substring(0, bslashpos);
              username = u.substring(bslashpos + 1);
            }
          } else {
            username = u.substring(0, atpos);
            domain = u.substring(atpos + 1);
          }
        }
        password = proxy.getPassword();
        
        hostConfig.setProxy(proxy.getHostname(), proxy.getPort());
        Logger2.log(LogService.LEVEL_DEBUG, "Sametime addressbook - use proxy" + p.toString());
        break;
      }
    }
  }

  static {


    try {
      // Failures here are only logged; if the context cannot be built, jaxbContext stays null for
      // the constructors.
      jaxbContext = JAXBContext.newInstance(Userinfo.class
          );
      schemaValidation = RimPublicProperties.getInstance()
          .getBooleanProperty("improxy.schema.validation",
              false);
      if (schemaValidation) {
        ArrayList schemas = new ArrayList();
        SchemaLocator.addSchemaSources(
            schemas,
            "schemas.addressbook/sametime/addressbook.xsd");

        SchemaFactory sf = SchemaFactory
            .newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        schema = sf.newSchema((Source[]) schemas.toArray(new Source[0]));
      }
    } catch (JAXBException e) {
      Logger2.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
    } catch (FileNotFoundException e) {
      Logger2.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
    } catch (SAXException e) {
      Logger2.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
    }
  }

  public void refreshProxy() {
    // Stored proxy credentials are cleared first, so credentials kept for the previous proxy are
    // not reused with a newly selected one.
    httpState.clearProxyCredentials();
    selectProxy();
  }  
  
  public HttpState getHttpState() {
    return httpState;
  }
  
  public Unmarshaller getUnmarshaller() {
    return unmarshaller;
  }
  
  public HostConfiguration getHostConfig() {
    return hostConfig;
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
