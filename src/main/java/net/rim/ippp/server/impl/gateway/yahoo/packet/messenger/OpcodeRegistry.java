package net.rim.ippp.server.impl.gateway.yahoo.packet.messenger;

import net.rim.protocol.yahoo.packet.YahooHttp;
import net.rim.protocol.yahoo.packet.YahooPacket;
import net.rim.protocol.yahoo.packet.YahooPacketFactoryBase;
import net.rim.utility.IntHashtable;

/**
 * Registry for mapping opcodes to packet types. Used by factory.
 * 
 */
public class OpcodeRegistry extends YahooPacketFactoryBase
{
    /**
     * Static and shared by every registry; each constructor rebuilds it from scratch.
     */
    public static IntHashtable opcodeMap;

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
        opcodeMap = new IntHashtable();
        // Keys come from each class's getOpcode() as set in its no-arg constructor. Two classes with
        // the same type would leave only the later one mapped.
        YahooPacket p = new HeloPacket(); 
        opcodeMap.put(p.getOpcode(), p.getClass());
        p = new UserLoginPacket(); 
        opcodeMap.put(p.getOpcode(), p.getClass());
        p = new UserLogoffPacket(); 
        opcodeMap.put(p.getOpcode(), p.getClass());
        p = new LoadTestPacket(); 
        opcodeMap.put(p.getOpcode(), p.getClass());
        p = new YahooHttp();
        opcodeMap.put(p.getOpcode(), p.getClass());
        p = new PingPacket(); 
        opcodeMap.put(p.getOpcode(), p.getClass());
        p = new PreloginDataPacket();
        opcodeMap.put(p.getOpcode(), p.getClass());
    }

    /**
     * @see net.rim.protocol.yahoo.packet.YahooPacketFactoryBase#getPacketClass(int)
     */
    @Override
    public Class getPacketClass(int opcode)
    {
        // Built lazily when no registry has been constructed yet.
        if (opcodeMap == null)
            registerOpcodes();
        return (Class) opcodeMap.get(opcode);
    }

    /**
     * @see net.rim.protocol.yahoo.packet.YahooPacketFactoryBase#createDefaultPacketClass()
     */
    @Override
    public Class createDefaultPacketClass()
    {
        // Used for every opcode missing from opcodeMap, such as data packets.
        YahooPacket p = new DataPacket();
        return p.getClass();
    }
}
