package net.rim.web.cookie2;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.log.HttpLog;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

public class CookieStore2 implements Serializable
{
    /**
     * Static, so it is not part of the serialized state.
     */
    private static boolean cookieDebug = RimPublicProperties.getInstance().getBooleanProperty("application.handler.http.CookieDebug", false);;
    
    /*
     * Keys start with the reversed cookie domain. A lookup for a URL takes the key range that
     * covers the last two labels of its host name (".local" is appended to a host without a dot),
     * then checks each cookie in that range against the URL.
     */
    private TreeMap cookies;    // cookie store
    /**
     * When this many cookies are stored, only expired cookies are evicted to make room.
     */
    private int maxCookies = 300;
    private String storeName = "";
    
    public CookieStore2()
    {
        cookies = new TreeMap();
    }
    
    public CookieStore2(String name)
    {
        storeName = name;
        cookies = new TreeMap();
    }
    
    public CookieStore2(int maxCookies)
    {
        cookies = new TreeMap();
        this.maxCookies = maxCookies;
    }
    
    public CookieStore2(String name, int maxCookies)
    {
        storeName = name;
        cookies = new TreeMap();
        this.maxCookies = maxCookies;
    }
    
    /**
     * Parses Set-Cookie/Set-Cookie2 header(s) in response.
     * 
     * @param request the HTTP request from which the response was received
     * @param response the response containing Set-Cookie/Set-Cookie2 header(s)
     */
    public synchronized void parseSetCookieHeader(HttpRequest request, HttpResponse response)
    {
        // Each header is parsed on its own, so a failure in one is printed and the following
        // headers are still parsed.
        for (HttpHeader hdr = response.getHeader("Set-Cookie"); hdr != null; hdr = hdr.getNextHeader())
        {
            String headerStr = hdr.getValue();
            try
            {
                if (headerStr != null)
                {
                    parseSetCookieHeader(0, headerStr, request.getURL());
                }
            }
            catch (Exception e)
            {
                System.out.println(e.getMessage());
            }
            Object debugObj = null;
        }

        for (HttpHeader hdr = response.getHeader("Set-Cookie2"); hdr != null; hdr = hdr.getNextHeader())
        {
            String headerStr = hdr.getValue();
            try
            {
                if (headerStr != null)
                {
                    parseSetCookieHeader(1, headerStr, request.getURL());
                }
            }
            catch (Exception e)
            {
                System.out.println(e.getMessage());
            }
            Object debugObj = null;
        }
    }
    
    /**
     * Attaches Cookie/Cookie2 headers (if any) in request.
     * 
     * @param request the HTTP request to which Cookie headers are attached
     * @param handlerNeedAddCookie passed to HttpRequest.getURL
     */
    public synchronized void prepareCookieHeader(HttpRequest request, boolean handlerNeedAddCookie)
    {
        String cookList;
        
        try
        {
            URL url = request.getURL(handlerNeedAddCookie);
            cookList = prepareCookieHeader(url);
        }
        catch (Exception e)
        {
            // Any failure getting the URL or building the lines leaves the request unchanged.
            System.out.println(e.getMessage());
            return;
        }
        // cookList is formated as: "Cookie: <cookie>; <cookie>;...\r\nCookie: $Version=1;<cookie>; <cookie>;...\r\n"

        int begInd = 0;
        int endInd = cookList.indexOf("\r\n", begInd);
        // An empty string means no cookie matched, and the request gets no cookie header.
        if (endInd == -1)
        {
            // no cookie header
            return;
        }
        String cookieLine = cookList.substring(begInd, endInd);
        request.putHeader(new HttpHeader(cookieLine));

        begInd = endInd + 2;
        endInd = cookList.indexOf("\r\n", begInd);
        // The Cookie2 header is added only when exactly one line came back, whichever version it
        // holds. When both lines are present, it is not added.
        if (endInd == -1)
        {
            // no second cookie line, send a Cookie2 header with version 1
            request.putHeader(new HttpHeader("Cookie2: $Version=1"));
            return;
        }
        
        String cookieLine2 = cookList.substring(begInd, endInd);
        request.putHeader(new HttpHeader(cookieLine2));
    }
    
