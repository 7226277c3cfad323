/*
 * Reads one request from a connection and passes it to LdapQueryRunner. run first reads a UTF URI,
 * then reads tagged fields for user, password and attribute names until reading fails. Only then
 * does it run the query, which writes to the connection's output stream.
 */
package net.rim.ippp.ldap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.transport2.ProtocolElement;
import net.rim.ippp.push.protocol.ProtocolHandler;
import net.rim.ippp.connection.Connection2;

public class LdapRequestHandler implements ProtocolHandler
{
    private static long timeoutMillis = 50L;
    private Connection2 connection;
    private Thread worker;
    private static final byte TAG_USER = 1;
    private static final byte TAG_PASSWORD = 2;
    private static final byte TAG_ATTRIBUTE = 3;

    public void attach(Connection2 connection, ProtocolElement element) {
        this.connection = connection;
        this.connection.setTimeOut2(timeoutMillis);
    }

    public synchronized void stop() throws IOException {
    }

    public void run() throws IOException {
        this.worker = Thread.currentThread();
        DataInputStream input = this.connection.getInputStream();
        DataOutputStream output = this.connection.getOutputStream();
        String uri;
        try {
            // If the URI cannot be read, run returns without running any query.
            uri = input.readUTF();
        } catch (IOException ex) {
            System.out.println("problems reading URI");
            return;
        }

        String user = "";
        String password = "";
        Vector attributes = new Vector();

        // read tagged fields until the end of the input, then run the query
        try {
            while (true) {
                // The tag is read as a signed byte. Any tag other than 1, 2 or 3 is taken as a
                // field with a two-byte unsigned length and skipped. For example, tag 9 followed
                // by 0x0005 skips five bytes.
                int tag = input.readByte();

                switch(tag) {
                    case TAG_USER:
                        user = input.readUTF();
                        break;
                    case TAG_PASSWORD:
                        password = input.readUTF();
                        break;
                    case TAG_ATTRIBUTE:
                        // Attribute names are lowercased, so "CN" and "cn" both become "cn".
                        // Duplicates are kept.
                        attributes.addElement(input.readUTF().toLowerCase());
                        break;
                    default:
                        int length = input.readUnsignedShort();
                        input.skip((long)length);
                }
            }
        } catch (IOException ex) {
            // Any IOException, including end of stream, ends the loop, so the query runs with
            // whatever fields arrived. The user and password default to empty, and a repeated tag
            // replaces the earlier value.
            LdapQueryRunner.runQuery(uri, user, password, attributes, output);

            try {
                // A failure to close is logged at level 4, not thrown.
                input.close();
            } catch (Throwable ex1) {
                LogHelper.logStackTraceOfThrowable(4, ex1);
            }

        }
    }
}
