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
import net.rim.ippp.internal.core.common.transport.http.ProxyException;

/**
 * PACProxySelector
 * Implementation of the PACProxySelector. The corresponding proxy for a url is identified
 * by parsing the PAC script that is accessible with a URL
 *
 */
public class PacProxySelector extends ProxySelector
{
	private ProxyHandler proxyHandler = null;
	private String pacUrl;
	private int refreshMinutes;
	private long lastLoadTime;
	private long timestampMillis;
	private BrowserProxyInfo browserProxyInfo;

	/**
	 * The value depends only on whether os.name contains "Windows". It is passed to ServiceManager
	 * before the auto-proxy handler is requested.
	 */
	private static int serviceFlag = System.getProperty("os.name").indexOf("Windows") != -1 ? 33024 : 36864;

	/**
	 * PACProxySelector constructor
	 *
	 * @param pacUrl PAC script url
	 * @throws ProxyException throws ProxyException if there is a problem fetching the PAC script
	 */
	public PacProxySelector(final String pacUrl, final int refreshMinutes) throws ProxyException
	{
		// The timestamp is set even for a blank URL. A blank or null URL leaves proxyHandler null,
		// and select then always answers NO_PROXY.
		updateTimestamp();
		this.refreshMinutes = refreshMinutes;
		
		if (pacUrl == null || pacUrl.trim().length() <= 0)
		{
			return;
		}
		this.pacUrl = pacUrl.trim();

		try
		{
				// initialise the browser proxy info
				ServiceManager.setService(serviceFlag);
				// A null handler leaves the selector in the same direct-only state as a blank URL.
				proxyHandler = ServiceManager.getService().getAutoProxyHandler();
				if (proxyHandler != null)
				{
					browserProxyInfo = new BrowserProxyInfo();
					browserProxyInfo.setAutoConfigURL(this.pacUrl);
					browserProxyInfo.setType(2);
					
					loadScript();
				}
		}
		catch (final Exception e)
		{
			throw new ProxyException(e.getCause());
		}
	}

	/**
	 * Load the Script
	 * @throws ProxyException
	 */
	private void loadScript() throws ProxyException
	{
		try
		{
			//PAC Compilation
			final URL url = new URL(pacUrl);
			final BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));	         
	      final StringBuilder builder = new StringBuilder();
	      String line;
	      // Each line is followed by a line break, so the compiled text keeps the script's lines.
	      while ((line = reader.readLine()) != null) {
	        builder.append(line).append('\n');
	      }
	      reader.close();
			// Compiled only as a syntax check. A CompileError stops the load before
			// proxyHandler.init.
			new net.rim.ecmascript.compiler.Compiler(builder.toString()).compile();
			proxyHandler.init(browserProxyInfo);
			// Set only after a successful load, so a failing reload is retried on every later
			// select.
			lastLoadTime = System.currentTimeMillis();
		}
		catch (final CompileError e)
		{
			throw new ProxyException(e);
		}
		catch (final Exception e)
		{
			throw new ProxyException(e);
		}
	}

	/**
	 * Method to get the PAC Url
	 *  
	 * @return the pac file script url string
	 */
	public String getPacUrl()
	{
		return pacUrl;
	}

	/**
	 * Set the new timestamp updated
	 */
	public void updateTimestamp()
	{
		this.timestampMillis = System.currentTimeMillis();
	}

	/**
	 * Get the latest timestamp updated
	 * @return the timestamp in milliseconds
	 */
	public long getTimestamp()
	{
		return this.timestampMillis;
	}
	
	@Override
	public List<Proxy> select(final URI uri)
	{
		final List<Proxy> proxyList = new ArrayList<Proxy>();
		if (proxyHandler != null)
		{
			try
			{
				synchronized(this)
				{
					// A negative refreshMinutes turns reloading off. Keep it at or below 35791,
					// because above that refreshMinutes * 60 * 1000 overflows int. 5 minutes gives
					// 300000 ms; 0 reloads whenever a millisecond has passed.
					if(refreshMinutes >= 0)
					{
						if(System.currentTimeMillis() - lastLoadTime > refreshMinutes * 60 * 1000)
						{
							loadScript();
						}
					}
				}				
				
				// Get the proxies for the url from the PAC script.
				final ProxyInfo[] proxyInfoList = proxyHandler.getProxyInfo(uri.toURL());
				for (final ProxyInfo proxyInfo : proxyInfoList)
				{
					final String httpProxyAddress = proxyInfo.getProxy();
					final int httpProxyPort = proxyInfo.getPort();                    
					final String socksProxyAddress = proxyInfo.getSocksProxy();
					final int socksProxyPort = proxyInfo.getSocksPort();
					
					// An entry with neither host means a direct connection. HTTP wins over SOCKS,
					// and an entry whose only hosts have port -1 is skipped.
					if (httpProxyAddress == null && socksProxyAddress == null)
					{
						proxyList.add(Proxy.NO_PROXY);
					}
					else if (httpProxyAddress != null && httpProxyPort != -1)
					{
						// HTTP Proxy type
						proxyList.add(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(httpProxyAddress, httpProxyPort)));
					}
					else if (socksProxyAddress != null && socksProxyPort != -1)
					{
						// SOCK Proxy type
						proxyList.add(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(socksProxyAddress, socksProxyPort)));
					}
				}                
			}
			catch (final Exception e)
			{
				// Ignore any exception during select.
			}
		}

		// Never empty, so callers may take get(0). After an exception above, the list holds only
		// the proxies collected before it.
		if (proxyList.isEmpty())
		{
			proxyList.add(Proxy.NO_PROXY);
		}
		return proxyList;
	}    

	/**
	 * Failures are not recorded, so later selects return the same order.
	 */
	@Override
	public void connectFailed(final URI uri, final SocketAddress sa, final IOException ioe)
	{
		// Do nothing
	}

	/**
	 * Test routine for proxy resolution
	 * @param args
	 */
	public static void main(final String[] args)
	{
		if (args.length < 2)
		{
			System.out.println("usage: java PacProxySelector [PAC url] [url ...]");
			return;
		}
		try
		{	
			// A refresh of 0 reloads the script on almost every select, and this loop never ends.
			final PacProxySelector proxySelector = new PacProxySelector(args[0], 0);
			int counter = 0;
			while (true)
			{
				for (int i = 1; i < args.length; i++)
				{
					try
					{
						final List<Proxy> proxyList = proxySelector.select(new URI(args[i]));
						System.out.print(++counter);
						System.out.print('\t');
						System.out.println(args[i]);
						for (final Proxy proxy : proxyList)
						{
							System.out.print('\t');
							System.out.println(proxy.toString());
						}
					}
					catch (final URISyntaxException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		catch (final ProxyException e)
		{
			e.printStackTrace();
		}
	}
}
