package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Vector;

import net.rim.protocol.iplayer.connection.handler.device.ocsp.logging.OcspHandlerLogger;

/**
 * The purpose of this class is to organize the OCSP specific configuration 
 * options into an easily-accessible format.
 */
public class OCSPOptions
{
  /**
   * List of primary status responders, the order in which the List is constructed
   * from the configuration options is important, as it represents
   * the lookup order.
   */
  private Vector _primaryResponders = new Vector();
  
  /**
   * List of secondary (or backup) status responders. These URLs will be looked up
   * in the specified order, should the cluster of primary status responders fail
   * to finish the status enquiry.
   */
  private Vector _secondaryResponders = new Vector();
  
  /**
   * A flag for using responder URLs included in the end entity certificates.
   */
  private boolean _useDeviceResponders = false;
  
  /**
   * A flag for using responder URLs included in the device's certificate for verification.
   */
  private boolean _useCertResponders = true;
  
  /**
   * List of byte representations of the default certificates.
   */
  private Vector _defaultCertificates = new Vector();
  
  /**
   * The buffer size, in bytes, used when reading a certificate.
   */
  private static final int BUFFER_SIZE = 256;
  
  /**
   * These are suffixes under the provider id "OCSP". For example, OCSP_USE_CERT_RESPONDERS reads
   * "application.handler.StatusProviders.OCSP.UseCertResponders".
   */
  private static final String BASE_CONFIG_KEY                 = "OCSP";
  private static final String OCSP_PRIMARY_RESPONDERS         = "PrimaryResponderRank";
  private static final String OCSP_SECONDARY_RESPONDERS       = "SecondaryResponderRank";
  private static final String OCSP_USE_DEVICE_RESPONDERS      = "UseDeviceResponders";
  private static final String OCSP_USE_CERT_RESPONDERS        = "UseCertResponders";
  private static final String OCSP_DEFAULT_CERTS              = "DefaultCertificates";
  /**
   * Rank lists hold responder names, not URLs. Each name N is resolved through the key
   * "OCSP.Responder.N".
   */
  private static final String OCSP_RESPONDER                  = "Responder.";
  private static final String OCSP_RESPONDER_DEFAULT          = "Responder.Default";

  /**
   * The state for reading a character.
   */
  private static final int STATE_READING_CHAR = 1;

  /**
   * The state for reading a semicolon.
   */
  private static final int STATE_READING_SEMICOLON = 2;
  
  /**
   * Main, and only, constructor for the class. Performs the necessary look-ups
   * and stores the value into easily-accessible fields.
   */
  public OCSPOptions()
  {  
    // Any failure is logged and whatever was read so far is kept. Later flags then keep their
    // field defaults: cert responders on, device responders off.
    try
    {
      // Add the default responder to the primary list.
      String defaultResponder = ConfigurationOptions.getProviderProperty(BASE_CONFIG_KEY,OCSP_RESPONDER_DEFAULT);
      // When set, the default responder always comes first in the primary list, ahead of the
      // ranked ones.
      if (defaultResponder != null)
        _primaryResponders.addElement(defaultResponder.trim());
      
      // Create a list of primary responders.
      Enumeration primaryResponderList = ConfigurationOptions.getProviderMultivaluedProperty(BASE_CONFIG_KEY, OCSP_PRIMARY_RESPONDERS);
      String      responderURL;
      if (primaryResponderList != null)
      {
        while (primaryResponderList.hasMoreElements())
        {
          responderURL = (String) primaryResponderList.nextElement();
          // Names are trimmed before lookup, and a name with no Responder entry is skipped. List
          // order follows rank order, and duplicates are kept.
          responderURL = ConfigurationOptions.getProviderProperty(BASE_CONFIG_KEY, OCSP_RESPONDER + responderURL.trim());
          if (responderURL != null)
            _primaryResponders.addElement(responderURL.trim());
        }
      }
      
      // Create a list of secondary responders.
      Enumeration secondaryResponderList = ConfigurationOptions.getProviderMultivaluedProperty(BASE_CONFIG_KEY, OCSP_SECONDARY_RESPONDERS);
      if (secondaryResponderList != null)
      {
        while (secondaryResponderList.hasMoreElements())
        {
          responderURL = (String) secondaryResponderList.nextElement();
          // The same resolution as the primary list; a responder may appear in both lists.
          responderURL = ConfigurationOptions.getProviderProperty(BASE_CONFIG_KEY, OCSP_RESPONDER + responderURL.trim());
          if (responderURL != null)
            _secondaryResponders.addElement(responderURL.trim());
        }
      }
      
      // Figure out if the user wants to use device responders (responders in the
      // end-entity certificate).
      _useDeviceResponders = ConfigurationOptions.getProviderBooleanProperty(BASE_CONFIG_KEY, OCSP_USE_DEVICE_RESPONDERS, false);
      
      // Figure out if the user wants to use the responder specified in his/her certificate.
      _useCertResponders = ConfigurationOptions.getProviderBooleanProperty(BASE_CONFIG_KEY, OCSP_USE_CERT_RESPONDERS, true);
      
      // Get the DefaultCertificates key of the config file.
      Enumeration defaultCertsList = ConfigurationOptions.getProviderMultivaluedProperty(BASE_CONFIG_KEY, OCSP_DEFAULT_CERTS);
      if (defaultCertsList != null)
      {
        String      certificate;
        // One buffer is shared by every file, since certificates load one at a time.
        byte[]      readBuffer   = new byte[BUFFER_SIZE];
        
        while (defaultCertsList.hasMoreElements())
        {
          certificate = (String) defaultCertsList.nextElement();
          // A file that fails to load is logged inside loadCertificate and skipped, and the rest
          // still load.
          loadCertificate(certificate.trim(),readBuffer);
        }
      }
    }
    catch (Throwable t)
    {
      OcspHandlerLogger.logStackTraceOfThrowable(t);
    }
  }
  
  /**
   * @return Returns an enumeration of all the loaded certificate bytes.
   */
  public Enumeration getDefaultCertificates()
  {
    return _defaultCertificates.elements();
  }
  
  /**
   * @return Returns a Vector of all the primary responders.
   */
  public Vector getPrimaryResponders()
  {
    // Returns the field itself rather than a copy, so changes made by the caller affect these
    // options.
    return _primaryResponders;
  }
  
  /**
   * @return Returns a Vector of all the secondary responders.
   */
  public Vector getSecondaryResponders()
  {
    return _secondaryResponders;
  }
  
  /**
   * Loads a certificate file and stores its bytes.
   * @param certificate The certificate filename.
   * @param readBuffer A temporary buffer.
   */
  private void loadCertificate(String certificate, byte[] readBuffer)
  {
    try
    {
      FileInputStream stream = new FileInputStream(certificate);

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Reads up to 256 bytes at a time until -1, so files of any length are accepted.
      int numRead = stream.read(readBuffer);
      // Read until the end of the file.
      while (numRead != -1)
      {
        out.write(readBuffer,0,numRead);
        numRead = stream.read(readBuffer);
      }
      stream.close();

      // The whole file is stored as raw bytes. The certificate format is not checked here.
      _defaultCertificates.addElement(out.toByteArray());
    }
    catch (Throwable t)
    {
      OcspHandlerLogger.logStackTraceOfThrowable(t);
    }
  }
  
  /**
   * @return The value of the provider's use-cert-responder flag.
   */
  public boolean useCertResponders()
  {
    return _useCertResponders;
  }
  
  /**
   * @return The value of the provider's use-device-responder flag.
   */
  public boolean useDeviceResponders()
  {
    return _useDeviceResponders;
  }
}
