/*
 * Holds the fields of a GME higher-layer packet as a mutable bean: version number, source and
 * destination, an optional guid, a confirm flag, a transaction identifier, a content identifier,
 * the data, and the flow-control and push-back flags. The shorter constructors delegate to the
 * nine-argument one, passing a null guid where none is given and always passing flow control off.
 * isValid checks only that four of the byte-array fields are non-null. reset returns most fields
 * to their defaults so one instance can be refilled. Byte arrays are stored and returned by
 * reference, so the caller and the packet share the same arrays.
 */
package net.rim.protocol.gme;

public class GmeHigherLayerPacket
{
   protected byte[] contentIdentifier;
   protected byte[] data;
   protected byte[] destination;
   protected byte[] guid;
   protected byte[] source;
   protected boolean confirm;
   protected boolean useGMEFlowControl;
   protected int transactionIdentifier;
   protected int versionNumber;
   /**
    * Only the no-argument constructor and setUsePushBack assign this flag, and reset leaves it
    * unchanged, so a value set before reset survives reuse of the packet.
    */
   protected boolean usePushBack;

   /**
    * Assigns the same values a new object already has by Java's field defaults.
    */
   public GmeHigherLayerPacket()
   {
      usePushBack = false;
      confirm = false;
      contentIdentifier = null;
      data = null;
      destination = null;
      guid = null;
      source = null;
      transactionIdentifier = 0;
      versionNumber = 0;
      useGMEFlowControl = false;
   }

   /**
    * Delegates with a null guid and flow control off.
    */
   public GmeHigherLayerPacket(int versionNumber, byte[] source,
      byte[] destination, boolean confirm, int transactionIdentifier,
      byte[] contentIdentifier, byte[] data)
   {
      this(versionNumber, source, destination, null, confirm, transactionIdentifier, contentIdentifier, data, false);
   }

   /**
    * Same as the nine-argument form, with flow control off.
    */
   public GmeHigherLayerPacket(int versionNumber, byte[] source,
      byte[] destination, byte[] guid, boolean confirm, int transactionIdentifier,
      byte[] contentIdentifier, byte[] data)
   {
      this(versionNumber, source, destination, guid, confirm, transactionIdentifier, contentIdentifier, data, false);
   }

   /**
    * Stores each argument as given. usePushBack keeps its default of false.
    */
   public GmeHigherLayerPacket(int versionNumber, byte[] source,
      byte[] destination, byte[] guid, boolean confirm, int transactionIdentifier,
      byte[] contentIdentifier, byte[] data, boolean useGMEFlowControl)
   {
      this.versionNumber = versionNumber;
      this.source = source;
      this.destination = destination;
      this.guid = guid;
      this.confirm = confirm;
      this.transactionIdentifier = transactionIdentifier;
      this.contentIdentifier = contentIdentifier;
      this.data = data;
      this.useGMEFlowControl = useGMEFlowControl;
   }

   public byte[] get_contentIdentifier() throws IllegalArgumentException, NullPointerException
   {
      return contentIdentifier;
   }

   public byte[] get_data() throws IllegalArgumentException, NullPointerException
   {
      return data;
   }

   public byte[] get_destination() throws IllegalArgumentException, NullPointerException
   {
      return destination;
   }

   public byte[] get_source() throws IllegalArgumentException, NullPointerException
   {
      return source;
   }

   public int get_transactionIdentifier() throws IllegalArgumentException, NullPointerException
   {
      return transactionIdentifier;
   }

   public int get_versionNumber() throws IllegalArgumentException, NullPointerException
   {
      return versionNumber;
   }

   public boolean is_confirm() throws IllegalArgumentException, NullPointerException
   {
      return confirm;
   }

   /**
    * guid, confirm, the transaction identifier and the version number are not checked. A packet
    * built with the seven-argument constructor and four non-null arrays is valid even though its
    * guid is null, and zero-length arrays count as present.
    */
   public boolean isValid()
      throws IllegalArgumentException, NullPointerException, IndexOutOfBoundsException
   {
      return (get_data() != null) && (get_destination() != null) && (get_source() != null) && (get_contentIdentifier() != null);
   }

   /**
    * Gives every field except usePushBack the value the no-argument constructor gives it.
    */
   public void reset() throws NullPointerException, IndexOutOfBoundsException
   {
      versionNumber = 0;
      source = null;
      destination = null;
      guid = null;
      confirm = false;
      transactionIdentifier = 0;
      contentIdentifier = null;
      data = null;
      useGMEFlowControl = false;
   }

   public void set_confirm(boolean b) throws NullPointerException, IndexOutOfBoundsException
   {
      confirm = b;
   }

   public void set_contentIdentifier(byte[] contentIdentifier)
      throws NullPointerException, IndexOutOfBoundsException
   {
      this.contentIdentifier = contentIdentifier;
   }

   public void set_data(byte[] data) throws NullPointerException, IndexOutOfBoundsException
   {
      this.data = data;
   }

   public void set_destination(byte[] destination) throws NullPointerException, IndexOutOfBoundsException
   {
      this.destination = destination;
   }

   public void set_source(byte[] source) throws NullPointerException, IndexOutOfBoundsException
   {
      this.source = source;
   }

   public void set_transactionIdentifier(int id)
      throws NullPointerException, IndexOutOfBoundsException
   {
      transactionIdentifier = id;
   }

   public void set_versionNumber(int versionNumber)
      throws NullPointerException, IndexOutOfBoundsException
   {
      this.versionNumber = versionNumber;
   }

   public void set_guid(byte[] guid) throws NullPointerException, IndexOutOfBoundsException
   {
      this.guid = guid;
   }

   public byte[] get_guid() throws IllegalArgumentException, NullPointerException
   {
      return guid;
   }
   public void set_useGMEFlowControl(boolean useGMEFlowControl)
      throws NullPointerException, IndexOutOfBoundsException
   {
      this.useGMEFlowControl = useGMEFlowControl;
   }
   public boolean get_useGMEFlowControl()
      throws IllegalArgumentException, NullPointerException
   {
      return useGMEFlowControl;
   }

   public void setUsePushBack(boolean usePushBack)
      throws NullPointerException, IndexOutOfBoundsException
   {
      this.usePushBack = usePushBack;
   }

   public boolean getUsePushBack()
      throws IllegalArgumentException, NullPointerException
   {
      return usePushBack;
   }
}
