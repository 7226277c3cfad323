/*
 * Plain stand-in for a Sametime community server on this machine, for the IM gateway's Sametime
 * service. It speaks the line protocol of the toolkit stand-in (com.lotus.sametime.*): one
 * message a line, tab-separated fields (\t, \n, \\ escaped), the first naming the message. It
 * logs in the gateway as a server application and users by password, keeps each user's buddy
 * list, reports the status of watched users, resolves names, and relays instant messages,
 * places, posts, announcements, locations and file transfers between users signed in to it.
 * Messages sent to a user who is not signed in are recorded; a contact can answer through
 * deliver(), or echo every message back when echo is on. No encryption, no persistence.
 *
 * Run: java standin.sametime.CommunityServer <port> <user> <password> <contact>...
 */
package standin.sametime;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.im.ImServer;
import standin.im.Message;

public class CommunityServer extends ImServer {

    /** Reason of a logout for a wrong user name or password. */
    public static final int BAD_LOGIN = 0x80000001;

    /** The server version told at each login: major 8, minor 7500. */
    public static final int VERSION = (8 << 16) | 7500;

    /** Status type of a user who is not signed in. */
    public static final short OFFLINE = 0;

    /** Status type of an active user. */
    public static final short ACTIVE = 0x20;

    private static final class User {
        final String id;
        final String name;
        final String password;
        String[] buddyList;
        short status = OFFLINE;
        String statusText = "";
        String[] location;

        User(String id, String name, String password) {
            this.id = id;
            this.name = name;
            this.password = password;
        }
    }

    /** An instant message channel; b is null while its partner is not signed in. */
    private static final class Channel {
        final Connection a;
        final String aId;
        final Connection b;
        final String bId;

        Channel(Connection a, String aId, Connection b, String bId) {
            this.a = a;
            this.aId = aId;
            this.b = b;
            this.bId = bId;
        }
    }

    private final ServerSocket serverSocket;
    private final Map users = Collections.synchronizedMap(new LinkedHashMap()); // id -> User
    private final Map online = Collections.synchronizedMap(new HashMap()); // id -> Connection
    private final Map channels = Collections.synchronizedMap(new HashMap()); // channel id -> Channel
    private final Map places = Collections.synchronizedMap(new HashMap()); // place name -> List of Connection
    private final Map posts = Collections.synchronizedMap(new HashMap()); // post id -> Connection of its sender
    private final Map transfers = Collections.synchronizedMap(new HashMap()); // transfer id -> Connection[] {from, to}
    private volatile boolean running = true;
    private int nextChannel;

