/*
 * A service book packet takes one of two forms. The byte-array constructor wraps raw bytes; the
 * int constructor starts from a version number and an ordered list of SBEntry objects.
 * writeToStream emits the raw bytes unchanged. For the list form it emits one version byte, each
 * entry's own encoding in the order added, and then a zero byte. asByteArray collects that output.
 * Adding entries needs the int constructor, since only it creates the list. Entry, version and
 * write methods are synchronized on the instance, so an add cannot interleave with a write.
 */
package net.rim.protocol.servicebookpusher.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import net.rim.protocol.servicebookpusher.packet.sbentry.SBEntry;

public class SBpacket
    {
    
    public static final int MAJOR_VERSION = 16; // 0x10
    public static final int MINOR_VERSION = 1; // 0x01
    
    /**
     * Sums the parts rather than packing them: 16 + 1 gives 17, written as the single byte 0x11.
     */
    public static final int VERSION = MAJOR_VERSION + MINOR_VERSION;
    
    public static final int SRT_NO_CHANGE = -1; // SRT value
    public static final int SRT_ACTIVE = 0; // SRT value
    public static final int SRT_PENDING = 1; // SRT value
    public static final int SRT_GHOST = 2; // SRT value
    public static final int SRT_OBSOLETE = 3; // SRT value
    public static final int SRT_UNKNOWN = 4; // SRT value
    public static final int SRT_ORPHAN = 5; // SRT value
    public static final int SRT_DISALLOWED = 6; // SRT value
    /**
     * Counts the status values 0 through 6. SRT_NO_CHANGE lies outside that range.
     */
    public static final int SRT_NUM_TYPES = 7; // SRT value
    
    public static final int ENCRYPT_NONE = 1; // No Encryption
    public static final int ENCRYPT_3DES_PK_ECC = 2; // 3DES with Per Key Entropy,
                                                        // ECC Encapsulation of 3DES Keys
    public static final int INVALID_ENCRYPTION_MODES = -4;
    
    public static final int COMPRESS_NONE = 1; // No Compression
    public static final int COMPRESS_RIM = 2; // RIM Compression
    public static final int INVALID_COMPRESSION_MODES = -4;
    
    private static final int PROTECTED_FLAG = 1;
    private static final int DISABLED_FLAG = 2;
    
    byte[] sbbytes;
    
    Vector sbEntries;
    
    private int version;
    
    private String deviceIdentificationString = null;
    
    private Integer ID = null;
    
    public SBpacket(byte[] b)
        {
        // The array is kept by reference, so later changes made by the caller show up in what is
        // written.
        sbbytes = b;
        }
    
    public SBpacket(int version)
        {
        setVersion(version);
        sbEntries = new Vector();
        }
    
    public synchronized void addSBEntry(SBEntry sbEntry) throws Throwable
        {
        if (sbEntry != null)
            {
            sbEntries.addElement(sbEntry);
            }
        else
            {
            throw new NullPointerException(" sbEntry is  null ");
            }
        }
    
    public synchronized byte[] asByteArray() throws IOException
        {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeToStream(baos);
        try
            {
            return baos.toByteArray();
            }
        finally
            {
            baos.close();
            }
        }
    
    public String getDeviceIdentificationString()
        {
        return deviceIdentificationString;
        }
    
    public Integer getID()
        {
        return ID;
        }
    
    public void setDeviceIdentificationString(String identificationString)
        {
        // Stored lower-cased in the default locale. A null argument throws NullPointerException.
        deviceIdentificationString = identificationString.toLowerCase();
        }
    
    public void setID(Integer id)
        {
        ID = id;
        }
    
    public synchronized void setVersion(int newVersion)
        {
        version = newVersion;
        }
    
    // raw bytes, when given, are written as they are; otherwise the version,
    // the entries and a terminating zero are written
    public synchronized void writeToStream(OutputStream baos) throws IOException
        {
        try
            {
            if (sbbytes == null)
                {
                Enumeration elements = sbEntries.elements();
                
                // OutputStream.write(int) keeps only the low eight bits, so versions above 255 are
                // truncated.
                baos.write(version);
                
                while (elements.hasMoreElements())
                    {
                    ((SBEntry) elements.nextElement()).writeToStream(baos);
                    }
                baos.write(0);
                }
            else
                {
                baos.write(sbbytes);
                }
            }
        catch (Throwable t)
            {
            // Any Throwable, including one thrown by an entry, becomes an IOException that carries
            // only its message. The original type and stack are not attached.
            throw new IOException(t.getMessage());
            }
        }
    
    }
