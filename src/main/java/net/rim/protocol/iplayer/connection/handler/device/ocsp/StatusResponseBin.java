package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.protocol.iplayer.connection.handler.device.ocsp.logging.OcspHandlerLogger;
import net.rim.protocol.iplayer.logging.IPLayerLogger;

/**
 * Holds all response data from all providers. Also handles the ranking of the data and picks where applicable.
 */
class StatusResponseBin {

  /** Responses for each certificate are stored here, they need to be ranked before being made available */
  private Hashtable _certResponses;

  /**
   * Global data per provider ID (Long). Only the first set stored for a provider is kept.
   */
  private Hashtable _providerGlobals;

  /**
   * Null until createProviderResponses runs, and replaced by a new table on each call.
   */
  private ProviderCompressionTable _compressionTable;

  /** The final provider responses which we will actually return to the device. */
  private Hashtable _finalResponses;

  /**
   * A local class that contains the provider ID along with it's certficate and the reliability of the certificate. This is used to simplify the process of picking the "best" response for the device.
   */
  private class CertResponsePackage {
    /** Class that contains all Certificate Status data */
    public TaggedCertDataSet certData;

    /** Provider ID for this package of data */
    public Long providerIdLong;

    /** Priority of the CertDataSet contained here in */
    public int priority;
  }

  public StatusResponseBin() {
    _certResponses = new Hashtable();
    _providerGlobals = new Hashtable();
    _compressionTable = null;
  }

  /**
   * Takes all the provider responses and collapses them into a set of objects, one for each provider, containing the most reliable certificate field of the provider's responses
   * @return Number of provider data sets that we have summarized into this new provider data set
   */
  public int createProviderResponses() {
    CertResponsePackage crp;
    ProviderDataSet singleProvider;
    Enumeration certResponseEnumeration;

    // Run this after all updateResponseBin calls. It rebuilds _finalResponses from scratch with a
    // new compression table, so earlier results are dropped. Only providers that still hold at
    // least one winning cert appear, so the count can be lower than the number of providers in
    // _providerGlobals.
    this._compressionTable = new ProviderCompressionTable();

    this._finalResponses = new Hashtable(_providerGlobals.size());
    certResponseEnumeration = _certResponses.elements();
    while (certResponseEnumeration.hasMoreElements()) {
      crp = (CertResponsePackage) certResponseEnumeration.nextElement();
      singleProvider = (ProviderDataSet) _finalResponses.get(crp.providerIdLong);

      if (singleProvider == null) {
        // Create new provider data set and copy global fields
        singleProvider = new ProviderDataSet(crp.providerIdLong.longValue(), this._compressionTable);
        // updateResponsePackage records globals for every provider that wins a cert, so this
        // lookup always finds an entry.
        singleProvider.addGlobalDataSet((TaggedDataSet) _providerGlobals.get(crp.providerIdLong));
        _finalResponses.put(crp.providerIdLong, singleProvider);
      }

      // addCertDataSet copies the winning set into the new compression table rather than sharing
      // the stored object.
      singleProvider.addCertDataSet(crp.certData);
    }

    OcspHandlerLogger.log(IPLayerLogger.getResource("EV_PRODUCED") + " " + _finalResponses.size() + " " + IPLayerLogger.getResource("EV_RESPONSE_AFTER_RANKING"));
    return _finalResponses.size();
  }

  /**
   * @return Returns an Enumeration of ProviderDataSet Objects containing the responses to be returned to the device
   */
  public Enumeration getProviderResponses() {
    // Null until createProviderResponses has run.
    return _finalResponses == null ? null : _finalResponses.elements();
  }

  /**
   * @return The Compression Table for this ResponseBin
   */
  public ProviderCompressionTable getResponseCompressionTable() {
    return _compressionTable;
  }

