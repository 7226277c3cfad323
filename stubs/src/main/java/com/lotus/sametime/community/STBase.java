package com.lotus.sametime.community;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUserInstance;
import com.lotus.sametime.core.util.connection.Connection;

import standin.sametime.Lines;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the community component of a
 * session. It holds the session's connection to the community (standin.sametime.CommunityServer)
 * and logs in either a server application or, through one, a user. The wire is one line a
 * message, fields split by tabs (escaped as \t, \n, \\); the first field names the message.
 * The other components send through it and register for the messages they handle.
 */
public class STBase implements ServerAppService, LightLoginService, STSession.Stoppable {

    /** Reason of a logout when the community cannot be reached. */
    public static final int ST_CONNECT_CANNOT_CONNECT = 0x8000020D;

    /** Handles a message of the community. */
    public interface Handler {
        void handle(String[] fields);
    }

    private final STSession session;

    private final List loginListeners = new ArrayList();

    private final Map handlers = new HashMap();

    private Connection[] connectivity;

    private String host;

    private Socket socket;

    private Writer out;

    private Login login;

    private boolean logoutAsked;

    public STBase(STSession session) {
        this.session = session;
        session.registerComp("com.lotus.sametime.community.STBase", this);
    }

    public STSession getSession() {
        return session;
    }

    public synchronized void addLoginListener(LoginListener listener) {
        loginListeners.add(listener);
    }

    public synchronized void removeLoginListener(LoginListener listener) {
        loginListeners.remove(listener);
    }

    public void setConnectivity(Connection[] connections) {
        connectivity = connections;
    }

    public void setLoginType(short loginType) {
        // every login of this stand-in is of the same kind
    }

    public void loginAsServerApp(String host, short loginType, String appName, int[] services) {
        this.host = host;
        open(connectivity, host, new String[] {"APP", appName, String.valueOf(loginType)});
    }

    public void loginByPassword(String userName, String password, ServerAppService serverApp, String[] attributes) {
        STBase app = (STBase) serverApp;
        open(app.connectivity, app.host, new String[] {"LOGIN", userName, password});
    }

    public synchronized boolean isLoggedIn() {
        return login != null;
    }

    public synchronized Login getLogin() {
        return login;
    }

    public void logout() {
        synchronized (this) {
            logoutAsked = true;
        }
        if (!send(new String[] {"LOGOUT"}))
            closed(0);
    }

    public void sessionStopped() {
        Socket s;
        synchronized (this) {
            logoutAsked = true;
            s = socket;
        }
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    /** Registers the handler of one kind of message. */
    public synchronized void addHandler(String kind, Handler handler) {
        handlers.put(kind, handler);
    }

    /** Sends one message; false when there is no connection. */
    public boolean send(String[] fields) {
        String line = Lines.line(fields);
        synchronized (this) {
            if (out == null)
                return false;
            try {
                out.write(line);
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    /** Connects in the background, sends the login and reads the answers. */
    private void open(final Connection[] connections, final String toHost, final String[] loginMessage) {
        Thread reader = new Thread("SametimeConnection " + session.getName()) {
            public void run() {
                Socket s = null;
                for (int i = 0; s == null && connections != null && i < connections.length; i++) {
                    try {
                        s = connections[i].connect(toHost);
                    } catch (IOException e) {
                        // try the next kind of connection
                    }
                }
                if (s == null) {
                    fire(false, ST_CONNECT_CANNOT_CONNECT);
                    return;
                }
                try {
                    synchronized (STBase.this) {
                        socket = s;
                        out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
                    }
                    send(loginMessage);
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = in.readLine()) != null) {
                        String[] fields = Lines.split(line);
                        if ("LOGGEDOUT".equals(fields[0])) {
                            closed(Integer.parseInt(fields[1]));
                            return;
                        }
                        receive(fields);
                    }
                } catch (IOException e) {
                    // connection lost
                }
                closed(ST_CONNECT_CANNOT_CONNECT);
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    private void receive(String[] fields) {
        if ("LOGGEDIN".equals(fields[0])) {
            synchronized (this) {
                login = new Login(this, new STUserInstance(new STId(fields[1]), fields[2], fields[3]),
                                  Integer.parseInt(fields[4]));
            }
            fire(true, 0);
            return;
        }
        Handler handler;
        synchronized (this) {
            handler = (Handler) handlers.get(fields[0]);
        }
        if (handler != null)
            handler.handle(fields);
    }

    /** The connection ended; a logout asked for is reported with reason 0. */
    private void closed(int reason) {
        Socket s;
        synchronized (this) {
            if (logoutAsked)
                reason = 0;
            s = socket;
            socket = null;
            out = null;
            login = null;
        }
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // closed already
            }
        }
        fire(false, reason);
    }

    private void fire(final boolean in, final int reason) {
        final LoginListener[] listeners;
        final LoginEvent event;
        synchronized (this) {
            listeners = (LoginListener[]) loginListeners.toArray(new LoginListener[0]);
            event = new LoginEvent(login, reason);
        }
        session.dispatch(() -> {
            for (int i = 0; i < listeners.length; i++) {
                if (in)
                    listeners[i].loggedIn(event);
                else
                    listeners[i].loggedOut(event);
            }
        });
    }
}
