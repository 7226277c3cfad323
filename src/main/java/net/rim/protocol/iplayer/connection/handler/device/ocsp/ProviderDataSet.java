package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Parameter information about a provider that is transmitted to and from a CDMP provider. This class performs compression on the data sets, by using a compression table given to it during instantiation.
 */
public class ProviderDataSet implements ProviderRequestData, ProviderResponseData {

  /** Provider ID. */
  private long _providerId;

  /** Holds all Global data requested or returned */
  private TaggedDataSet _globalFields;

  /** Holds all certificate data requested or returned */
  private Hashtable _certFields;

  /** Updateable compression table for storing field ids */
  private ProviderCompressionTable _compressionTable;

  /** Provider response priority */
  private int _priority;

  /**
   * Constructor - does not set ProviderID (it is left as -1).
   * @param table - The ProviderCompressionTable for this data set
   */
  public ProviderDataSet(ProviderCompressionTable table) {
    // -1 marks a provider ID that has not been set; unSerialize overwrites it.
    this(-1, table);
  }

  /** Constructor */
  public ProviderDataSet(long providerID, ProviderCompressionTable table) {
    _providerId = providerID;
    _compressionTable = table;
    _globalFields = new TaggedDataSet(table);
    _certFields = new Hashtable();
  }

  /**
   * Add a new (complete) cert data set to this provider's data
   */
  public void addCertDataSet(TaggedCertDataSet dataSet) {
    // Stores a new set filled by createFrom with this object's compression table, not the caller's
    // object. An existing set with the same cert ID is replaced whole.
    TaggedCertDataSet dataCopy = new TaggedCertDataSet(_compressionTable);
    dataCopy.createFrom(dataSet);
    _certFields.put(new Integer(dataCopy.getCertId()), dataCopy);
  }

  /**
   * Add a data record to this provider's set of certificate data
   */
  public void addCertField(int cert_index, int id, byte[] data) {
    // The cert set is created on first use, so fields and status for a cert ID can arrive in any
    // order.
    Integer intCertIndex = new Integer(cert_index);
    TaggedCertDataSet cfields = (TaggedCertDataSet) _certFields.get(intCertIndex);
    if (cfields == null) {
      cfields = new TaggedCertDataSet(cert_index, _compressionTable);
      _certFields.put(intCertIndex, cfields);
    }
    cfields.addField(id, data);
  }

  /**
   * Adds a global data set to the provider's global data set
   * @param theDataSet
   *          - Pointer to the set of global data
   */
  public void addGlobalDataSet(TaggedDataSet theDataSet) {
    _globalFields.createFrom(theDataSet);
  }

  /**
   * Add a field to the provider's global data set of information
   */
  public void addGlobalField(int id, byte[] data) {
    _globalFields.addField(id, data);
  }

  /**
   * @return Returns the CertDataSet for the given cert ID
   */
  public TaggedCertDataSet getCertDataSet(int certID) {
    return (TaggedCertDataSet) _certFields.get(new Integer(certID));
  }

  /**
   * Return one of the actual certificate data fields
   */
  public byte[] getCertField(int certId, int fieldId) {
    Integer intCertIndex = new Integer(certId);
    TaggedCertDataSet cfields = (TaggedCertDataSet) _certFields.get(intCertIndex);
    if (cfields != null) {
      return cfields.getField(fieldId);
    }
    return null;
  }

  /**
   * Returns the IDs of all certificates held in this data set
   */
  public int[] getCertIds() {
    // The order follows Hashtable key order, which is unspecified. An empty data set gives a
    // zero-length array.
    int certIds[] = new int[_certFields.size()];
    int i = 0;
    Enumeration certKeys = _certFields.keys();
    while (certKeys.hasMoreElements()) {
      certIds[i++] = ((Integer) certKeys.nextElement()).intValue();
    }
    return certIds;
  }

  /**
   * Returns STATUS_NOT_PRESENT if the field isn't included in this object's data
   */
  public int getCertStatus(int certID) {
    // A cert ID with no data set gives STATUS_NOT_PRESENT rather than null.
    TaggedCertDataSet cfields = (TaggedCertDataSet) _certFields.get(new Integer(certID));
    if (cfields != null) {
      return cfields.getStatus();
    }

    return STATUS_NOT_PRESENT;
  }

  public TaggedDataSet getGlobalDataSet() {
    return _globalFields;
  }

  /**
   * Returns a field from the global data set
   * @param id
   *          Number of the field to return
   * @return The value of the field requested
   */
  public byte[] getGlobalField(int id) {
    return _globalFields.getField(id);
  }

  public long getProviderId() {
    return _providerId;
  }

  public void serialize(DataOutputStream buffer) throws IOException {
    if (buffer == null) {
      throw new IllegalArgumentException();
    }

    // The layout is provider ID (8 bytes), global fields, cert count, then each cert set;
    // unSerialize reads them in this same order. The count is one byte that unSerialize reads back
    // unsigned, so 0 to 255 sets round-trip; for a larger count only the low 8 bits are written.
    // Cert sets go out in Hashtable order, which does not matter because each set is stored by its
    // own cert ID when read back.
    buffer.writeLong(_providerId);
    // Global fields
    _globalFields.serialize(buffer);

    // serialize number of certs

    buffer.writeByte((byte) _certFields.size());

    // Cert fields
    Enumeration certEnum = _certFields.elements();

    while (certEnum.hasMoreElements()) {
      ((TaggedCertDataSet) certEnum.nextElement()).serialize(buffer);
    }

  }

  /**
   * @param certID
   * @param certStatus
   */
  public void setCertStatus(int certID, int certStatus) {
    Integer intCertID = new Integer(certID);
    TaggedCertDataSet cfields = (TaggedCertDataSet) _certFields.get(intCertID);
    if (cfields == null) {
      cfields = new TaggedCertDataSet(certID, _compressionTable);
      _certFields.put(intCertID, cfields);
    }
    cfields.setStatus(certStatus);
  }

  public void unSerialize(DataInputStream pce) throws IOException {
    if (pce == null) {
      throw new IllegalArgumentException();
    }
    _providerId = pce.readLong();

    // Global fields
    _globalFields.unSerialize(pce);

    // num certs
    int numCerts = pce.readByte() & 0xFF;

    // Cert sets are added to any already held, with no clearing first. Each one passes through
    // addCertDataSet, so it is copied once more.
    while (numCerts-- > 0) {
      TaggedCertDataSet set = new TaggedCertDataSet(_compressionTable);
      set.unSerialize(pce);
      addCertDataSet(set);
    }
  }

  public int getPriority() {
    return _priority;
  }
  
  /**
   * _priority is 0 until set, and serialize does not write it.
   */
  public void setPriority(int priority) {
    this._priority = priority;
  }
}
