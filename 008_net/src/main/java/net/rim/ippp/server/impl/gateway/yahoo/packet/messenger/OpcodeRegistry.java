package net.rim.ippp.server.impl.gateway.yahoo.packet.messenger;

import net.rim.ippp.packet.AbstractPacketParser;
import net.rim.ippp.packet.DevicePacket;
import net.rim.ippp.packet.MdsHttpPacket;
import net.rim.ippp.util.IntObjectMap;

/**
 * Registry for mapping opcodes to packet types. Used by factory.
 * 
 */
public class OpcodeRegistry extends AbstractPacketParser
{
    /**
     * Static and shared by every registry; each constructor rebuilds it from scratch.
     */
    public static IntObjectMap opcodeMap;

    /**
     * Registers the opcodes on creation.
     */
    public OpcodeRegistry()
    {
        registerOpcodes();
    }

    /**
     * Register all of the opcodes for the Yahoo gateway.
     */
    private synchronized static void registerOpcodes()
    {
        // ***
        // *** This is where we list the opcode parsers ***
        // ***
        opcodeMap = new IntObjectMap();
        // Keys come from each class's getType() as set in its no-arg constructor. Two classes with
        // the same type would leave only the later one mapped.
        DevicePacket p = new HeloPacket(); 
        opcodeMap.put(p.getType(), p.getClass());
        p = new UserLoginPacket(); 
        opcodeMap.put(p.getType(), p.getClass());
        p = new UserLogoffPacket(); 
        opcodeMap.put(p.getType(), p.getClass());
        p = new LoadTestPacket(); 
        opcodeMap.put(p.getType(), p.getClass());
        p = new MdsHttpPacket();
        opcodeMap.put(p.getType(), p.getClass());
        p = new PingPacket(); 
        opcodeMap.put(p.getType(), p.getClass());
        p = new PreloginDataPacket();
        opcodeMap.put(p.getType(), p.getClass());
    }

    /**
     * @see net.rim.ippp.packet.AbstractPacketParser#packetClassFor(int)
     */
    @Override
    public Class packetClassFor(int opcode)
    {
        // Built lazily when no registry has been constructed yet.
        if (opcodeMap == null)
            registerOpcodes();
        return (Class) opcodeMap.get(opcode);
    }

    /**
     * @see net.rim.ippp.packet.AbstractPacketParser#defaultPacketClass()
     */
    @Override
    public Class defaultPacketClass()
    {
        // Used for every opcode missing from opcodeMap, such as data packets.
        DevicePacket p = new DataPacket();
        return p.getClass();
    }
}
