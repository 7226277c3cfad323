/*
 * Maps one-byte packet tags to IPLayerPacket classes and builds packets from them. A static
 * initializer creates a sample of each listed class and stores its tag in tagList at the index
 * equal to the tag. classByTag and tagNames are keyed by that same Integer. readPacket reads a
 * fixed header, looks up the class for the tag, creates an instance, sets the header fields and
 * lets the packet read its own body. copyPacket does the same lookup from an existing packet's tag
 * and copies that packet into a fresh instance.
 */
package net.rim.ippp.protocol.packets;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.ippp.protocol2.PacketFactory;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.v10.IPLayerData;
import net.rim.protocol.iplayer.packet.v10.IPLayerError;

/**
 * Packet factory that binds the tags and tag names of the IPPP packets<br>
 * to their packet classes.
 */
public class DefaultPacketFactory implements PacketFactory {

	// ///////////////////////////////////////////////////////////////////
	// // STATICS
	
	/** table that associates packet tags with packet classes */
    private static HashMap classByTag;
    /**
     * Tag name for each tag, taken from the sample instance at registration.
     */
    private static HashMap tagNames;
    /**
     * Index i holds Integer i for a registered tag and null for a gap; those Integers are the keys
     * of both maps.
     */
    private static ArrayList tagList;
    
	// ///////////////////////////////////////////////////////////////////
	// // STATIC INTIALIZERS
    static { registerAllPacketClasses();}
	// ///////////////////////////////////////////////////////////////////
	// // FIELDS
	
    public static short defaultFlowTimeout = (short)600;
    
    public IPLayerPacket copyPacket(IPLayerPacket pktsource) throws IOException {
		
    	try { 
	    	// get class for this tag.
	        Class packetClass = (Class) classByTag.get( tagList.get(pktsource.getTag()));
	        // A tag at or beyond tagList's size makes get throw before this check. The catch below
	        // turns that, and this missing-class case, into an IOException.
	        if (packetClass == null) {
	        	throw new IOException (ProxyLogger.getResource("NO_PACKET_DEFINED") + " <" + pktsource.getTag() + ">  ");
			}
	        // newInstance needs a public no-argument constructor on every registered class.
	        IPLayerPacket newPacket = (IPLayerPacket) packetClass.newInstance();
	        newPacket.copy(pktsource);
	        return newPacket;
    	} catch (Throwable t) {
    		// Every failure, the IOException above included, is rewrapped with its toString as the
    		// message.
    		throw new IOException(t.toString());
    	} 
    }
    
    public IPLayerPacket readPacket(DataInputStream in) 
        throws IOException {
            
        // read f1  (header 1)
		try {
			// The fixed 10-byte header is: int connection id, unsigned byte sequence number,
			// unsigned byte tag, short flow-control timeout, then 2 skipped bytes.
			int connectionId = in.readInt();
			int sequenceNO = ((int)in.readUnsignedByte()); 			
			int tag = ((int)in.readUnsignedByte()); 
			short timeoutsec = in.readShort();
			in.skipBytes(2);
		 
			// build packet from class and read it in.
			Class packetClass = (Class) classByTag.get( tagList.get(tag));
			
			if (packetClass == null) {
				throw new IOException (ProxyLogger.getResource("NO_PACKET_DEFINED") + " <" + tag + ">  ");
			}
			// Header fields are set on the new packet before it reads its own body from the
			// stream.
			IPLayerPacket packet = (IPLayerPacket) packetClass.newInstance();
			packet.setConnectionId(connectionId);
			packet.setSequenceNumber(sequenceNO);
			packet.setFlowControlTimeout(timeoutsec);
			packet.readFromStream(in);
			return packet;
			
		} catch (EOFException e) {
			// EOFException and other IOExceptions pass through unchanged. Any other throwable
			// becomes an IOException.
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Throwable t) {
			throw new IOException(t.toString());
		} 
			
        
    }
    
    // ///////////////////////////////////////////////////////////////////
	// // INTERNAL METHODS

    private static void registerPacketClass (Class packetClass) {

		// First, instantiate a packet object of this type. We want to get this
		// packet's ID.

		IPLayerPacket temp;

		try {
			temp = (IPLayerPacket) packetClass.newInstance();
			// tagX is tag+1, the list size needed to hold index tag. For example, tag 5 with 2
			// entries adds 4 nulls, filling indexes 2 to 5, and then sets index 5.
			int tagX =temp.getTag()+1;
			int size = tagList.size();
			if (size < tagX) {
				int toFill = tagX - size;
				tagList.ensureCapacity(tagX);
				for (int i=0;i<toFill;i++) {
					tagList.add(null);
				}
			}
			tagList.set(tagX-1, new Integer(tagX-1));
			classByTag.put(tagList.get(tagX-1), packetClass);
			tagNames.put(tagList.get(tagX-1), temp.getTagName());
		} catch (Throwable t) {
			// A class that fails to instantiate is logged and left unregistered; the other classes
			// still register.
			ProxyLogger.logStackTraceOfThrowable(1, t);
		}
	}

    /**
     * Registers all of the packet classes.
     */
    private static void registerAllPacketClasses() {
    	// A later class with the same tag overwrites the earlier entry in both maps.
    	classByTag = new HashMap();
        tagNames = new HashMap();
        tagList = new ArrayList();
        
        // Each class is instantiated here only to obtain its Class. registerPacketClass
        // instantiates it again to read its tag.
        registerPacketClass(new ConnectionRequest().getClass());
        registerPacketClass(new IPLayerData().getClass());
        registerPacketClass(new DisconnectOrder().getClass());
        registerPacketClass(new IPLayerError().getClass());
        registerPacketClass(new NotifyRequest().getClass());
    }
    
}
