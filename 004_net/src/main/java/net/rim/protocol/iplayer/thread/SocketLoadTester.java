/*
 * Opens 300 TCP connections to localhost port 81, one after another, and writes one fixed frame on
 * each before closing it.
 */
package net.rim.protocol.iplayer.thread;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketLoadTester {
       public static void main(String[] args) {
	    	  // This array is never filled, so every frame ends with 1024 zero bytes.
	    	  byte[] data = new byte[1024];
	    	  for (int i = 0; i < 300; i++) {
		    	  // A failure on one connection is printed, and the loop moves on to the next.
		    	  try {
		    		  Socket nSocket = new Socket("localhost",81);	
		    		  nSocket.setTcpNoDelay(true);
		    		  OutputStream os = nSocket.getOutputStream();
		    		  DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(os));
				   		   
				   	  dos.writeByte(0);
					  dos.writeUTF("2100003E");
					  dos.writeUTF("");
					  dos.writeByte(6);				  
					  dos.writeByte(16);			  			  			  
					  dos.writeUTF("10.10.10.10");			  
					  dos.writeShort(10);
					  dos.write(data);			  			  
					  // The BufferedOutputStream holds the frame until it is flushed. Closing the
					  // socket alone would not push the buffered bytes out.
					  dos.flush();
			
					  
		    		  nSocket.close();
		    	  } catch(Exception e) {e.printStackTrace();}
	    	  }
    }
}
