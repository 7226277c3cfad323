/*
 * Service-to-service input stream whose readPacket reads nothing and returns null on every call.
 */
package torbeto.mirrim.database;

import java.io.IOException;

import net.rim.service.ServiceToServiceFilterInputStream;

public class PacketInputStream2 extends ServiceToServiceFilterInputStream
{
    public PacketInputStream2() throws Throwable {
    }
    
    public Object readPacket() throws IOException {
        return null;
    }
}
