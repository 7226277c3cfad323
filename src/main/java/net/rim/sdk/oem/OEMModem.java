package net.rim.sdk.oem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

/* This helper class encapsulates the serial port of a modem */
public class OEMModem {
  private String _serialPortName;
  private SerialPort _serialPort;
  
  /** Constructor */
  public OEMModem(String serialPortName) {
    _serialPortName = serialPortName;
  }

  /** Returns the CommPortIdentifier specified by the portName parameter */
  private CommPortIdentifier getPortId(String portName) {
    Enumeration portList = CommPortIdentifier.getPortIdentifiers();
    CommPortIdentifier portId = null;
    
    while (portList.hasMoreElements()) {
      CommPortIdentifier nextPortId = (CommPortIdentifier)portList.nextElement();
      if (nextPortId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
        if (nextPortId.getName().equalsIgnoreCase(portName)) return nextPortId;
      }
    }
    
    return null;
  }

  /** Connects to the serial port */
  public void connect() throws IOException {
    try {
      // create and open the port
      CommPortIdentifier portId = getPortId(_serialPortName);
      if (portId == null) throw new IOException(_serialPortName + " is not available");
      _serialPort = portId.open("OEMModem", 2000);
      
      // set serial port parameters
      _serialPort.setDTR(true);
      _serialPort.setSerialPortParams(115200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE); 
      _serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
      
      // send the initial AT commands
      OutputStream out = getOutputStream();
      out.write(new String("AT+CREG=1\r\n").getBytes());
      waitForResponse();
      // Each command waits for its reply before the next is sent. The result is ignored, so an
      // ERROR reply does not stop connect.
      out.write(new String("ATI\r\n").getBytes());
      waitForResponse();
      out.write(new String("AT+RCIQ?\r\n").getBytes());
      waitForResponse();
    } catch(Exception ex) {   
      throw new IOException(ex.getMessage());
    }
  }

  /** Returns an input stream for the serial port */
  public InputStream getInputStream() throws IOException
  { return _serialPort.getInputStream();
  }
  
  /** Returns an output stream for the serial port */
  public OutputStream getOutputStream() throws IOException
  { return _serialPort.getOutputStream();
  }
  
  /** Disconnects from the serial port */
  public void disconnect() throws IOException {
    _serialPort.setDTR(false);
    _serialPort.close();
  }
  
  /** Waits for response string 'OK' from the modem 
  * Returns true if a response of "OK" was received.
  */
  public boolean waitForResponse() throws IOException {
    StringBuffer sb = new StringBuffer();
    InputStream in = _serialPort.getInputStream();
    // Echoes every byte to stdout. Returns true once "OK\r\n" appears anywhere in the reply and
    // false once "ERROR" appears. There is no timeout, so it blocks until one of them arrives.
    do {
      char c = (char)in.read();
      System.out.print(c);
      sb.append(c);
      if (sb.lastIndexOf("OK\r\n") != -1) return true;
    } while (sb.lastIndexOf("ERROR") == -1);
    return false;
  }

  /** Waits for response string '> ' from the modem 
  * Returns true if a response of "> " was received.
  */
  public boolean waitForInputPrompt() throws IOException {
    StringBuffer sb = new StringBuffer();
    InputStream in = _serialPort.getInputStream();
    // Same as waitForResponse, but the success marker is the "> " prompt.
    do {
      char c = (char)in.read();
      System.out.print(c);
      sb.append(c);
      if (sb.lastIndexOf("> ") != -1) return true;
    } while (sb.lastIndexOf("ERROR") == -1);
    return false;
  }

  /** Entry point for stand-alone testing of OEMModem */
  public static void main(String[] args) {
    OEMModem modem = new OEMModem(args[0]);
    try {
      // A missing port-name argument throws ArrayIndexOutOfBoundsException, which is not caught
      // here. The keyboard loop below ends only through an IOException.
      modem.connect();
      
      // pass all characters typed at the keyboard to the modem
      OutputStream out = modem.getOutputStream();
      while(true) out.write(System.in.read());
    } catch(IOException ex) {
      ex.printStackTrace();
    }
  }
}
