/*
 * Parses proxy spec strings into java.net.Proxy lists. parseProxyList reads semicolon-separated
 * entries: PROXY host:port, SOCKS host:port, bare host:port, or DIRECT. parseHostPortList reads
 * host:port entries separated by semicolons, or by spaces when no semicolon occurs. Both drop
 * entries they can't parse, and both return a single NO_PROXY rather than an empty list.
 */
package net.rim.shared.service.admin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

import net.rim.web.autoproxy.AutoProxy;

public class ProxyString
{
  private final static String SEPARATOR = ";";
  private final static char PORT_SEPARATOR = ':';

  public static List parseProxyList(String proxies)
  {
	List list = new ArrayList();

	if (proxies != null) {
	  String[] toks = proxies.split(SEPARATOR);

	  String next;
	  for (int i=0; i<toks.length; i++) {
		next = toks[i].trim();

		if (next.equals("DIRECT")) {
		  list.add(Proxy.NO_PROXY);
		}
		else {
		  boolean isHttp = next.startsWith("PROXY ");
		  boolean isSocks = next.startsWith("SOCKS ");

		  if (isHttp || isSocks) {
			// Both prefixes are six characters long, so offset 6 starts at the host: PROXY a:8080
			// gives an HTTP proxy for a:8080.
			addProxy(list, next, isHttp, 6);
		  }
		  else {
			addProxy(list, next, true, 0);
		  }
		}
	  }
	}

	if (list.isEmpty()) {
	  list.add(Proxy.NO_PROXY);
	}

	return list;
  }

  public static List parseHostPortList(String proxies)
  {
	List list = new ArrayList();
	String sep;

	if (proxies != null) {
	  sep = " ";
	  // A semicolon wins when present, so a:8080;b:8081 and a:8080 b:8081 both give two HTTP
	  // proxies.
	  if (proxies.contains(SEPARATOR)) {
		sep = SEPARATOR;
	  }

	  String[] toks = proxies.split(sep);

	  for (int i=0; i<toks.length; i++) {
		addProxy(list, toks[i].trim(), true, 0);
	  }
	}

	if (list.isEmpty()) {
	  list.add(Proxy.NO_PROXY);
	}

	return list;
  }

  private static void addProxy(List list, String proxy, boolean isHttp, int offset)
  {
	// Entries without a colon, such as DIRECT in a host-port list, are skipped, and a non-numeric
	// port is ignored. A port outside 0–65535 makes InetSocketAddress throw
	// IllegalArgumentException, which is not caught here.
	int colonIndex = proxy.indexOf(PORT_SEPARATOR, offset);

	if (colonIndex != -1) {
	  String host = proxy.substring(offset, colonIndex);
	  String port = proxy.substring(colonIndex+1);

	  try {
		list.add(new Proxy(isHttp ? Proxy.Type.HTTP : Proxy.Type.SOCKS, new InetSocketAddress(host, Integer.parseInt(port))));
	  }
	  catch (NumberFormatException ex) {}
	}
  }

  public static void main(String[] args)
  {
	System.out.println(parseProxyList("PROXY proxy-a.example:8080;proxy-b.example:8081"));
	System.out.println(parseProxyList("PROXY proxy-a.example:8080 ; proxy-b.example:8081"));
	System.out.println(parseProxyList("PROXY proxy-a.example:8080;SOCKS proxy-b.example:8081"));
	System.out.println(parseProxyList("PROXY proxy-a.example:8080 ; SOCKS proxy-b.example:8081"));
	System.out.println(parseProxyList("PROXY proxy-a.example:8080 ; SOCKS proxy-b.example:8081 ; DIRECT"));

	AutoProxy.setAutoConfigURL("http://proxytest.example/direct.pac");
	try {
	  System.out.println(AutoProxy.findProxy("http://proxytest.example"));

	  System.out.println(parseHostPortList(null));
	  System.out.println(parseHostPortList("proxy-a.example:8080"));
	  System.out.println(parseHostPortList("proxy-a.example:8080 proxy-a.example:8081"));
	  System.out.println(parseHostPortList("proxy-a.example:8080;proxy-a.example:8081"));
	}
	catch (IOException ex) {
	  ex.printStackTrace();
	}
  }
}
