package net.rim.protocol.iplayer.thread;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.Socket;

import net.rim.application.ipproxyservice.RimPublicProperties;

public class SocketLoadTester
{
	public static void main(String[] args)
	{
		byte[] buffer = new byte[1024];
		int port = RimPublicProperties.getInstance().getIntProperty("IPPP.push.listen.tcp.port", 81);

		// Opens 300 connections to the push listener's port (IPPP.push.listen.tcp.port, 81 when
		// unset) on the local host one after another. Each sends one fixed frame
		// and then closes.
		for (int i = 0; i < 300; i++)
		{
			try
			{
				Socket socket = new Socket("localhost", port);
				socket.setTcpNoDelay(true);
				OutputStream outputStream = socket.getOutputStream();
				// Buffered so the whole frame goes out with the single flush before close.
				DataOutputStream stream = new DataOutputStream(new BufferedOutputStream(outputStream));
				stream.writeByte(0);
				stream.writeUTF("2100003E");
				stream.writeUTF("");
				stream.writeByte(6);
				stream.writeByte(0x10);
				stream.writeUTF("10.10.10.10");
				stream.writeShort(10);
				stream.write(buffer);
				stream.flush();
				socket.close();
			}
			catch (Exception e)
			{
				// A failed connection is printed and the loop goes on.
				e.printStackTrace();
			}
		}
	}
}
