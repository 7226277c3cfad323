package net.rim.protocol.im.service.cwa;

import java.io.IOException;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.security.PrivilegedActionException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSessionContext;
import javax.security.auth.Subject;
import net.rim.device.im.packet.BaseItem;
import net.rim.device.im.packet.ValueIndex;
import net.rim.protocol.im.exception.CwaException;
import net.rim.ippp.proxy.errors.PacketTooBigException;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.AbstractImSession;
import net.rim.protocol.im.service.PresenceInfo;
import net.rim.utility.formatting.HexFormatter;
import net.rim.utility.transport.http.EnhancedHttpClient;
import net.rim.web.httpproxy.AuthenticatedProxy;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.RuntimeIOException;

public class CwaucSessionLogin extends AbstractImSession implements Runnable, EventListener {

    private final String host2;
    private final int port;

    private BigInteger ackId;
    private int errorCount;
    private int connectAttempts;
    private int authAttempts;
    private int authAttempts2;

    private final boolean https;
    private final String commandUrl;

    ContactStore sessionStore;

    private IoSession ioSession;
    private static boolean filterForbiddenDomains;
    private static Set forbiddenDomains;
    private boolean busy;

    private long lastEventId = -1;

    private SSLContext sslContext;
    private SSLSessionContext sslSessionContext;
    private final HostConfiguration hostConfig;
    private HttpState httpState;
    private String authToken;
    private String domain;
    private AuthenticatedProxy proxy;
    private boolean integratedAuthFailed;
    private AuthScheme proxyAuthScheme;
    private AuthScheme authScheme;
    private Subject subject;
    private Subject proxySubject;
    private int getCount;
    private String cwaTicket;
    private BigInteger sid;

    public void sendRequest(final byte[] request) {
        boolean sendRequest0 = false;
        int i = 3;
        while (i > 0) {
            sendRequest0 = this.sendRequest0(request);
            if (sendRequest0) {
                break;
            }
            --i;
        }
        // The loop ends with i at 0 only after three failed sends, and only then is the session
        // kicked out.
        if (i == 0 && !sendRequest0) {
            this.kickout(302);
        }
    }

    private boolean sendRequest0(final byte[] array) {
        boolean b = true;
        try {
            if (Logger2.isLoggingEnabled(100)) {
                this.log(100, "IM Proxy -> CWA Server", this.maskMessageContent(new String(array)));
            }
            else if (Logger2.isLoggingEnabled(4) && Logger2.isVerbose()) {
                this.log(4, "IM Proxy -> CWA Server", this.maskMessageContent(new String(array)).replace("\n", "").replace("\r", ""));
            }
            final PostMethod postMethod = new PostMethod(this.commandUrl);
            postMethod.addRequestHeader("CWA-Ticket", this.cwaTicket);
            postMethod.setRequestEntity(new ByteArrayRequestEntity(array));
            // The method does not answer auth challenges by itself. The request goes through
            // processHttpClientRequest instead.
            postMethod.setDoAuthentication(false);
            // The error and auth counters are reset per request under the same lock as the
            // exchange, so concurrent senders never share a count.
            synchronized (this) {
                this.errorCount = 0;
                this.authAttempts = 0;
                final String s = (String) this.processHttpClientRequest(postMethod, null, null, true);
                if (s != null) {
                    this.processCwaResponses(s, new String(array));
                }
            }
        }
        catch (ConnectException ex) {
            b = false;
            this.log(2, "ConnectException for " + this.commandUrl, ex.getMessage());
        }
        catch (ConnectTimeoutException ex2) {
            b = false;
            this.log(2, "ConnectTimoutException for " + this.commandUrl, ex2.getMessage());
        }
        catch (SocketTimeoutException ex3) {
            b = false;
            this.log(2, "SocketTimeoutException for " + this.commandUrl, ex3.getMessage());
        }
        catch (Exception ex4) {
            Logger2.logStackTraceOfThrowable(2, ex4);
        }
        // Only connect and timeout failures return false and are retried. Any other exception is
        // logged and counts as sent.
        return b;
    }

