/*
 * Maps packet tags to packet classes and builds packets from a byte stream. A static initializer
 * registers five packet classes, recording each one's tag and tag name. readPacket decodes the
 * common header, picks the class for the tag, creates an instance and lets it read its own body.
 * copyPacket creates a fresh instance of the class registered for a packet's tag and copies the
 * packet into it. All tables are static and are filled once when the class loads.
 */
package net.rim.ippp.a.b.g.m.protocol.packets;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.a.b.g.m.protocol.PacketCodec;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.v10.IPLayerData;
import net.rim.protocol.iplayer.packet.v10.IPLayerError;

public class PacketRegistry implements PacketCodec {
  /**
   * Keyed by the Integer objects stored in tagList, so every lookup goes through tagList.get(tag).
   */
  private static HashMap classByTag;

  private static HashMap tagNames;

  /**
   * Indexed by tag: slot i holds Integer i for a registered tag and null otherwise, and a null
   * slot makes the class lookup return null.
   */
  private static ArrayList tagList;

  public static short defaultTimeout = 600;

  static {
    registerAll();
  }

  public IPLayerPacket copyPacket(IPLayerPacket p) throws IOException {
    try {
      // A tag past the end of tagList throws IndexOutOfBoundsException, which the catch turns into
      // an IOException.
      Class clazz = (Class) classByTag.get(tagList.get(p.getTag()));
      if (clazz == null)
        throw new IOException(LogHelper.getResource("NO_PACKET_DEFINED") + " <" + p.getTag() + ">  ");
      IPLayerPacket packet = (IPLayerPacket) clazz.newInstance();
      packet.copy(p);
      return packet;
    } catch (Throwable t) {
      throw new IOException(t.toString());
    }
  }

  public IPLayerPacket readPacket(DataInputStream dataInputStream) throws IOException {
    try {

      // Header layout is a 4-byte connection id, a 1-byte sequence, a 1-byte tag, a 2-byte
      // flow-control timeout and 2 skipped bytes, 10 bytes in all; the packet's readFromStream
      // reads the rest.
      int connectionId = dataInputStream.readInt();
      int sequence = dataInputStream.readUnsignedByte();
      int tag = dataInputStream.readUnsignedByte();
      short ft = dataInputStream.readShort();
      dataInputStream.skipBytes(2);
      // An unregistered tag within the list gives a null class and the NO_PACKET_DEFINED error,
      // while a tag beyond the list ends as a wrapped IndexOutOfBoundsException.
      Class clazz = (Class) classByTag.get(tagList.get(tag));

      if (clazz == null)
        throw new IOException(LogHelper.getResource("NO_PACKET_DEFINED") + " <" + tag + ">  ");

      IPLayerPacket ippp = (IPLayerPacket) clazz.newInstance();
      ippp.setConnectionId(connectionId);
      ippp.setSequenceNumber(sequence);

      ippp.setFlowControlTimeout(ft);
      ippp.readFromStream(dataInputStream);
      return ippp;
    } catch (EOFException e) {
      throw e;
    } catch (IOException e) {
      throw e;
    } catch (Throwable t) {
      throw new IOException(t.toString());
    }
  }

  /**
   * Instantiates the class to learn its tag, pads tagList with nulls up to that index and fills
   * the slot. For example, tag 5 with a list of size 2 adds 4 nulls, giving size 6, and sets slot
   * 5. A failure is only logged and leaves that tag unregistered.
   */
  private static void registerPacketClass(Class clazz) {
    try {
      IPLayerPacket p = (IPLayerPacket) clazz.newInstance();
      int tag = p.getTag();
      int oldSize = tagList.size();
      // tag is raised by one here to give the needed list size, and is lowered back below before
      // it is used as an index.
      if (oldSize < ++tag) {
        int c = tag - oldSize;
        tagList.ensureCapacity(tag);
        for (int i = 0; i < c; i++)
          tagList.add(null);
      }
      tagList.set(--tag, new Integer(tag));
      classByTag.put(tagList.get(tag), clazz);
      tagNames.put(tagList.get(tag), p.getTagName());
    } catch (Throwable t) {
      LogHelper.logStackTraceOfThrowable(1, t);
    }
  }

  private static void registerAll() {
    classByTag = new HashMap();
    tagNames = new HashMap();
    tagList = new ArrayList();
    registerPacketClass(new ConnectionRequestPacket().getClass());
    registerPacketClass(new IPLayerData().getClass());
    registerPacketClass(new DisconnectOrderPacket().getClass());
    registerPacketClass(new IPLayerError().getClass());
    registerPacketClass(new NotifyRequestPacket().getClass());
  }
}