  /**
   * Updates the Certificate reponses contained in this bin using the Provider Data Set given
   * @param providerData
   *          Response data from one provider, which contains certificate status data which may be "better"
   */
  public synchronized void updateResponseBin(ProviderDataSet providerData) {
    String singleCertMessage;
    int certificateStatus;

    /* For each certificate, update the best results */
    final int[] certIds = providerData.getCertIds();
    for (int i = 0; i < certIds.length; i++) {
      certificateStatus = providerData.getCertStatus(certIds[i]);
      // The priority belongs to the provider, so it is the same for every cert in this data set.
      int priority = providerData.getPriority();
      
      String stringCertificateStatus;
      // Any status other than good or revoked, STATUS_NOT_PRESENT included, is logged as unknown.
      // This changes only the log text.
      switch (certificateStatus) {
        case ProviderResponseData.STATUS_GOOD:
          stringCertificateStatus = "EV_CERTSTATUS_GOOD";
          break;
        case ProviderResponseData.STATUS_REVOKED:
          stringCertificateStatus = "EV_CERTSTATUS_REVOKED";
          break;
        default:
          stringCertificateStatus = "EV_CERTSTATUS_UNKNOWN";
          break;
      }

      singleCertMessage = MessageFormat.format(IPLayerLogger.getResource("EV_CERTSTATUS_PROVIDER_RESULT"), new String[] {
          Long.toString(providerData.getProviderId()), Integer.toString(certIds[i]), IPLayerLogger.getResource(stringCertificateStatus) });

      OcspHandlerLogger.log(singleCertMessage);
      CertResponsePackage crp = (CertResponsePackage) _certResponses.get(new Integer(certIds[i]));

      if (crp != null) {
        // The arguments are (new status, held status, new priority, held priority). When this
        // returns false, the earlier provider's data stays.
        if (CertificateStatusUtilities.isStatusMoreImportant(certificateStatus, crp.certData.getStatus(), priority, crp.priority)) {
          singleCertMessage = MessageFormat.format(IPLayerLogger.getResource("EV_CERTSTATUS_USING_STATUS"), new String[] {
              Integer.toString(certIds[i]), Long.toString(providerData.getProviderId()) });
          OcspHandlerLogger.log(singleCertMessage);
          this.updateResponsePackage(providerData.getProviderId(), providerData.getCertDataSet(certIds[i]), providerData.getGlobalDataSet(), providerData.getPriority());
        } else {
          singleCertMessage = MessageFormat.format(IPLayerLogger.getResource("EV_CERTSTATUS_NOT_USING_STATUS"), new String[] {
              Integer.toString(certIds[i]), Long.toString(providerData.getProviderId())
          }); 
          OcspHandlerLogger.log(singleCertMessage);
          // Not updating response package
        }
      } else {
        // The first response seen for a cert is taken without ranking.
        singleCertMessage = MessageFormat.format(IPLayerLogger.getResource("EV_CERTSTATUS_USING_STATUS"), new String[] {
          Integer.toString(certIds[i]), Long.toString(providerData.getProviderId())
        }); 
        OcspHandlerLogger.log(singleCertMessage);
        this.updateResponsePackage(providerData.getProviderId(), providerData.getCertDataSet(certIds[i]), providerData.getGlobalDataSet(), providerData.getPriority());
      }
    }
  }

  /**
   * Helper method
   * @param providerID
   *          ProviderID
   * @param certData
   *          Latest Cert data from that provider for that cert
   * @param globalData
   *          Global data from that provider
   * @param priority
   *          The priority
   */
  private void updateResponsePackage(long providerID, TaggedCertDataSet certData, TaggedDataSet globalData, int priority) {
    // Stores the provider's objects by reference; copying happens only later, in
    // createProviderResponses.
    Long providerIdLong = new Long(providerID);
    CertResponsePackage crp;

    // A provider's globals are recorded once, on its first winning cert. Later data sets from the
    // same provider ID do not refresh them.
    if (!this._providerGlobals.containsKey(providerIdLong)) {
      // Add global information to provider info
      _providerGlobals.put(providerIdLong, globalData);
    }

    // Flip whatever cert responses had before with new info
    crp = new CertResponsePackage();
    crp.providerIdLong = providerIdLong;
    crp.certData = certData;
    crp.priority = priority;

    // Keyed by the set's own cert ID, so this replaces the single package held for that cert. The
    // losing provider's globals stay in _providerGlobals.
    _certResponses.put(new Integer(certData.getCertId()), crp);
  }

}
