/*
 * Plain stand-in for the attachment (document conversion) server that the UCS transcoder talks to
 * over its ASP and RQP ports. It speaks the packet framing of the project's ASPcommandPacket:
 * it takes the process key on RQP and the conversion command on ASP, asks for the file, and
 * returns the file content unchanged as the conversion result (it converts nothing).
 */
package standin.ucs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import net.rim.protocol.file.content.transcoder.ucs.command.ASPcommandPacket;

public class AttachmentServer {

    private final ServerSocket aspSocket;
    private final ServerSocket rqpSocket;

    /**
     * Listens on the given ASP and RQP ports of this machine (0 picks free ports).
     */
    public AttachmentServer(int aspPort, int rqpPort) throws IOException {
        aspSocket = new ServerSocket(aspPort);
        rqpSocket = new ServerSocket(rqpPort);
    }

    public int getAspPort() {
        return aspSocket.getLocalPort();
    }

    public int getRqpPort() {
        return rqpSocket.getLocalPort();
    }

    /**
     * Serves conversions on background threads until close is called.
     */
    public void start() {
        Thread rqp = new Thread(new Runnable() {
            public void run() {
                while (!rqpSocket.isClosed()) {
                    try {
                        Socket socket = rqpSocket.accept();
                        // The process key (code 13) is read and the connection kept open
                        new ASPcommandPacket().readFromStream(new DataInputStream(socket.getInputStream()));
                    } catch (IOException e) {
                        // closed or a broken client
                    }
                }
            }
        }, "attachment-server-rqp");
        Thread asp = new Thread(new Runnable() {
            public void run() {
                while (!aspSocket.isClosed()) {
                    try {
                        Socket socket = aspSocket.accept();
                        try {
                            serve(new DataInputStream(socket.getInputStream()), new DataOutputStream(socket.getOutputStream()));
                        } finally {
                            socket.close();
                        }
                    } catch (IOException e) {
                        // closed or a broken client
                    }
                }
            }
        }, "attachment-server-asp");
        rqp.setDaemon(true);
        asp.setDaemon(true);
        rqp.start();
        asp.start();
    }

    private static void serve(DataInputStream in, DataOutputStream out) throws IOException {
        ASPcommandPacket command = new ASPcommandPacket();
        command.readFromStream(in);
        if (command.getCode() != ASPcommandPacket.SERVER_CMD_CONVERSION_XML_DATA) {
            return;
        }
        // Ask for the file content
        send(out, ASPcommandPacket.SERVER_CMD_CONVERSION_FILE_INDICATOR, new byte[] { 0 });
        ASPcommandPacket file = new ASPcommandPacket();
        file.readFromStream(in);
        if (file.getCode() != ASPcommandPacket.SERVER_CMD_CONVERSION_FILE_CONTENTS) {
            return;
        }
        byte[] content = file.getContent();
        byte[] result = new byte[content.length + 1];
        System.arraycopy(content, 0, result, 1, content.length);
        send(out, ASPcommandPacket.SERVER_CONVERSION_RESULT, result);
        // The client reads on only while the connection is open, so it is the one to close it
        while (in.read() != -1) {
        }
    }

    private static void send(DataOutputStream out, int code, byte[] content) throws IOException {
        ASPcommandPacket packet = new ASPcommandPacket();
        packet.setCode(code);
        packet.setContent(content);
        packet.writeToStream(out);
        out.flush();
    }

    public void close() throws IOException {
        aspSocket.close();
        rqpSocket.close();
    }

    /**
     * Arguments: [aspPort [rqpPort]], by default 1900 and 2000.
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        int asp = args.length > 0 ? Integer.parseInt(args[0]) : 1900;
        int rqp = args.length > 1 ? Integer.parseInt(args[1]) : 2000;
        AttachmentServer server = new AttachmentServer(asp, rqp);
        server.start();
        System.out.println("Attachment server stand-in on ports " + server.getAspPort() + " (ASP) and " + server.getRqpPort() + " (RQP)");
        Thread.currentThread().join();
    }
}