    @Override
    public void run() {
        synchronized (this) {
            this.log(100, "ScheduledExecutor time elapsed since target start time", (int) (System.currentTimeMillis() - this.lastEventId));
        }
        // The long-poll GET is only re-issued while logged in.
        if (this.loggedIn) {
            final HashMap<String, String> hashMap = new HashMap<String, String>();
            if (this.proxy != null && !this.proxy.type().equals(Proxy.Type.DIRECT)) {
                hashMap.put("Connection", "Keep-Alive");
            }
            hashMap.put("Accept", "text/xml");
            hashMap.put("CWA-Ticket", this.cwaTicket);
            // Cookies are copied by hand because this GET goes over the MINA session and not
            // through HttpState.
            final String httpStateCookiesAsString = this.getHttpStateCookiesAsString();
            if (httpStateCookiesAsString != null) {
                hashMap.put("Cookie", httpStateCookiesAsString);
            }
            try {
                // never taken; keeps the catch clause below valid
                if (false) {
                    throw (CwaException) null;
                }
                this.sendOpenGetRequest(hashMap, true);
            }
            catch (CwaException ex) {
                Logger2.logStackTraceOfThrowable(1, ex);
            }
        }
    }

    private String getHttpStateCookiesAsString() {
        String s = null;
        // Returns null when there are no cookies. Two cookies a=1 and b=2 give "a=1; b=2; ", with
        // the trailing separator kept.
        if (this.httpState.getCookies().length > 0) {
            final StringBuilder sb = new StringBuilder();
            final Cookie[] cookies = this.httpState.getCookies();
            for (int length = cookies.length, i = 0; i < length; ++i) {
                final Cookie cookie = cookies[i];
                sb.append(cookie.getName()).append('=').append(cookie.getValue()).append("; ");
            }
            s = sb.toString();
        }
        return s;
    }

