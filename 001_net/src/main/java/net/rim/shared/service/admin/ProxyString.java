/*
 * Turns proxy strings into java.net.Proxy lists. parseProxies reads ;-separated entries of the
 * forms PROXY host:port, SOCKS host:port, DIRECT or bare host:port. parseProxyResult reads a
 * space-separated lookup result. Both hand each host:port to addProxy and return NO_PROXY alone
 * when nothing valid was found.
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
    private static final String PROXY_SEPARATOR = ";";

    private static final char PORT_SEPARATOR = ':';

    public static List<Proxy> parseProxies(String proxies)
    {
        List<Proxy> list = new ArrayList<Proxy>();
        if(proxies != null)
        {
            // Example: PROXY a:8080 ; SOCKS b:1080 ; DIRECT yields an HTTP proxy a:8080, a SOCKS
            // proxy b:1080 and NO_PROXY, in that order; only the exact word DIRECT counts, and
            // other text without a colon is dropped.
            String[] segs = proxies.split(PROXY_SEPARATOR);
            for(String token : segs)
            {
                token = token.trim();
                if(token.equals("DIRECT"))
                {
                    list.add(Proxy.NO_PROXY);
                }
                else if(token.startsWith("PROXY ") || token.startsWith("SOCKS "))
                {
                    // Offset 6 skips the PROXY or SOCKS word and its space, so the host starts
                    // there.
                    addProxy(list, token, token.startsWith("PROXY "), 6);
                }
                else
                {
                    // assume as http
                    addProxy(list, token, true, 0);
                }
            }
        }
        if(list.isEmpty())
        {
            list.add(Proxy.NO_PROXY);
        }
        return list;
    }

    /**
     * When a ';' is present the string is parsed as parseProxies does; otherwise it splits on spaces
     * and treats every token as an HTTP host:port. For example, "PROXY p:8080" split on spaces drops the token "PROXY" and keeps
     * p:8080. "DIRECT" alone yields NO_PROXY through the empty-list fallback.
     */
    public static List<Proxy> parseProxyResult(String proxies)
    {
        List<Proxy> list = new ArrayList<Proxy>();
        if(proxies != null)
        {
            String sep = " ";
            if(proxies.contains(";"))
            {
                return parseProxies(proxies);
            }
            // Repeated spaces give empty tokens, which have no colon and add nothing.
            String[] segs = proxies.split(sep);
            for(String token : segs)
            {
                token = token.trim();
                addProxy(list, token, true, 0);
            }
        }
        if(list.isEmpty())
        {
            list.add(Proxy.NO_PROXY);
        }
        return list;
    }

    private static void addProxy(List<Proxy> list, String token, boolean isHttp, int offset)
    {
        // The first colon at or after offset splits host from port; a token without one, or with a
        // non-numeric port, adds nothing.
        int index = token.indexOf(PORT_SEPARATOR, offset);
        if(index != -1)
        {
            String host = token.substring(offset, index);
            String port = token.substring(index + 1);
            try
            {
                // InetSocketAddress rejects a port outside 0 to 65535 with
                // IllegalArgumentException, which this catch does not cover.
                list.add(new Proxy(isHttp ? Proxy.Type.HTTP : Proxy.Type.SOCKS, new InetSocketAddress(host, Integer.parseInt(port))));
            }
            catch(NumberFormatException nfe)
            {
                // ignore illegal number
            }
        }
        else
        {
            // ignore illegal proxy string
        }
    }

    public static void main(String[] argv)
    {
        // Prints results for mixed entries and spacing. It then configures AutoProxy with a PAC
        // URL and prints a lookup and several parseProxyResult cases; an IOException from the
        // lookup ends the run with a stack trace.
        System.out.println(parseProxies("PROXY proxy1.example:8080;proxy2.example:8081"));
        System.out.println(parseProxies("PROXY proxy1.example:8080 ; proxy2.example:8081"));
        System.out.println(parseProxies("PROXY proxy1.example:8080;SOCKS proxy2.example:8081"));
        System.out.println(parseProxies("PROXY proxy1.example:8080 ; SOCKS proxy2.example:8081"));
        System.out.println(parseProxies("PROXY proxy1.example:8080 ; SOCKS proxy2.example:8081 ; DIRECT"));

        AutoProxy.configure("http://testhost.example/direct.pac");

        try
        {
            System.out.println(AutoProxy.findProxyForURL("http://testhost.example"));
            System.out.println(parseProxyResult(null));
            System.out.println(parseProxyResult("proxy1.example:8080"));
            System.out.println(parseProxyResult("proxy1.example:8080 proxy1.example:8081"));
            System.out.println(parseProxyResult("proxy1.example:8080;proxy1.example:8081"));
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
    }
}
