/*
 * Runs as a standalone main that drives the push listener with sequential short-lived TCP
 * connections, each opened, written, flushed and closed before the next begins.
 */
package net.rim.protocol.iplayer.thread;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.Socket;

import net.rim.application.ipproxyservice.RimPublicProperties;

/**
 * Opens 300 separate connections to the push listener's port (IPPP.push.listen.tcp.port of
 * config/rimpublic.property, 81 when unset) on the local host. Each connection writes one fixed
 * request followed by a 1024-byte payload of zeros.
 */
public class PushLoadTest {

    public static void main(String[] args) {

       
        byte[] data = new byte[1024];
        
        int sumPackets = 300;
        int port = RimPublicProperties.getInstance().getIntProperty("IPPP.push.listen.tcp.port", 81);
        
        for(int i=0; i<sumPackets; i++){
        
           try {
               
                // Each iteration opens its own connection and closes it before the next, so at
                // most one is open at a time.
                Socket lSocket = new Socket("localhost", port);
                lSocket.setTcpNoDelay(true);

                OutputStream lOutputStream =lSocket.getOutputStream();
                // Buffering holds every field until the flush, so the whole request goes out
                // together.
                DataOutputStream lDataOutputStream = new DataOutputStream(new BufferedOutputStream(lOutputStream));
                
                lDataOutputStream.writeByte(0);
                // writeUTF writes a two-byte length before the string's bytes.
                lDataOutputStream.writeUTF("2100003E");
                lDataOutputStream.writeUTF("");
                
                lDataOutputStream.writeByte(6);
                lDataOutputStream.writeByte(16);
                
                lDataOutputStream.writeUTF("10.10.10.10");
                lDataOutputStream.writeShort(10);
                
                lDataOutputStream.write(data);
                lDataOutputStream.flush();
                
                lSocket.close();
           } catch (Exception e) {
              // The failure is printed and the loop moves on, so one refused connection does not
              // end the run.
              e.printStackTrace();
           }
        }
    }
}