    /**
     * Returns null when there is no SSL context or it holds no IDs. Otherwise it looks like "(2)
     * ab12, cd34".
     */
    private String getHttpsSessionIdsAsString() {
        String s = null;
        if (this.sslSessionContext != null) {
            final StringBuilder sb = new StringBuilder();
            final Enumeration<byte[]> iDs = this.sslSessionContext.getIds();
            int n = 0;
            while (iDs.hasMoreElements()) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(HexFormatter.toHexString(iDs.nextElement()));
                ++n;
            }
            if (n > 0) {
                s = "(" + n + ") " + sb.toString();
            }
        }
        return s;
    }

    private void sendOpenGetRequest(final Map map, final boolean b) {
        String string = "";
        try {
            final StringBuilder sb = new StringBuilder();
            sb.append(this.host2);
            sb.append(':');
            sb.append(this.port);
            final String string2 = sb.toString();
            final StringBuilder sb2 = new StringBuilder();
            sb2.append("/cwa/AsyncDataChannel.ashx?Sid=");
            sb2.append(this.sid);
            sb2.append("&AckId=");
            sb2.append(this.ackId);
            sb2.append("&UA=");
            // UA is "true" only while the device is active and not dormant.
            sb2.append(this.isDeviceActive() && !this.isDormantMode() ? "true" : "false");
            string = sb2.toString();
            // Counts every open GET call, including the Kerberos retry.
            ++this.getCount;
            if (this.authScheme != null) {
                final Credentials credentials = EnhancedHttpClient.createCredentials(this.authScheme, this.subject, this.host2, this.domain);
                map.put("Authorization", this.authScheme.authenticate(credentials, null));
            }
            if (this.proxy != null && this.proxy.type() == Proxy.Type.HTTP) {
                map.put("Proxy-Connection", "Keep-Alive");
                if (this.proxyAuthScheme != null) {
                    final Credentials credentials2 = EnhancedHttpClient.createCredentials(this.proxyAuthScheme, this.proxySubject, this.hostConfig.getProxyHost(), this.authToken);
                    map.put("Proxy-Authorization", this.proxyAuthScheme.authenticate(credentials2, null));
                }
                if (this.ioSession == null) {
                    try {
                        final ConnectFuture connect = CwaService.getConnector().connect(this.proxy.address(), new ImIoHandler(this));
                        connect.join();
                        this.ioSession = connect.getSession();
                    }
                    catch (RuntimeIOException ex) {
                        this.log(3, "Runtime exception from mina - trying again ", ex.getMessage());
                        final ConnectFuture connect2 = CwaService.getConnector().connect(this.proxy.address(), new ImIoHandler(this));
                        connect2.join();
                        this.ioSession = connect2.getSession();
                    }
                    if (this.https) {
                        this.integratedAuthFailed = true;
                    }
                    // Connect and auth counters restart with each new socket session.
                    this.connectAttempts = 0;
                    this.authAttempts2 = 0;
                }
                // A fresh HTTPS session through a proxy first sends CONNECT to host:port to open a
                // tunnel. Cookie, Accept and Connection are removed so they are not sent to the
                // proxy in that request.
                if (this.integratedAuthFailed) {
                    map.remove("Cookie");
                    map.remove("Cookie2");
                    map.remove("Accept");
                    map.remove("Connection");
                    this.doMethod("CONNECT", string2, string2, map);
                    return;
                }
                sb2.insert(0, string2);
                sb2.insert(0, this.https ? "https://" : "http://");
                string = sb2.toString();
                this.doMethod("GET", string2, string, map);
            }
            else {
                if (this.ioSession == null) {
                    boolean b2 = false;
                    int i = 0;
                    while (i < 9) {
                        try {
                            final ConnectFuture connect3 = CwaService.getConnector().connect(new InetSocketAddress(this.host2, this.port), new ImIoHandler(this));
                            connect3.join();
                            this.ioSession = connect3.getSession();
                            b2 = true;
                        }
                        catch (RuntimeIOException ex2) {
                            this.log(3, "Runtime exception from mina - trying again ", ex2.getMessage());
                            ++i;
                            continue;
                        }
                        break;
                    }
                    // After nine failed attempts a tenth is made outside the try, so its
                    // RuntimeIOException reaches the generic catch and triggers relogin.
                    if (!b2) {
                        final ConnectFuture connect4 = CwaService.getConnector().connect(new InetSocketAddress(this.host2, this.port), new ImIoHandler(this));
                        connect4.join();
                        this.ioSession = connect4.getSession();
                    }
                    // A direct connection starts TLS on the raw session itself, so it needs no
                    // CONNECT step.
                    if (this.https) {
                        ImIoHandler.startSslWithContext(this.ioSession, this.sslContext);
                    }
                }
                this.doMethod("GET", string2, string, map);
            }
        }
        catch (AuthenticationException ex3) {
            final String authenticationExceptionCauseText = this.getAuthenticationExceptionCauseText(ex3);
            // Only one retry is made: it needs a Kerberos failure over an HTTP proxy while b is
            // still true, and the retry passes false. The Authorization headers already in map are
            // replaced by put on the retry.
            if (b && this.proxy != null && this.proxy.type() == Proxy.Type.HTTP && authenticationExceptionCauseText != null && authenticationExceptionCauseText.indexOf("Kerberos") >= 0) {
                this.log(3, "AuthenticationException for " + string, ex3.getMessage() + ", cause: " + ((authenticationExceptionCauseText == null) ? "unknown" : authenticationExceptionCauseText) + " ... trying again");
                this.sendOpenGetRequest(map, false);
            }
            else {
                this.log(2, "AuthenticationException for " + string, ex3.getMessage() + ", cause: " + ((authenticationExceptionCauseText == null) ? "unknown" : authenticationExceptionCauseText));
                this.relogin();
            }
        }
        catch (IOException ex4) {
            this.log(2, "IOException for " + string, ex4.getMessage());
            this.relogin();
        }
        catch (Exception ex5) {
            Logger2.logStackTraceOfThrowable(1, ex5);
            this.relogin();
        }
    }

    /**
     * Cause text for logging. It unwraps a PrivilegedActionException and returns null when no
     * message is available.
     */
    private String getAuthenticationExceptionCauseText(final AuthenticationException ex) {
        String message = null;
        final Throwable cause = ex.getCause();
        if (cause instanceof PrivilegedActionException) {
            final Throwable exception = ((PrivilegedActionException) cause).getException();
            if (exception != null) {
                message = exception.getMessage();
            }
        }
        else if (cause != null) {
            message = cause.getMessage();
        }
        return message;
    }

    /**
     * The presence list puts the user's own entry first, followed by one entry per contact.
     */
    private void sendCombinedLoginResponse() throws CwaException, PacketTooBigException {
        final List<PresenceInfo> list = new ArrayList<PresenceInfo>();
        final PresenceInfo presenceInfo = new PresenceInfo();
        presenceInfo.setContactId(this.sessionStore.getContactId());
        presenceInfo.setOnline(Boolean.valueOf(this.sessionStore.isOnline()));
        presenceInfo.setBusy(this.sessionStore.getBusy());
        presenceInfo.setPriority(this.sessionStore.getPriority());
        presenceInfo.setStatusText(this.sessionStore.getStatusCode());
        presenceInfo.setMessage(this.sessionStore.getStatusText());
        this.setCurrentLocationInPresenceParams(presenceInfo, this.sessionStore.getLocation());
        list.add(presenceInfo);
        final Iterator<Contact2> iterator = ((Set<Contact2>) this.sessionStore.getContacts()).iterator();
        while (iterator.hasNext()) {
            final Contact2 contact2 = iterator.next();
            final PresenceInfo presenceInfo2 = new PresenceInfo();
            presenceInfo2.setContactId(contact2.getContactId());
            presenceInfo2.setOnline(Boolean.valueOf(contact2.isOnline()));
            presenceInfo2.setBusy(contact2.getBusy());
            presenceInfo2.setPriority(contact2.getPriority());
            presenceInfo2.setStatusText(contact2.getStatusCode());
            presenceInfo2.setMessage(contact2.getStatusText());
            this.setCurrentLocationInPresenceParams(presenceInfo2, contact2.getLocation());
            list.add(presenceInfo2);
        }
        final BaseItem[] clientGroups = this.getClientGroups();
        // While busy, groups and presence are pushed as updates instead of a login response, and
        // busy is then cleared.
        if (this.busy) {
            this.serverListener.updateGroups(this.getEtag(clientGroups), clientGroups);
            this.serverListener.updatePresence(list);
            this.busy = false;
        }
        else {
            this.serverListener.onLoginResponse(0, null, this.sessionStore.getLoginName(), "", this.getEtag(clientGroups), clientGroups, list);
        }
        // Runs after the response so alerts follow the contact list. Each alert is applied locally
        // and also sent to the listener.
        final Iterator<Contact2> iterator2 = ((Set<Contact2>) this.sessionStore.getContacts()).iterator();
        while (iterator2.hasNext()) {
            final Contact2 contact3 = iterator2.next();
            contact3.setParentGroup((ValueIndex) null);
            super.onSetAlert(contact3.getContactId(), contact3.getAlert());
            this.serverListener.onSetAlert(contact3.getContactId(), contact3.getAlert());
        }
    }

    private BaseItem[] getClientGroups() {
        final Map groups = this.sessionStore.getGroups();
        // Group order follows the map's value iteration.
        return (BaseItem[]) groups.values().toArray(new BaseItem[0]);
    }

    /**
     * Null passes through. A "sip:" prefix is stripped and the rest returned unchanged, e.g.
     * "sip:Al@x" gives "Al@x". Other values are lower-cased, e.g. "Al@X" gives "al@x".
     */
    private String removeSip(final String s) {
        if (s == null) {
            return null;
        }
        if (s.startsWith("sip:")) {
            return s.substring(4);
        }
        return s.toLowerCase();
    }

    private boolean isForbidden(final String s) {
        if (!CwaucSessionLogin.filterForbiddenDomains) {
            return false;
        }
        // Takes the part after '@'. Without '@', indexOf returns -1 and the whole string is used.
        // forbiddenDomains must be non-null whenever filtering is on.
        final String substring = s.substring(s.indexOf(64) + 1);
        final String lowerCase = substring.toLowerCase();
        if (CwaucSessionLogin.forbiddenDomains.contains(lowerCase)) {
            return true;
        }
        // Besides exact set matches, a two-label domain or a three-label domain with the
        // hard-coded prefix is rejected. "x.y" has two labels.
        switch (lowerCase.split("\\.").length) {
            case 2: {
                if (lowerCase.startsWith("aol.")) {
                    return true;
                }
                break;
            }
            case 3: {
                if (lowerCase.startsWith("aol.com.")) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Waits for the close to finish, then clears the field so the next open GET opens a new
     * connection.
     */
    private void closeHttpConnection() {
        if (this.ioSession != null) {
            this.ioSession.close().join();
            this.ioSession = null;
        }
    }
}
