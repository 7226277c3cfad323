package net.rim.protocol.dftp;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.protocol.file.FileService;
import net.rim.protocol.file.FileServiceFactory;
import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.connection.handler.device.dftp.Handler;
import net.rim.protocol.iplayer.connection.handler.device.DeviceConnection;
import net.rim.shared.core.SingleObjectPolicy;

/**
 * The device's DFTP handler parses a request, dispatches it by method and answers it; file
 * requests go through the server's File service.
 */
public class DftpTest {

    /** The IP layer's settings, which the handler's flow control reads, and the File service. */
    @BeforeClass
    public static void startServices() throws Exception {
        IPLayerRegistry.setProperties(new Properties());
        Properties fileProperties = new Properties();
        fileProperties.setProperty("ACL.Mask", "0");
        IPProxyServiceApplication.getServiceBroker().publishService("File", new SingleObjectPolicy(),
                new FileServiceFactory(fileProperties));
        ((FileService) IPProxyServiceApplication.getServiceBroker().acquireService("File")).start();
    }

    private static String exchange(String request) throws IOException {
        DeviceConnection device = new DeviceConnection(request.getBytes("UTF-8"));
        Handler handler = new Handler();
        handler.accept(device, null, null);
        handler.start();
        return device.written.toString("UTF-8");
    }

    @Test
    public void unknownMethodIsNotImplemented() throws IOException {
        String answer = exchange("FOO /x DFTP/1.1\r\n\r\n");
        assertTrue(answer, answer.startsWith("DFTP/1.1 501\r\n"));
        assertTrue(answer, answer.contains("Error-details:Method not supported - FOO\r\n"));
    }

    @Test
    public void fileRequestsWithoutValidCredentialsAreUnauthorized() throws IOException {
        // The share is resolved by the File service, whose session asks for credentials.
        String answer = exchange("LIST //fileserver/share DFTP/1.1\r\nStat-filter:name,size\r\n\r\n");
        assertTrue(answer, answer.startsWith("DFTP/1.1 401\r\n"));
        assertTrue(answer, answer.contains("Error-details:Missing credentials\r\n"));
        answer = exchange("STAT //fileserver/share DFTP/1.1\r\nAuthorization:Basic bm9jb2xvbg==\r\n\r\n");
        assertTrue(answer, answer.startsWith("DFTP/1.1 401\r\n"));
        assertTrue(answer, answer.contains("Error-details:Invalid credentials\r\n"));
    }
}
