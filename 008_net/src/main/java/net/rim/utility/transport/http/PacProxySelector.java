/*
 * Resolves proxies for a URI from a PAC script. The constructor registers with the Java deployment
 * ServiceManager and gets its auto-proxy handler. Through loadScript it then fetches the script,
 * checks that it compiles and initializes the handler with the PAC URL. select reloads the script
 * under the object lock once refreshMinutes have passed since the last load. It then asks the
 * handler for ProxyInfo entries for the URI and maps each one to an HTTP, SOCKS or NO_PROXY Proxy,
 * falling back to a single NO_PROXY when nothing is produced.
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
import java.util.Iterator;
import java.util.List;

import net.rim.ecmascript.compiler.CompileError;
import net.rim.ecmascript.compiler.Compiler;
import net.rim.ippp.platform.core.common.security.login.ProxyConfigException;

/**
 * This ProxySelector implementation uses a PAC (Proxy Auto-Config) script.
 */
public class PacProxySelector extends ProxySelector
{
    /**
     * Stays null when pacUrl is null or blank, or when the service offers no handler; select then
     * returns only NO_PROXY.
     */
    private ProxyHandler proxyHandler = null;
    private String pacUrl;
    /**
     * A negative value disables reloading; zero reloads whenever any millisecond has passed since
     * the last load.
     */
    private int refreshMinutes;
    /**
     * Set only after a successful load, so it is 0 until the first script is accepted.
     */
    private long lastLoaded;
    /**
     * Changed only by markUpdated, never by loadScript.
     */
    private long lastUpdated;
    private BrowserProxyInfo browserProxyInfo;

    // Java Deployment API specific settings
    private static int serviceFlags = System.getProperty("os.name").indexOf("Windows") != -1 ?
                                      33024 :
                                      36864;

    /**
     * @param pacUrl URL containing the Proxy Auto-Config file
     * @param refreshMinutes time interval before Proxy Auto-Config
     *        file is reloaded
     */
    public PacProxySelector(String pacUrl, int refreshMinutes) throws ProxyConfigException
    {
        // Runs before the URL check, so lastUpdated holds the construction time even for a blank
        // URL.
        markUpdated();
        this.refreshMinutes = refreshMinutes;
        if(pacUrl != null && pacUrl.trim().length() > 0)
        {
            this.pacUrl = pacUrl.trim();
            try
            {
                // Be a service provider to use ServiceManager
                ServiceManager.setService(serviceFlags);
                proxyHandler = ServiceManager.getService().getAutoProxyHandler();

                if(proxyHandler != null)
                {
                    browserProxyInfo = new BrowserProxyInfo();
                    browserProxyInfo.setAutoConfigURL(this.pacUrl);
                    browserProxyInfo.setType(2); // automatic configuration from the PAC URL
                    // A ProxyConfigException from here is caught below and rewrapped from its
                    // cause.
                    loadScript();
                }
            }
            catch( Exception e )
            {
                // Wraps e.getCause() rather than e, so an exception that has no cause passes null.
                throw new ProxyConfigException( e.getCause() );
            }
        }
    }

    private void loadScript() throws ProxyConfigException 
    {
        try
        {
            URL url = new URL(pacUrl);
            // Reads the whole script line by line, restoring each line break, with the platform
            // default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
            StringBuilder sb = new StringBuilder();
            String s;
            while((s = reader.readLine()) != null)
            {
                sb.append(s).append('\n');
            }
            reader.close();
            String pac = sb.toString();

            // Test whether the PAC file is valid
            Compiler compiler = new Compiler(pac);
            // The compiled result is not kept: a script that does not parse throws CompileError
            // before the handler is initialized or lastLoaded moves.
            compiler.compile();
            
            // Valid PAC file
            proxyHandler.init(browserProxyInfo);
            // Because a failed load leaves this timestamp alone, the next select retries the load.
            lastLoaded = System.currentTimeMillis();
        }
        catch(CompileError e)
        {
            throw new ProxyConfigException( e );
        }
        catch(Exception e)
        {
            throw new ProxyConfigException( e );
        }
    }

    public String getPacUrl()
    {
        return pacUrl;
    }

    /**
     * Manually mark the Proxy Auto-Config file as updated
     */
    public void markUpdated()
    {
        lastUpdated = System.currentTimeMillis();
    }

    /**
     * @return time (in milliseconds) of last update to Proxy Auto-Config file
     */
    public long getLastUpdated()
    {
        return lastUpdated;
    }

    @Override
    public List select(URI uri)
    {
        List l = new ArrayList();
        if(proxyHandler != null)
        {
            try
            {
                // Only the reload check is locked, so two callers cannot load at once; the handler
                // query runs outside the lock.
                synchronized(this)
                {
                    if(refreshMinutes >= 0)
                    {
                        // For example, refreshMinutes 5 gives 300000 ms, so a reload happens on
                        // the first select more than five minutes after the last successful load.
                        if(System.currentTimeMillis() - lastLoaded > (refreshMinutes * 60000))
                        {
                            loadScript();
                        }
                    }
                }

                // A relative URI makes toURL throw; that is caught below and the result is
                // NO_PROXY.
                for(ProxyInfo p : proxyHandler.getProxyInfo(uri.toURL()))
                {
                    String host = p.getProxy();
                    int port = p.getPort();
                    String socksHost = p.getSocksProxy();
                    int socksPort = p.getSocksPort();

                    if(host == null && socksHost == null)
                    {

                        l.add(Proxy.NO_PROXY);
                    }
                    else if(host != null && port != -1)
                    {
                        l.add(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port)));
                    }
                    else if(socksHost != null && socksPort != -1)
                    {
                        l.add(new Proxy(Proxy.Type.SOCKS,
                            new InetSocketAddress(socksHost, socksPort)));
                    }
                }
            }
            catch(Exception e)
            {
                // Exceptions are suppressed
            }
        }
        // The list is never empty, so callers may take get(0); an exception part way through keeps
        // entries added before it.
        if(l.isEmpty())
        {
            // If we get here, none of the above options applied so we just add
            // NO_PROXY as the fallback
            l.add(Proxy.NO_PROXY);
        }
        return l;
    }

    /**
     * Nothing is recorded, so a failed proxy is offered again on the next select.
     */
    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe)
    {
        // Connection failures are ignored
    }

    /**
     * Runs forever over the given URLs; with refreshMinutes 0 the script is reloaded before nearly
     * every select.
     */
    public static void main(String[] args)
    {
        if(args.length < 2)
        {
            System.out.println("usage: java PacProxySelector " +
                "[PAC url] [url ...]");
            return;
        }
        try
        {
            PacProxySelector p = new PacProxySelector(args[0], 0);
            int count = 0;
            while(true)
            {
                for(int i = 1; i < args.length; i++)
                {
                    try
                    {
                        List l = p.select(new URI(args[i]));
                        System.out.print(++count);
                        System.out.print('\t');
                        System.out.println(args[i]);

                        for(Iterator it = l.iterator(); it.hasNext(); )
                        {
                            System.out.print('\t');
                            System.out.println(((Proxy)it.next()).toString());
                        }
                    }
                    catch(URISyntaxException urise)
                    {
                        // A bad URI argument is reported and the loop goes on with the next one.
                        urise.printStackTrace();
                    }
                }
            }
        }
        catch( ProxyConfigException mse )
        {
            // Only a failure while constructing the selector ends the program.
            mse.printStackTrace();
        }
    }
}
