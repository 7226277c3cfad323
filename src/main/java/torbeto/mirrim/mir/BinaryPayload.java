package torbeto.mirrim.mir;

/**
 * 
 * A payload holding data, auxiliary data, a signature and a sequence number.
 * 
 */
public class BinaryPayload {
  /**
   * 
   * The main content of the binary payload.
   */
  protected byte[] data;

  /**
   * 
   * Any auxiliary data that should be included with the binary payload.
   */
  protected byte[] auxData;

  /**
   * 
   * A signature for the data.
   */
  protected byte[] signature;

  /**
   * 
   * A sequence number for the payload.
   */
  protected int    sequence;

  /**
   * A simple constructor that sets fields as null.
   */
  public BinaryPayload() {
    // sequence is left at 0 by default.
    data = null;
    auxData = null;
    signature = null;
  }

  /**
   * 
   * Creates a binary payload with data and aux data.
   * 
   * @param data
   * @param auxData
   * @param sequence
   */
  public BinaryPayload(byte[] data, byte[] auxData, int sequence) {
    // This constructor does not set the signature, so it stays null until setSignature is called.
    this.auxData = auxData;
    this.data = data;
    this.sequence = sequence;
  }

  /**
   * Returns the data.
   * 
   * @return byte[]
   */
  public byte[] getData() {
    return data;
  }

  /**
   * Returns the auxilliary data.
   * 
   * @return byte[]
   */
  public byte[] getAuxData() {
    return auxData;
  }

  /**
   * 
   * Returns the signature for the data.
   * 
   * @return byte[]
   */
  public byte[] getSignature() {
    return signature;
  }

  /**
   * 
   * Returns the sequence number for the binary payload.
   * 
   * @return int
   */
  public int getSequence() {
    return sequence;
  }

  /**
   * 
   * Clears the data, aux data and sequence number; the signature is kept.
   */
  public void clear() {
    // A signature set for earlier data survives clear(), so reset it separately before this
    // payload is reused.
    data = null;
    auxData = null;
    sequence = 0;
  }

  /**
   * Sets the data for the binary payload.
   * 
   * @param data
   */
  public void setData(byte[] data) {
    // The setters store the caller's array reference itself, so later changes to that array show
    // up in this payload.
    this.data = data;
  }

  /**
   * Sets the auxiliary data used to supplement the payload.
   * 
   * @param auxData
   */
  public void setAuxData(byte[] auxData) {
    this.auxData = auxData;
  }

  /**
   * Sets the signature for the payload.
   * 
   * @param signature
   */
  public void setSignature(byte[] signature) {
    this.signature = signature;
  }

  /**
   * Sets the sequence number for the payload.
   * 
   * @param sequence
   */
  public void setSequence(int sequence) {
    this.sequence = sequence;
  }
}
