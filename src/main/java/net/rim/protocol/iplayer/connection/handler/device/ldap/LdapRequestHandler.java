/*
 * Serves one LDAP query from a device stream connection. accept must run first, because it stores
 * the stream connection that start reads from and sets its timeout. start reads a URI string, then
 * tagged records until a read fails, keeping the last value of each text tag and every list entry.
 * It hands these with the output stream to LdapQueryHandler.runQuery and then closes the input
 * stream.
 */
package net.rim.protocol.iplayer.connection.handler.device.ldap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection.handler.AbstractConnectionHandler;
import net.rim.protocol.iplayer.connection2.Connection2;
import net.rim.protocol.iplayer.connection2.StreamConnection;
import net.rim.protocol.iplayer.packet.tcp.PacketProtocol;
import net.rim.shared.service.log.LogService;

public class LdapRequestHandler extends AbstractConnectionHandler {
  /**
   * Timeout passed to setTimeOut on each accepted connection.
   */
  private static long timeoutMillis = 50l;

  private static final byte TAG_TEXT_ONE = 1;
  private static final byte TAG_TEXT_TWO = 2;
  private static final byte TAG_LIST = 3;

  private StreamConnection connection;
  private Thread thread;

  public LdapRequestHandler() {
    super();
  }

  @Override
  public void accept( Connection2 conn, PacketProtocol protocol, AbstractConnection connInfo ) {
    connection = (StreamConnection) conn;
    connection.setTimeOut( timeoutMillis );
  }

  @Override
  public void start() {
    thread = Thread.currentThread();
    DataInputStream in = connection.getDataInput();
    DataOutputStream out = connection.getDataOutput();
    String uri;
    try {
      uri = in.readUTF();
    } catch( IOException e ) {
      System.out.println( "problems reading URI" );
      return;
    }
    String textOne = "";
    String textTwo = "";
    Vector names = new Vector();
    try {
      // Each known tag is followed by a readUTF string; any other tag is followed by an unsigned
      // two-byte length, and that many bytes are skipped. A repeated text tag overwrites the
      // earlier value.
      while( true ) {
        byte tag = in.readByte();
        switch( tag ) {
          case TAG_LIST: {
            // List entries are lowercased, so a record tagged 3 holding CN adds cn.
            String next = in.readUTF().toLowerCase();
            names.addElement( next );
            break;
          }
          case TAG_TEXT_ONE: {
            textOne = in.readUTF();
            break;
          }
          case TAG_TEXT_TWO: {
            textTwo = in.readUTF();
            break;
          }
          default: {
            int len = in.readUnsignedShort();
            in.skip( len );
            break;
          }
        }
      }
    } catch( IOException e ) {
      // when we throw an IO exception, we have reached the end of the request
    }
    // Reached once a record read fails, such as at end of stream; both texts default to the empty
    // string.
    LdapQueryHandler.runQuery( uri, textOne, textTwo, names, out );
    try {
      in.close();
    } catch( Throwable t ) {
      LogHelper.logStackTraceOfThrowable( LogService.LEVEL_DEBUG, t );
    }
  }

  @Override
  public synchronized void stop() {
  }
}