    /**
     * Builds the cookie header lines for all cookies in store that match the specified URL.
     * 
     * @param url URL to be compared with Cookies in store
     * @return one line per cookie version present, each ending with "\r\n"
     */
    private String prepareCookieHeader(URL url)
    {
        boolean exist0 = false;
        boolean exist1 = false;
        StringBuffer cookList = new StringBuffer();
        cookList.append("Cookie: ");
        StringBuffer cookList2 = new StringBuffer();
        cookList2.append("Cookie: $Version=1;");
        
        Vector cook = null;
        // On an empty store, cook stays null and the empty string is returned.
        if (cookies.isEmpty() == false)
            cook = match(url);
        
        if (cook != null)
        {
            for (int i = 0; i < cook.size(); i++)
            {
                Cookie2 cur = (Cookie2) cook.elementAt(i);
                // Every version other than 0 goes to the $Version=1 line.
                if (cur.getVersion() == 0)
                {
                    cookList.append(cur.toString()).append("; ");
                    exist0 = true;
                }
                else 
                {
                    cookList2.append(cur.toString()).append("; ");
                    exist1 = true;
                }
                    
            }
        }
        
        // now check whether we need to generate "Cookie: " or "Cookie: $Version=1; "
        StringBuffer finStuff = new StringBuffer();
        // remove last "; "
        if (exist0 && cookList.toString().endsWith("; "))
        {
            // "Cookie: a=1; b=2; " becomes "Cookie: a=1; b=2". A line is emitted only if it got at
            // least one cookie, so a bare prefix is never returned.
            int len = cookList.length();
            finStuff.append(cookList.delete(len-2, len)).append("\r\n");
        }
            
        if (exist1 && cookList2.toString().endsWith("; "))
        {
            int len = cookList2.length();
            finStuff.append(cookList2.delete(len-2, len)).append("\r\n");
        }
        
        return finStuff.toString();
    }
    
    /**      
     * Parses each Set-Cookie header. Works for both $Version=0 and $Version=1.
     * A $Version=1 value is split at commas into separate cookies; commas inside
     * a quoted Port value are kept.
     *      
     * @param ver cookie version
     * @param line Set-Cookie header's VALUE
     * @param url url used to generate corresponding request
     */
    private void parseSetCookieHeader(int ver, String line, URL url)
    {
        try {
            int curPos = 0;
    
            // Set-Cookie
            if (ver == 0)
            {
                // A version 0 value is never split at commas, so a comma inside it, such as in an
                // Expires date, stays part of the one cookie.
                add(new Cookie2(ver, line, url));
                return;
            }
            
            // Set-Cookie2
            // Port value might be "Port=n" or "Port=""n1,n2,...""
            String myLine = line;
            StringBuffer buf = new StringBuffer(myLine);
            // replace all "," to "^" in any port part
            int prevPos = 0;
            while ((curPos=buf.indexOf("Port=", prevPos)) != -1)
            {
                int secondDQ = buf.indexOf("\"", curPos);
                int thirdDQ = buf.indexOf("\"", secondDQ+1);
                for (int i=curPos; i<thirdDQ; i++)
                {
                    char c = buf.charAt(i);
                    if (c == ',')
                        buf.setCharAt(i, '^');
                }
                // always move past this "Port=" so an unquoted value can't repeat the search
                prevPos = Math.max(thirdDQ, curPos + 1);
            }                       
            myLine = buf.toString();
            // 'a=1; Port="80,8080", b=2' became 'a=1; Port="80^8080", b=2' and splits into two
            // cookies. The loop below turns '^' back into ',' inside the quoted port value.
            StringTokenizer st = new StringTokenizer(myLine, ",");
            while (st.hasMoreTokens()) {
                String cook = st.nextToken();
                buf = new StringBuffer(cook);
                curPos = buf.indexOf("Port=\"");
                int endPos = buf.indexOf("\"", buf.indexOf("\"", curPos)+1);
                // replace "^" back to ","
                if (curPos != -1)
                    for (int i=curPos; i<endPos; i++)
                    {
                        char c = buf.charAt(i);
                        if (c == '^')
                            buf.setCharAt(i, ',');
                    }
    
                add (new Cookie2(ver, buf.toString(), url));
            }
        } catch (Exception e) {
            // An exception drops the rest of this header's cookies; those added before it stay
            // stored.
            System.out.println(e.getMessage());
        }
    }

