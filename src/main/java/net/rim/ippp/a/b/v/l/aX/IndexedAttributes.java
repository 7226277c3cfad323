/*
 * Stores SAX attribute records in one flat String array and answers the Attributes queries over it
 * by position arithmetic. addAttribute appends a six-slot record and bumps length, so attribute i
 * lives at offset i * 6; each index getter reads from that offset. Name-based lookups find the
 * index by a linear scan and then reuse the index getters. Optional byte arrays per attribute are
 * kept apart in an IntObjectMap keyed by the same index, created only when the first blob data
 * arrives.
 */
package net.rim.ippp.a.b.v.l.aX;

import net.rim.ippp.util.IntObjectMap;

import org.xml.sax.Attributes;

public class IndexedAttributes implements Attributes, AttributeSource {
   private static final int DATA_BLOCK = 0;
   private static final int LOCAL_NAME_INDEX = 1;
   private static final int QNAME_INDEX = 2;
   private static final int TYPE_INDEX = 3;
   private static final int VALUE_INDEX = 4;
   private static final int DEFINED_INDEX = 5;
   private static final int STRIDE = 6;
   private static final int VALUE_SLOT = 4;
   // Each attribute takes six consecutive slots: URI, local name, qualified name, type, value, specified marker.
   private String[] data;
   /**
    * length counts records and dataEnd is the next free slot; addAttribute keeps dataEnd equal to
    * length * 6.
    */
   private int length;
   private int dataEnd;
   /**
    * Null until addAttributeWithBlobs receives non-null blob data.
    */
   private IntObjectMap blobs;

   public void addAttribute(String uri, String localName, String qName, String type, String value, boolean specified) {
      int offset = this.dataEnd;
      ++this.length;
      // dataEnd is advanced before the capacity check so the check covers the record being added.
      this.dataEnd += 6;
      if (this.data == null) {
         // The first array holds four records (24 slots).
         this.data = new String[24];
      } else if (this.dataEnd > this.data.length) {
         int capacity = this.data.length;
         // Grows by half: a fifth record gives dataEnd 30 > 24, so capacity becomes 36; a seventh
         // gives 42 > 36 and 54. The increment is at least 12 slots and a record needs six, so one
         // step always suffices.
         this.data = ArrayUtil.grow(this.data, capacity + capacity / 2);
      }

      this.data[offset + 0] = uri;
      this.data[offset + 1] = localName;
      this.data[offset + 2] = qName;
      this.data[offset + 3] = type;
      this.data[offset + 4] = value;
      // A non-null marker means the attribute was specified.
      this.data[offset + 5] = specified ? "" : null;
   }

   public void addAttributeWithBlobs(String uri, String localName, String qName, String type, String value, boolean specified, byte[][] blobData) {
      this.addAttribute(uri, localName, qName, type, value, specified);
      if (blobData != null) {
         // addAttribute has just appended this record, so its index is length - 1, the same
         // position the getters use.
         int index = this.length - 1;
         if (this.blobs == null) {
            this.blobs = new IntObjectMap();
         }

         this.blobs.put(index, new IndexedAttributes.BlobHolder(blobData));
      }

   }

   public int getLength() {
      return this.length;
   }

   public String getURI(int index) {
      try {
         // An index past the array end is caught and returned as null; an index at or above length
         // but inside the array reads a slot never written, which is also null.
         return this.data[index * 6 + 0];
      } catch (IndexOutOfBoundsException e) {
         return null;
      }
   }

   public void setURI(int index, String uri) {
      // Unlike the getters, an out-of-range index here throws.
      this.data[index * 6 + 0] = uri;
   }

   public String getLocalName(int index) {
      try {
         return this.data[index * 6 + 1];
      } catch (IndexOutOfBoundsException e) {
         return null;
      }
   }

   public boolean isSpecified(int index) {
      try {
         // Returns false both for a missing record and for one added as not specified.
         return this.data[index * 6 + 5] != null;
      } catch (IndexOutOfBoundsException e) {
         return false;
      }
   }

   public String getQName(int index) {
      try {
         return this.data[index * 6 + 2];
      } catch (IndexOutOfBoundsException e) {
         return null;
      }
   }

   public String getType(int index) {
      try {
         return this.data[index * 6 + 3];
      } catch (IndexOutOfBoundsException e) {
         return null;
      }
   }

   public String getValue(int index) {
      try {
         return this.data[index * 6 + 4];
      } catch (IndexOutOfBoundsException e) {
         return null;
      }
   }

   public int getIndex(String uri, String localName) {
      int index = 0;
      int offset = 0;

      // offset steps six slots while index counts records, so index equals offset / 6; with two
      // records, a match on the second returns 1. Returns -1 when nothing matches.
      while(offset < this.dataEnd) {
         if (this.data[offset + 0].equals(uri) && this.data[offset + 1].equals(localName)) {
            return index;
         }

         offset += 6;
         ++index;
      }

      return -1;
   }

   public int getIndex(String qName) {
      int index = 0;

      int offset;
      for(offset = 0; offset < this.dataEnd; offset += 6) {
         // Compares the qualified name in slot 2 of each record.
         if (this.data[offset + 2].equals(qName)) {
            return index;
         }

         ++index;
      }

      return -1;
   }

   public String getType(String uri, String localName) {
      int index = this.getIndex(uri, localName);
      // A -1 from the lookup becomes null instead of reaching the index getter.
      return index == -1 ? null : this.getType(index);
   }

   public String getType(String qName) {
      int index = this.getIndex(qName);
      return index == -1 ? null : this.getType(index);
   }

   public String getValue(String uri, String localName) {
      int index = this.getIndex(uri, localName);
      return index == -1 ? null : this.getValue(index);
   }

   public String getValue(String qName) {
      int index = this.getIndex(qName);
      return index == -1 ? null : this.getValue(index);
   }

   public byte[][] getBlobs(String uri, String localName) {
      int index = this.getIndex(uri, localName);
      return index == -1 ? null : this.getBlobs(index);
   }

   public byte[][] getBlobs(String qName) {
      int index = this.getIndex(qName);
      return index == -1 ? null : this.getBlobs(index);
   }

   public byte[][] getBlobs(int index) {
      if (this.blobs != null) {
         // Attributes added without blob data have no map entry, so null comes back for them.
         Object holder = this.blobs.get(index);
         if (holder != null) {
            return ((IndexedAttributes.BlobHolder)holder).getBlobs();
         }
      }

      return (byte[][])null;
   }

   private static class BlobHolder {
      private final byte[][] blobs;

      BlobHolder(byte[][] blobs) {
         this.blobs = blobs;
      }

      byte[][] getBlobs() {
         return this.blobs;
      }
   }
}
