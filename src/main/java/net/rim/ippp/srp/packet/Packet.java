/*
 * Models one protocol packet: a version byte, a command byte, a four-byte length and a list of
 * elements whose sizes add up to that length. readFrom checks the header, collects exactly length
 * bytes into a buffer and decodes elements from it through Element2.readElement, and writeTo emits
 * the same layout, with the command writing itself between version and length. addElement keeps
 * length equal to the sum of element sizes, which isValid checks. Timestamp, label, title and
 * verified are carried for callers and play no part in encoding.
 */
package net.rim.ippp.srp.packet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import net.rim.ippp.srp.element.Element2;
import net.rim.ippp.a.b.g.M.log.Log;
import net.rim.ippp.srp.messages.Command;
import net.rim.web.utilities.base64.Base64;

public class Packet {
  private long timestamp;
  private byte version;
  private int length;
  private Command command;
  private ArrayList elements;
  private boolean verified = false;
  private String label;
  private String title;

  public Packet() {
    setVersion((byte) 0);
    setLength(0);
    elements = new ArrayList();
  }

  public Packet(java.io.DataInputStream in) throws java.io.IOException {
    this();
    readFrom(in);
  }

  public void addElement(Element2 element) {
    if (element != null) {
      elements.add(element);
      // Example: adding a 5-byte IntegerElement and an 8-byte ByteArrayElement (3 data bytes)
      // raises length from 0 to 13.
      setLength(getLength() + element.getSize());
    }
  }

  public Command getCommand() {
    return command;
  }

  // Element indices are 1-based.
  public Element2 getElement(int i) {
    // Index 1 returns the first element; 0 throws IndexOutOfBoundsException.
    return ((Element2) elements.get(--i));
  }

  public int getLength() {
    return length;
  }

  public String getLabel() {
    return label;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public byte getVersion() {
    return version;
  }

  public boolean isValid() {
    if (getCommand() == null) {
      return false;
    }
    int dataTotal = 0;
    for (Iterator iter = elements.iterator(); iter.hasNext();) {
      Element2 element = (Element2) iter.next();
      if (!element.isValid()) {
        return false;
      } else {
        dataTotal += element.getSize();
      }
    }
    if (dataTotal != getLength()) {
      return false;
    } else {
      return true;
    }
  }

  public int getElementCount() {
    return elements.size();
  }

  public void readFrom(java.io.DataInputStream in) throws IOException {
    byte v = in.readByte();
    byte c = in.readByte();
    int l = in.readInt();

    // Rejects versions outside 1 to 3 and lengths outside 0 to 65536 before the payload buffer is
    // allocated.
    if (v <= 0 || v > 3
        || l < 0 || l > (64 * 1024)) {
      throw new IOException("Invalid SRP packet/header: ver=" + v + " cmd="
          + c + " length=" + l);
    }

    byte data[] = new byte[l];
    // polls every 100 ms, giving up after two minutes without data
    int remaining = l, maxTries = (1000 * 60 * 2) / 100, avail;
    while (remaining > 0) {
      // Reads only what available() reports, capped at the bytes still missing, so the polling
      // loop stays in control instead of a blocking read.
      if ((avail = in.available()) > 0) {
        if (avail > remaining) {
          avail = remaining;
        }
        int actual = in.read(data, l - remaining, avail);
        if (actual == -1) {
          throw new java.io.EOFException();
        }
        remaining -= actual;
      } else {
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        // maxTries starts at 1200 and drops only on empty polls, so two minutes of idle time in
        // total ends the read; every hundredth empty poll, each 10 seconds of waiting, logs a
        // progress message.
        if (--maxTries == 0) {
          throw new IOException("SRP read timeout: ver=" + v + " cmd=" + c
              + " length=" + l);
        } else if (maxTries % 100 == 0) {
          Log.logMessage(
              2,
              "SRP waiting for partial packet: ver=" + v + " cmd=" + c
                  + " length=" + l);
        }
      }
    }

    java.io.DataInputStream in2 = new java.io.DataInputStream(
        new java.io.ByteArrayInputStream(data));

    // An unknown command is logged with the Base64 payload and the method returns without setting
    // a command or reading elements, so isValid then returns false.
    try {
      setVersion(v);
      setCommandCode(c);
    }
    catch (IOException e) {
      Log.logMessage(
          1,
          new StringBuffer("Unknown SRP Command Ver=").append(v).append(
              " cmd=").append(c).append(" data=").append(
              new String(Base64.encode(data))).toString());
      return;
    }
    Element2 element;
    try {
      // Decodes elements until their sizes use up the declared length; for example l = 13 with a
      // 5-byte integer and an 8-byte array ends at 0, and an unregistered type code raises
      // IOException.
      while (l > 0) {
        element = null;

        element = Element2.readElement(in2);

        if (element != null) {
          element.readFrom(in2);
          addElement(element);
          l -= element.getSize();
        } else {
          throw new IOException(Log.getResource("NON_DEFINED_ELEMENT"));
        }
      }
    } catch (IOException e) {
      // handle bad packet.
      Log.logMessage(
          1,
          new StringBuffer("Bad SRP Packet Ver=").append(v).append(" cmd=")
              .append(c).append(" data=").append(
              new String(Base64.encode(data))).toString());
      // Rethrown after logging, so the caller still sees the bad packet as a failed read.
      throw e;
    }
    return;
  }

  public void setCommandCode(byte commandCode) throws IOException {
    setCommand(Command.create(commandCode));
  }

  public void setCommand(Command command) {
    // Also links the command back to this packet; a null command throws NullPointerException here.
    this.command = command;
    command.setPayload(this);
  }

  private void setLength(int length) {
    this.length = length;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void setVersion(byte version) {
    this.version = version;
  }

  public void writeTo(java.io.DataOutputStream out) throws java.io.IOException {
    out.write(getVersion());
    getCommand().writeTo(out);
    // The length written is the total recorded by addElement, so changing an element's data after
    // adding it makes the header disagree with the bytes that follow.
    out.writeInt(getLength());

    Element2 element = null;
    for (Iterator iter = elements.iterator(); iter.hasNext();) {
      element = (Element2) iter.next();
      element.writeTo(out);
      element = null;
    }
  }

  public void setVerified(boolean verified) {
    this.verified = verified;
  }

  public boolean isVerified() {
    return verified;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
