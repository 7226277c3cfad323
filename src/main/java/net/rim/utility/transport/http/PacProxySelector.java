/*
 * ProxySelector that asks a PAC script which proxies to use for a URI, through the Java deployment
 * ProxyHandler. The constructor stores the URL, sets up the handler and calls reload; reload
 * downloads the script, compiles it so syntax errors surface, and initializes the handler. select
 * reloads again once the interval has passed and turns each ProxyInfo into a java.net.Proxy. Any
 * failure inside select yields NO_PROXY alone, so callers always get a non-empty list.
 */
package net.rim.utility.transport.http;

import com.sun.deploy.net.proxy.BrowserProxyInfo;
import com.sun.deploy.net.proxy.ProxyHandler;
import com.sun.deploy.net.proxy.ProxyInfo;
import com.sun.deploy.services.ServiceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.rim.ecmascript.compiler.CompileError;

public class PacProxySelector extends ProxySelector {

  /**
   * Stays null when the URL is blank or the service has no handler, and select then skips the
   * script.
   */
  private ProxyHandler proxyHandler = null;
  private String pacUrl;
  private int reloadIntervalMinutes;
  /**
   * lastReloadTime drives the reload interval in select, while lastUpdateTime is only set by
   * update and read by getLastUpdateTime.
   */
  private long lastReloadTime;
  private long lastUpdateTime;

  private BrowserProxyInfo browserProxyInfo;

  // service type passed to ServiceManager, depending on the platform
  private static int serviceType =  System.getProperty("os.name").indexOf("Windows") != -1 ? 33024 : 36864;  

  /**
   * Constructor. Sets script URL and minutes between reloads.
   *
   * @param pacURL URL of the PAC script
   * @param reloadIntervalMinutes Minutes between reloads. A negative value means never reload.
   */
  public PacProxySelector(String pacURL, int reloadIntervalMinutes) throws TransportException {
    // update runs before the URL check, so the timestamp is set even when the constructor returns
    // early.
    update();
    this.reloadIntervalMinutes = reloadIntervalMinutes;
    // A null or blank URL leaves proxyHandler null, so select returns only NO_PROXY.
    if ((pacURL == null) || (pacURL.trim().length() <= 0)) {
      return;
    }
    this.pacUrl = pacURL.trim();

    try {
      ServiceManager.setService(serviceType);

      proxyHandler = ServiceManager.getService().getAutoProxyHandler();

      if (proxyHandler != null) {
        browserProxyInfo = new BrowserProxyInfo();
        browserProxyInfo.setAutoConfigURL(this.pacUrl);
        // automatic configuration through the PAC URL
        browserProxyInfo.setType(2);
 
        // The first load happens here, so an unreachable URL or a script that fails to compile
        // makes the constructor throw TransportException.
        reload();
      }
    } catch (Exception e) {
      throw new TransportException(e.getCause());
    }
  }

  private void reload() throws TransportException {
    try {
      URL url = new URL(pacUrl);

      BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
      StringBuilder sb = new StringBuilder();
      String line;
      while ((line = br.readLine()) != null) {
        // Lines are joined again with '\n' so the compiler gets the script with its line breaks.
        sb.append(line).append('\n');
      }
      br.close();
      // The compiled result is not kept: compiling only makes a syntax error throw CompileError
      // before the handler is initialized from the URL.
      new net.rim.ecmascript.compiler.Compiler(sb.toString()).compile();
      proxyHandler.init(browserProxyInfo);

      // Set only after a full load, so a failed reload is tried again on the next select.
      lastReloadTime = System.currentTimeMillis();
    } catch (CompileError e) {
      throw new TransportException(e);
    } catch (Exception e) {
      throw new TransportException(e);
    }
  }

  /**
   * Return the PAC url used for this object.
   *
   * @return pac url
   */
  public String getUrl() {
    return pacUrl;
  }

  /**
   * Sets the timestamp to the current time.
   */
  public void update() {
    lastUpdateTime = System.currentTimeMillis();
  }

  /**
   * Return the timestamp set by the last call to update().
   */
  public long getLastUpdateTime() {
    return lastUpdateTime;
  }

  /**
   * Invoke the PAC script with a URL to select a proxy.
   * If PAC script has not been loaded properly, or cannot select a proxy,
   * Proxy.NO_PROXY will be added to the returned list of proxies. 
   * 
   * @return proxies
   */
  @Override
  public List<Proxy> select(URI uri) {
    List<Proxy> proxies = new ArrayList<Proxy>();
    if (proxyHandler != null) {
      try {
        // The lock covers only the reload check, so two threads never reload at the same time;
        // getProxyInfo runs outside it.
        synchronized (this) {
          if (reloadIntervalMinutes >= 0) {
            // With 5 minutes the script reloads once more than 300000 ms have passed; with 0 any
            // elapsed millisecond triggers a reload, and a negative value skips reloading.
            if ((System.currentTimeMillis() - this.lastReloadTime) > (reloadIntervalMinutes * 60000)) {
              reload();
            }
          }
        }

        String proxy, socksProxy;
        int port, socksPort;

        for (ProxyInfo info : proxyHandler.getProxyInfo(uri.toURL())) {
          proxy = info.getProxy();
          port = info.getPort();
          socksProxy = info.getSocksProxy();
          socksPort = info.getSocksPort();
          // An entry becomes DIRECT, HTTP or SOCKS; an entry whose only host has port -1 adds
          // nothing.
          if ((proxy == null) && (socksProxy == null)) {
            //DIRECT
            proxies.add(Proxy.NO_PROXY);
          } else if (proxy != null && port != -1) {
            //PROXY
            proxies.add(new Proxy(Proxy.Type.HTTP,
                new InetSocketAddress(proxy, port)));
          } else if (socksProxy != null && socksPort != -1) {
            //SOCKS
            proxies.add(new Proxy(Proxy.Type.SOCKS,
                new InetSocketAddress(socksProxy, socksPort)));
          }

        }
      } catch (Exception e) {
      }
    }
    // An empty result, a missing handler or any exception in the loop all end here with NO_PROXY
    // as the only entry.
    if (proxies.isEmpty()) {
      proxies.add(Proxy.NO_PROXY);
    }
    return proxies;
  }

  /**
   * Connection failures are ignored.
   */
  @Override
  public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
  }

  /**
   * Internal test method. 
   */
  public static void main(String[] args) {
    // Needs the PAC URL and at least one URL to test.
    if (args.length < 2) {
      System.out.println("usage: java PacProxySelector [PAC url] [url ...]");
      return;
    }
    PacProxySelector proxySelector;
    try {
      // With interval 0 and a loop that never ends, each round reloads the script and prints its
      // current choice for every URL.
      proxySelector = new PacProxySelector(args[0], 0);

      int count = 0;
      while (true) {
        for (int i = 1; i < args.length; i++) {
          try {
            List<Proxy> proxies = proxySelector.select(new URI(args[i]));
            count++;
            System.out.print(count);
            System.out.print('\t');
            System.out.println(args[i]);
            for (Proxy proxy : proxies) {
              System.out.print('\t');
              System.out.println(proxy.toString());
            }
          } catch (URISyntaxException e) {
            e.printStackTrace();
          }
        }
      }
    } catch (TransportException e1) {
      e1.printStackTrace();
    }
  }
}
