/*
 * perform takes no parameters, so anything it needs from the body must be kept by onBody first;
 * perform may fail with I/O, key-management, algorithm or transport exceptions.
 */
package net.rim.http;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import net.rim.transport2.TransportException;

/**
 * Work done once the body of a message has been read: it is given the body, then performed.
 */
public interface Task
{
   public void onBody(byte[] body);

   public void perform()
      throws IOException, KeyManagementException, NoSuchAlgorithmException, TransportException;
}
