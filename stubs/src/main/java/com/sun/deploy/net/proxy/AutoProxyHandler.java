/*
 * Stand-in for the proxy auto-config (PAC) handler of the Java deployment toolkit
 * (com.sun.deploy), which is not served. It downloads the PAC script named by the browser proxy
 * settings and runs FindProxyForURL(url, host) with Rhino, next to the standard PAC helper
 * functions (isPlainHostName, dnsDomainIs, isInNet, shExpMatch, weekdayRange, ...).
 */
package com.sun.deploy.net.proxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class AutoProxyHandler implements ProxyHandler {

    /** The PAC helper functions, in JavaScript over java.net.InetAddress. */
    private static final String PAC_FUNCTIONS =
        "function isPlainHostName(host) { return host.indexOf('.') < 0; }\n"
        + "function dnsDomainIs(host, domain) { return host.length >= domain.length"
        + " && host.substring(host.length - domain.length) == domain; }\n"
        + "function localHostOrDomainIs(host, hostdom) { return host == hostdom"
        + " || (host.indexOf('.') < 0 && hostdom.indexOf(host + '.') == 0); }\n"
        + "function dnsResolve(host) { try { return String(java.net.InetAddress.getByName(host).getHostAddress()); }"
        + " catch (e) { return null; } }\n"
        + "function isResolvable(host) { return dnsResolve(host) != null; }\n"
        + "function myIpAddress() { try { return String(java.net.InetAddress.getLocalHost().getHostAddress()); }"
        + " catch (e) { return '127.0.0.1'; } }\n"
        + "function dnsDomainLevels(host) { return host.split('.').length - 1; }\n"
        + "function __ip(a) { var p = a.split('.'); if (p.length != 4) return null;"
        + " var n = 0; for (var i = 0; i < 4; i++) { var v = parseInt(p[i], 10);"
        + " if (isNaN(v) || v < 0 || v > 255) return null; n = n * 256 + v; } return n; }\n"
        + "function isInNet(host, pattern, mask) { var a = __ip(host); if (a == null) {"
        + " var r = dnsResolve(host); if (r == null) return false; a = __ip(r); }"
        + " var p = __ip(pattern), m = __ip(mask); if (a == null || p == null || m == null) return false;"
        + " var am = 0, pm = 0, f = 1; for (var i = 0; i < 4; i++) {"
        + " var mb = Math.floor(m / f) % 256; am += (Math.floor(a / f) % 256 & mb) * f;"
        + " pm += (Math.floor(p / f) % 256 & mb) * f; f *= 256; } return am == pm; }\n"
        + "function shExpMatch(str, shexp) { var re = '^' + shexp.replace(/[.+^${}()|\\[\\]\\\\]/g, '\\\\$&')"
        + ".replace(/\\*/g, '.*').replace(/\\?/g, '.') + '$'; return new RegExp(re).test(str); }\n"
        + "function __now(args) { var d = new Date(); var gmt = args.length > 0 && args[args.length - 1] == 'GMT';"
        + " return { d: d, gmt: gmt, n: gmt ? args.length - 1 : args.length }; }\n"
        + "function weekdayRange() { var t = __now(arguments); var days = ['SUN','MON','TUE','WED','THU','FRI','SAT'];"
        + " var today = t.gmt ? t.d.getUTCDay() : t.d.getDay(); var a = days.indexOf(arguments[0]);"
        + " if (t.n == 1) return today == a; var b = days.indexOf(arguments[1]);"
        + " return a <= b ? (today >= a && today <= b) : (today >= a || today <= b); }\n"
        + "function timeRange() { var t = __now(arguments); var h = t.gmt ? t.d.getUTCHours() : t.d.getHours();"
        + " var m = t.gmt ? t.d.getUTCMinutes() : t.d.getMinutes(); var s = t.gmt ? t.d.getUTCSeconds() : t.d.getSeconds();"
        + " var now = h * 3600 + m * 60 + s; var a = arguments;"
        + " if (t.n == 1) return h == a[0]; if (t.n == 2) return h >= a[0] && h < a[1];"
        + " if (t.n == 4) { var f = a[0] * 3600 + a[1] * 60, e = a[2] * 3600 + a[3] * 60; return now >= f && now < e; }"
        + " var f6 = a[0] * 3600 + a[1] * 60 + a[2], e6 = a[3] * 3600 + a[4] * 60 + a[5]; return now >= f6 && now <= e6; }\n"
        + "function dateRange() { var t = __now(arguments); var months = ['JAN','FEB','MAR','APR','MAY','JUN','JUL','AUG','SEP','OCT','NOV','DEC'];"
        + " var day = t.gmt ? t.d.getUTCDate() : t.d.getDate(); var mon = t.gmt ? t.d.getUTCMonth() : t.d.getMonth();"
        + " var year = t.gmt ? t.d.getUTCFullYear() : t.d.getFullYear();"
        + " function val(x) { if (typeof x == 'string') return { k: 'm', v: months.indexOf(x) };"
        + " return x > 31 ? { k: 'y', v: x } : { k: 'd', v: x }; }"
        + " function cur(k) { return k == 'm' ? mon : (k == 'y' ? year : day); }"
        + " var a = val(arguments[0]); if (t.n == 1) return cur(a.k) == a.v;"
        + " var b = val(arguments[1]); var c = cur(a.k); return a.v <= b.v ? (c >= a.v && c <= b.v) : (c >= a.v || c <= b.v); }\n";

    private String script;

    @Override
    public void init(BrowserProxyInfo info) {
        try {
            script = download(info.getAutoConfigURL());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot load " + info.getAutoConfigURL() + ": " + e, e);
        }
    }

    @Override
    public ProxyInfo[] getProxyInfo(URL url) {
        if (script == null) {
            throw new IllegalStateException("No PAC script loaded");
        }
        Context cx = Context.enter();
        try {
            Scriptable scope = cx.initStandardObjects();
            cx.evaluateString(scope, PAC_FUNCTIONS, "pac-functions", 1, null);
            cx.evaluateString(scope, script, "pac", 1, null);
            Object fn = scope.get("FindProxyForURL", scope);
            if (!(fn instanceof Function)) {
                throw new IllegalStateException("PAC script defines no FindProxyForURL");
            }
            Object result = ((Function) fn).call(cx, scope, scope,
                new Object[] { url.toString(), url.getHost() });
            return parse(Context.toString(result));
        } finally {
            Context.exit();
        }
    }

    /**
     * Parses "PROXY host:port; SOCKS host:port; DIRECT" into choices, in order.
     */
    static ProxyInfo[] parse(String result) {
        List<ProxyInfo> list = new ArrayList<ProxyInfo>();
        StringTokenizer st = new StringTokenizer(result, ";");
        while (st.hasMoreTokens()) {
            String entry = st.nextToken().trim();
            if (entry.length() == 0) {
                continue;
            }
            String[] parts = entry.split("\\s+", 2);
            String kind = parts[0].toUpperCase();
            if (kind.equals("DIRECT")) {
                list.add(new ProxyInfo(null, -1, null, -1));
            } else if (parts.length == 2) {
                String hostPort = parts[1].trim();
                int colon = hostPort.lastIndexOf(':');
                String host = colon < 0 ? hostPort : hostPort.substring(0, colon);
                int port = -1;
                if (colon >= 0) {
                    try {
                        port = Integer.parseInt(hostPort.substring(colon + 1));
                    } catch (NumberFormatException e) {
                        port = -1;
                    }
                }
                if (kind.equals("SOCKS") || kind.equals("SOCKS4") || kind.equals("SOCKS5")) {
                    list.add(new ProxyInfo(null, -1, host, port));
                } else {
                    list.add(new ProxyInfo(host, port, null, -1));
                }
            }
        }
        return list.toArray(new ProxyInfo[list.size()]);
    }

    private static String download(String location) throws IOException {
        InputStream in = new URL(location).openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), "ISO-8859-1");
        } finally {
            in.close();
        }
    }
}
