package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * Stand-in for the serial port of the Java Communications API (javax.comm); see
 * CommPortIdentifier, which never hands one out here.
 */
public abstract class SerialPort
{
    public static final int DATABITS_8 = 8;
    public static final int STOPBITS_1 = 1;
    public static final int PARITY_NONE = 0;
    public static final int FLOWCONTROL_NONE = 0;

    public abstract InputStream getInputStream() throws IOException;

    public abstract OutputStream getOutputStream() throws IOException;

    public abstract void setSerialPortParams(int baud, int dataBits, int stopBits, int parity);

    public abstract void setFlowControlMode(int flowcontrol);

    public abstract void setDTR(boolean dtr);

    public abstract void setRTS(boolean rts);

    public abstract boolean isDSR();

    public abstract void close();
}
