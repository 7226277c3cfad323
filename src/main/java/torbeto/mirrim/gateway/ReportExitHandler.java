/*
 * Connection handler whose only effect is in start; initialize ignores both connections and stop
 * does nothing.
 */
package torbeto.mirrim.gateway;

import java.io.IOException;

import net.rim.application.ipproxyservice.LoadTestResults;
import net.rim.protocol.iplayer.connection.handler.ConnectionHandler;
import net.rim.protocol.iplayer.device.DeviceConnectionInterface;
import net.rim.protocol.iplayer.packet.protocolconnection.ProtocolConnection;

public class ReportExitHandler
  implements ConnectionHandler
{
  public void initialize(DeviceConnectionInterface in, ProtocolConnection out)
  {
  }

  public void start()
    throws IOException
  {
    // writes the load test report and then terminates the process
    LoadTestResults.generateReport();

    // System.exit does not return normally, so whatever called start never resumes, and the JVM
    // stops with status 0.
    System.exit(0);
  }

  public void stop() throws IOException
  {
  }
}