    private void add(Cookie2 cookie)
    {        
        // A cookie that arrives already expired is never stored. It deletes the stored cookie with
        // the same key, so a past expiry removes a cookie.
        if (new Date().after(cookie.getMaxAge())) 
        {
            // already expired, if exists remove it from store
            remove(cookie);
        }
        else if ( cookies.size() < maxCookies ||
                (cookies.size() >= maxCookies && cleanup() > 0) )
        {
            // At capacity, cleanup runs and the cookie is stored only if at least one expired
            // cookie was evicted. Otherwise it is dropped, even when it would only replace an
            // existing key. With maxCookies of 0 or less, nothing is ever stored.
            cookies.put(key(cookie), cookie);
            if (cookieDebug)
            {
                StringBuffer sb = new StringBuffer();
                sb.append("CookieStore[").append(storeName).append("] stores cookie ");
                sb.append(cookie.toString());
                HttpLog.log(5, sb.toString());
            }
        }        
    }
    
    private void remove(Cookie2 cookie)
    {        
        cookies.remove(key(cookie));
        if (cookieDebug)
        {
            StringBuffer sb = new StringBuffer();
            sb.append("CookieStore[").append(storeName).append("] removes cookie ");
            sb.append(cookie.toString());
            HttpLog.log(5, sb.toString());           
        }
    }
    
    /**
     * Returns all matching cookies for specified URL. Expired cookies found on the way
     * are removed from the store.
     * 
     * @param url URL to be compared with Cookies in store
     * @return cookies matching the url
     */
    private Vector match(URL url)
    {
        SortedMap cook;
        
        // get key range from URL
        if ((cook=cookies.subMap(frKey(url), toKey(url)))==null)
            return null;
        if (cookieDebug)
        {
            // Logs the whole store, not just the looked-up range, on every lookup.
            HttpLog.log(5, toString());
        }
        
        // get Cookies from Map
        Date now = new Date();
        Vector ret = new Vector();
        // Removing from the TreeMap while iterating one of its views would make the iterator throw
        // ConcurrentModificationException, so expired cookies are collected first and removed
        // after the scan.
        Vector expired = new Vector();
        for (Iterator iter = cook.values().iterator(); iter.hasNext(); )
        {
            Cookie2 cand = (Cookie2) iter.next();
            if (now.after(cand.getMaxAge())) {
                // already expired, remove it from store once the scan is done
                expired.add(cand);
            } else if (cand.match(url)) {
                ret.add(cand);
            }
        }
        for (int i = 0; i < expired.size(); i++)
        {
            remove((Cookie2) expired.elementAt(i));
        }
        
        // longer paths are to appear first
        java.util.Collections.sort(ret, new Comparator(){
            // Descending string order puts a path before any shorter prefix of it, so "/docs/"
            // comes before "/docs". Collections.sort is stable, so cookies with equal paths keep
            // their key order.
            public int compare(Object a, Object b)
            {
                // should make it in descending order
                return -(((Cookie2) a).getPath().compareTo(((Cookie2) b).getPath()));
            }});
        
        return ret;
    }
    
    /**
     * Key made of the reversed domain, the path, the port list (or "null_portlist")
     * and the cookie name.
     * 
     * @param cook cookie to build the key for
     * @return key value
     */
    private String key(Cookie2 cook)
    {       
        StringBuffer keyBuf = new StringBuffer();
        // reverse() acts on the whole buffer, so it must run while the buffer holds only the
        // domain; the path, port list and name appended after it stay unreversed. Domain
        // ".example.org", path "/", no ports and name "sid" give "gro.elpmaxe./null_portlistsid".
        keyBuf.append(cook.getDomain()).reverse();
        keyBuf.append(cook.getPath());
        if (cook.getPortList() != null)
            keyBuf.append(cook.getPortList());
        else 
            keyBuf.append("null_portlist");
        // Cookies equal in domain, path, port list and name share a key, so a later one replaces
        // the stored one in put.
        keyBuf.append(cook.getName());
        return keyBuf.toString();
    }
    