    /** Listens on the given port of this machine (0 picks a free one). */
    public CommunityServer(int port) throws IOException {
        serverSocket = new ServerSocket(port);
        Thread acceptor = new Thread("CommunityServer") {
            public void run() {
                while (running) {
                    try {
                        new Connection(serverSocket.accept()).start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Adds a user who can sign in, with a buddy list of one private group, "Friends", holding the
     * contacts; contacts not known yet are added to the directory under their id.
     */
    public void addAccount(String id, String password, String name, String[] contacts) {
        List bl = new ArrayList();
        bl.add("G");
        bl.add("private");
        bl.add("Friends");
        bl.add("Friends");
        bl.add("Friends");
        for (int i = 0; i < contacts.length; i++) {
            User contact = user(contacts[i]);
            if (contact == null) {
                contact = new User(contacts[i], contacts[i], null);
                users.put(contacts[i], contact);
            }
            bl.add("U");
            bl.add(contact.id);
            bl.add(contact.name);
            bl.add(contact.name);
            bl.add("");
        }
        User user = new User(id, name, password);
        user.buddyList = (String[]) bl.toArray(new String[0]);
        users.put(id, user);
    }

    /** Sets the status of a user, as its watchers see it. */
    public void setStatus(String id, short type, String text) {
        User user = user(id);
        synchronized (user) {
            user.status = type;
            user.statusText = text;
        }
        tellStatus(user);
    }

    /** Sends an instant message from a user to a signed-in one; false if it is not signed in. */
    public boolean deliver(String from, String to, String text) {
        Connection c = (Connection) online.get(to);
        User sender = user(from);
        if (c == null || sender == null)
            return false;
        String id;
        synchronized (this) {
            id = "server#" + (++nextChannel);
        }
        channels.put(id, new Channel(c, to, null, from));
        c.send(new String[] {"IMIN", id, sender.id, sender.name, sender.name, "1"});
        c.send(new String[] {"IMTEXT", id, text});
        return true;
    }

    public void close() throws IOException {
        running = false;
        serverSocket.close();
        Connection[] all = (Connection[]) online.values().toArray(new Connection[0]);
        for (int i = 0; i < all.length; i++)
            all[i].close();
    }

    private User user(String id) {
        return id == null ? null : (User) users.get(id);
    }

    private void tellStatus(User user) {
        String[] message;
        synchronized (user) {
            message = new String[] {"STATUS", user.id, String.valueOf(user.status), user.statusText};
        }
        Connection[] all;
        synchronized (online) {
            all = (Connection[]) new HashSet(online.values()).toArray(new Connection[0]);
        }
        for (int i = 0; i < all.length; i++) {
            if (all[i].watches(user.id))
                all[i].send(message);
        }
    }

    /** One client connection: the gateway's server application or a user. */
    private final class Connection extends Thread {
        private final Socket socket;
        private final Writer out;
        private final Set watched = Collections.synchronizedSet(new HashSet());
        private final Set locationWatched = Collections.synchronizedSet(new HashSet());
        private User me;

        Connection(Socket socket) throws IOException {
            super("CommunityConnection");
            setDaemon(true);
            this.socket = socket;
            this.out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
        }

        boolean watches(String id) {
            return watched.contains(id);
        }

        synchronized void send(String[] fields) {
            try {
                out.write(Lines.line(fields));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // closed already
            }
        }

        public void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                String line;
                while ((line = in.readLine()) != null) {
                    if (!handle(Lines.split(line)))
                        break;
                }
            } catch (IOException e) {
                // connection lost
            } finally {
                close();
                signedOff();
            }
        }

        /** Handles one message; false ends the connection. */
        private boolean handle(String[] f) {
            String kind = f[0];
            if ("APP".equals(kind)) {
                send(new String[] {"LOGGEDIN", "app:" + f[1], f[1], f[1], String.valueOf(VERSION)});
            } else if ("LOGIN".equals(kind)) {
                User user = user(f[1]);
                if (user == null || user.password == null || !user.password.equals(f[2])) {
                    send(new String[] {"LOGGEDOUT", String.valueOf(BAD_LOGIN)});
                    return false;
                }
                me = user;
                online.put(user.id, this);
                send(new String[] {"LOGGEDIN", user.id, user.name, user.name, String.valueOf(VERSION)});
                signedIn(user.id);
                synchronized (user) {
                    user.status = ACTIVE;
                }
                tellStatus(user);
            } else if ("LOGOUT".equals(kind)) {
                send(new String[] {"LOGGEDOUT", "0"});
                return false;
            } else if (me == null) {
                // the server application only logs in
            } else if ("STATUS".equals(kind)) {
                setStatus(me.id, Short.parseShort(f[1]), f[2]);
            } else if ("BLGET".equals(kind)) {
                String[] bl;
                synchronized (me) {
                    bl = me.buddyList;
                }
                String[] message = new String[bl.length + 1];
                message[0] = "BL";
                System.arraycopy(bl, 0, message, 1, bl.length);
                send(message);
            } else if ("BLSET".equals(kind)) {
                String[] bl = new String[f.length - 1];
                System.arraycopy(f, 1, bl, 0, bl.length);
                synchronized (me) {
                    me.buddyList = bl;
                }
                send(new String[] {"BLSET"});
            } else if ("WATCH".equals(kind)) {
                watched.add(f[1]);
                User user = user(f[1]);
                if (user != null) {
                    synchronized (user) {
                        send(new String[] {"STATUS", user.id, String.valueOf(user.status), user.statusText});
                    }
                }
            } else if ("UNWATCH".equals(kind)) {
                watched.remove(f[1]);
            } else if ("RESOLVE".equals(kind)) {
                resolve(f);
            } else if ("GETGROUPCONTENT".equals(kind)) {
                send(new String[] {"GROUPCONTENTFAILED", f[1], String.valueOf(BAD_LOGIN)});
            } else if (kind.startsWith("IM")) {
                instantMessage(f);
            } else if (kind.startsWith("P")) {
                placeOrPost(f);
            } else if ("ANNOUNCE".equals(kind)) {
                for (int i = 3; i < f.length; i++) {
                    Connection c = (Connection) online.get(f[i]);
                    if (c != null)
                        c.send(new String[] {"ANNOUNCEMENT", me.id, me.name, me.name, f[1], f[2]});
                }
            } else if (kind.startsWith("LOC")) {
                location(f);
            } else if ("GETUSERINFO".equals(kind)) {
                User user = user(f[1]);
                send(user == null ? new String[] {"USERINFOFAILED", f[1], String.valueOf(BAD_LOGIN)}
                    : new String[] {"USERINFO", user.id, "Name", user.name});
            } else if (kind.startsWith("FT")) {
                fileTransfer(f);
            }
            return true;
        }

        private void resolve(String[] f) {
            List found = new ArrayList();
            synchronized (users) {
                for (Iterator it = users.values().iterator(); it.hasNext();) {
                    User user = (User) it.next();
                    if (user.id.equalsIgnoreCase(f[2]) || user.name.equalsIgnoreCase(f[2])) {
                        found.add("U");
                        found.add(user.id);
                        found.add(user.name);
                        found.add(user.name);
                    }
                }
            }
            if (found.isEmpty() || !"1".equals(f[3])) {
                send(new String[] {"RESOLVEFAILED", f[1], String.valueOf(BAD_LOGIN)});
                return;
            }
            found.add(0, f[1]);
            found.add(0, "RESOLVED");
            send((String[]) found.toArray(new String[0]));
        }

        private void instantMessage(String[] f) {
            String kind = f[0];
            if ("IMOPEN".equals(kind)) {
                User partner = user(f[2]);
                if (partner == null) {
                    send(new String[] {"IMFAILED", f[1], String.valueOf(BAD_LOGIN)});
                    return;
                }
                Connection other = (Connection) online.get(partner.id);
                channels.put(f[1], new Channel(this, me.id, other, partner.id));
                if (other != null)
                    other.send(new String[] {"IMIN", f[1], me.id, me.name, me.name, f[3]});
                send(new String[] {"IMOPENED", f[1]});
                return;
            }
            Channel ch = (Channel) channels.get(f[1]);
            if (ch == null)
                return;
            Connection other = ch.a == this ? ch.b : ch.a;
            String otherId = ch.a == this ? ch.bId : ch.aId;
            if ("IMCLOSE".equals(kind)) {
                channels.remove(f[1]);
                if (other != null)
                    other.send(new String[] {"IMCLOSED", f[1]});
            } else if (other != null) {
                other.send(f);
            } else if ("IMTEXT".equals(kind)) {
                received(new Message(me.id, otherId, f[2]));
                if (echo) // answered in the same channel
                    send(new String[] {"IMTEXT", f[1], f[2]});
            }
        }

        private void placeOrPost(String[] f) {
            String kind = f[0];
            if ("PENTER".equals(kind)) {
                List members;
                synchronized (places) {
                    members = (List) places.get(f[1]);
                    if (members == null && "1".equals(f[3])) {
                        send(new String[] {"PENTERFAILED", f[1], String.valueOf(BAD_LOGIN)});
                        return;
                    }
                    if (members == null) {
                        members = new ArrayList();
                        places.put(f[1], members);
                    }
                }
                List answer = new ArrayList();
                answer.add("PENTERED");
                answer.add(f[1]);
                answer.add("community");
                Connection[] others;
                synchronized (members) {
                    others = (Connection[]) members.toArray(new Connection[0]);
                    members.add(this);
                }
                for (int i = 0; i < others.length; i++) {
                    answer.add(others[i].me.id);
                    answer.add(others[i].me.name);
                    answer.add(others[i].me.name);
                    others[i].send(new String[] {"PUSERIN", f[1], me.id, me.name, me.name});
                }
                send((String[]) answer.toArray(new String[0]));
            } else if ("PLEAVE".equals(kind)) {
                leave(f[1]);
                send(new String[] {"PLEFT", f[1]});
            } else if ("PTEXT".equals(kind) || "PDATA".equals(kind)) {
                List members = (List) places.get(f[1]);
                if (members == null)
                    return;
                Connection[] all;
                synchronized (members) {
                    all = (Connection[]) members.toArray(new Connection[0]);
                }
                for (int i = 0; i < all.length; i++) {
                    if (all[i] != this)
                        all[i].send(new String[] {kind, f[1], me.id, f[2]});
                }
            } else if ("POST".equals(kind)) {
                posts.put(f[1], this);
                for (int i = 6; i < f.length; i++) {
                    Connection c = (Connection) online.get(f[i]);
                    if (c == null)
                        send(new String[] {"POSTFAILED", f[1], f[i], String.valueOf(BAD_LOGIN)});
                    else
                        c.send(new String[] {"POSTED", f[1], f[2], me.id, me.name, me.name, f[3], f[4], f[5]});
                }
            } else if ("POSTRESPOND".equals(kind)) {
                Connection sender = (Connection) posts.get(f[1]);
                if (sender != null)
                    sender.send(new String[] {"POSTRESPONSE", f[1], me.id, me.name, me.name, f[2], f[3]});
            }
        }

        private void leave(String place) {
            List members = (List) places.get(place);
            if (members == null)
                return;
            Connection[] others;
            synchronized (members) {
                members.remove(this);
                others = (Connection[]) members.toArray(new Connection[0]);
            }
            for (int i = 0; i < others.length; i++)
                others[i].send(new String[] {"PUSEROUT", place, me.id});
        }

        private void location(String[] f) {
            if ("LOCSET".equals(f[0])) {
                String[] location = new String[f.length - 1];
                System.arraycopy(f, 1, location, 0, location.length);
                synchronized (me) {
                    me.location = location;
                }
                send(new String[] {"LOCSET"});
                Connection[] all = (Connection[]) new HashSet(online.values()).toArray(new Connection[0]);
                for (int i = 0; i < all.length; i++) {
                    if (all[i].locationWatched.contains(me.id))
                        all[i].send(locationOf(me));
                }
            } else if ("LOCWATCH".equals(f[0])) {
                locationWatched.add(f[1]);
                User user = user(f[1]);
                if (user != null && user.location != null)
                    send(locationOf(user));
            } else {
                locationWatched.remove(f[1]);
            }
        }

        private String[] locationOf(User user) {
            synchronized (user) {
                String[] message = new String[user.location.length + 2];
                message[0] = "LOCATION";
                message[1] = user.id;
                System.arraycopy(user.location, 0, message, 2, user.location.length);
                return message;
            }
        }

        private void fileTransfer(String[] f) {
            String kind = f[0];
            if ("FTOFFER".equals(kind)) {
                Connection to = (Connection) online.get(f[2]);
                if (to == null) {
                    send(new String[] {"FTDECLINED", f[1]});
                    return;
                }
                transfers.put(f[1], new Connection[] {this, to});
                to.send(new String[] {"FTOFFER", f[1], me.id, me.name, me.name, f[3], f[4]});
                return;
            }
            Connection[] ends = (Connection[]) transfers.get(f[1]);
            if (ends == null)
                return;
            Connection other = ends[0] == this ? ends[1] : ends[0];
            if ("FTDATA".equals(kind) || "FTEND".equals(kind))
                other.send(f);
            else
                other.send(new String[] {"FTACCEPT".equals(kind) ? "FTACCEPTED" : "FTDECLINE".equals(kind) ? "FTDECLINED" : "FTSTOPPED", f[1]});
            if (!"FTDATA".equals(kind) && !"FTACCEPT".equals(kind))
                transfers.remove(f[1]);
        }

        /** The user of this connection is gone: its watchers, places and channels are told. */
        private void signedOff() {
            if (me == null || online.get(me.id) != this)
                return;
            online.remove(me.id);
            synchronized (me) {
                me.status = OFFLINE;
                me.statusText = "";
            }
            tellStatus(me);
            String[] names;
            synchronized (places) {
                names = (String[]) places.keySet().toArray(new String[0]);
            }
            for (int i = 0; i < names.length; i++)
                leave(names[i]);
            Channel[] all;
            synchronized (channels) {
                all = (Channel[]) channels.values().toArray(new Channel[0]);
            }
            for (int i = 0; i < all.length; i++) {
                Connection other = all[i].a == this ? all[i].b : all[i].b == this ? all[i].a : null;
                if (other != null)
                    other.send(new String[] {"IMCLOSED", findChannel(all[i])});
            }
        }

        private String findChannel(Channel ch) {
            synchronized (channels) {
                for (Iterator it = channels.entrySet().iterator(); it.hasNext();) {
                    Map.Entry e = (Map.Entry) it.next();
                    if (e.getValue() == ch) {
                        it.remove();
                        return (String) e.getKey();
                    }
                }
            }
            return "";
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: CommunityServer <port> <user> <password> <contact>...");
            System.exit(1);
        }
        CommunityServer server = new CommunityServer(Integer.parseInt(args[0]));
        server.addAccount(args[1], args[2], args[1], Arrays.copyOfRange(args, 3, args.length));
        server.setEcho(true);
        System.out.println("Sametime community stand-in on port " + server.getPort());
        server.printMessages();
    }
}