    private String frKey(URL url)
    {
        // get first two dot-separated components from reversed host name
        String host =  url.getHost();
        // "intranet" becomes "intranet.local". Its reversed form "lacol.tenartni" has one dot, so
        // it is the whole start key.
        if (host.indexOf('.') == -1)
            host = host + ".local";
        
        String retKey = new StringBuffer(host).reverse().toString();
        int first = retKey.indexOf('.');
        if (first == -1)
            return retKey;
        int second;
        if ((second=retKey.indexOf('.', first+1))== -1)
            return retKey;
        return retKey.substring(0, second); 
    }
    
    private String toKey(URL url)
    {
        // upper bound of the key range: start key with its last character incremented
        StringBuffer sb = new StringBuffer(frKey(url));
        int end = sb.length() - 1;
        char last = sb.charAt(end);
        // subMap is half-open, so the range from "gro.elpmaxe" to "gro.elpmaxf" holds exactly the
        // keys that start with "gro.elpmaxe". It can include cookies for other hosts, which
        // cand.match filters out.
        last++;
        sb.setCharAt(end, last);
        return sb.toString();
    }   
    
    private int cleanup()
    {
        int cnt = 0;
        Date now = new Date();
        // Two passes, for the same reason as in match.
        Vector expired = new Vector();
        for (Iterator iter = cookies.values().iterator(); iter.hasNext(); )
        {
            Cookie2 cand = (Cookie2) iter.next();
            if (now.after(cand.getMaxAge())) {
                expired.add(cand);
            }
        }
        for (int i = 0; i < expired.size(); i++)
        {
            remove((Cookie2) expired.elementAt(i));
            cnt++;
        }
        // add treats 0 as "no room".
        return cnt;
    }
    
    public String toString()
    {
        StringBuffer buff = new StringBuffer();
        buff.append("CookieStore[").append(storeName).append("] size=");
        buff.append(cookies.size()).append(" {");
        for (Iterator iter = cookies.entrySet().iterator(); iter.hasNext(); )
        {
            Map.Entry entry = (Map.Entry) iter.next();
            buff.append(entry.getKey()).append(",");
            buff.append(entry.getValue()).append(" ");
        }
        buff.append("}");
        return buff.toString();
    }
    
    /**
     * Copies the cookies of the given store that match the request URL into this store.
     * A cookie is copied when this store has no matching cookies, or when one of them
     * has a different name.
     * @param handlerCookieStore store to copy cookies from
     * @param request request whose URL selects the cookies
     * @throws IOException 
     */
    public synchronized void updateStore(CookieStore2 handlerCookieStore, HttpRequest request) throws IOException
    {
        URL requestUrl = request.getURL(false);
        
        // match also removes expired cookies from handlerCookieStore.
        Vector updateCookies;
        synchronized (handlerCookieStore)
        {
            updateCookies = handlerCookieStore.match(requestUrl);
        }
        // currentCookies is taken once, so cookies added in this loop are not compared against
        // later fresh cookies.
        Vector currentCookies = match(requestUrl);
        if (updateCookies != null)
        {
            for (int i=0; i<updateCookies.size(); i++)
            {
                Cookie2 freshCookie = (Cookie2)updateCookies.elementAt(i);
                if (currentCookies != null && currentCookies.size() > 0)
                {
                    boolean found = false;
                    for (int j=0; j<currentCookies.size(); j++)
                    {
                        Cookie2 oldCookie = (Cookie2)currentCookies.elementAt(j);
                        if (freshCookie.getName().equals(oldCookie.getName()))
                        {
                            // a cookie with the same name is already here, keep it
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                        add(freshCookie);
                }
                else
                {
                    // no matching cookies in this store so far, add freshCookie directly
                    add(freshCookie); 
                }
            }
        }
    }
}
