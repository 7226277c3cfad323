/*
 * Runs one certificate request cycle for a device user against a certificate authority, writing
 * single-byte status codes from ResponseCodes2 to the device's output stream. A constructor loads
 * either a PEM signing request or a stored certificate into a CertificateRequest and looks up the
 * matching PkcsRequestConfig from the user's policy data. run then checks CA access through a
 * dispatcher chosen by the profile type, refreshes the stored CA chain, asks for the end entity
 * certificate and saves changes through saveToAdmin. When the certificate is not yet issued, the
 * task registers itself in AuthorityRegistry under the user's email address; every other exit from
 * run removes that registration.
 */
package net.rim.protocol.iplayer.connection.handler.device.pkcs10;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.PasswordAuthentication;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.protocol.iplayer.connection.handler.device.pkcs10.logging.CertLog;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.admin.AdminService;
import net.rim.shared.service.admin.BlobCache;
import net.rim.shared.service.admin.ConfigBlob;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.admin.MappingRecord;
import org.apache.commons.httpclient.HttpStatus;

/**
 * This is the class that handles the creation of the  {@link CertificateRequest}
 * as well as contacting the Certificate Authority and submitting the request and
 * populating the certificate chain of the request based on the data returned from
 * the CA.  It will also handle processing certificate request status from the CA.
 * 
 * If the certificate from the CA is not issued within this class, then the class
 * will register itself with the  {@link AuthorityRegistry} so that subsequent polls
 * from the CA will trigger this class to re-poll for the user certificate from
 * the CA.
 */
public class CertRequestTask implements Runnable
{

  /**  The DataOutputStream to write responses to */
  private DataOutputStream output;

  /**  The CertificateRequest object */
  private CertificateRequest profile;

  /**  The request profile information obtained from the IT Policy */
  private PkcsRequestConfig ipProfile;

  /**  The user authorization details used to access the CA */
  private PasswordAuthentication authentication;

  /**  The certificate signing request data */
  private String requestId;

  /**  The user's email address */
  private String emailAddress;

  /**  The command for the request */
  private int command;

  /**
   * Constructor
   * 
   * @param profileName  user profile name
   * @param requestId the certificate signing request
   * @param username  user name used to authenticate to the CA
   * @param password  password used to authenticate to the CA
   * @param output  DataOutputStream to write responses to
   * @param cmd   the command for the request
   * @param email   the user's email address
   */
  public CertRequestTask(
      String profileName,
      String requestId,
      String username,
      String password,
      DataOutputStream output,
      int cmd,
      String email)
  {
    // Every Throwable is caught and logged, so a failure part way through leaves the remaining
    // fields at the defaults set by initialize instead of propagating to the caller.
    try
    {
      // Resetting every field first means each early return below leaves a known state: null
      // references and command -1.
      initialize();
      command = cmd;
      emailAddress = email;
      // A command-six task keeps only its command and email address. run uses nothing else for it,
      // and only touches the registry.
      if(cmd == ResponseCodes2.CODE_SIX)
      {
        return;
      }

      // Without a request or profile name the task keeps a null profile and output stream.
      if(requestId == null || profileName == null)
      {
        return;
      }
      this.output = output;

      // Yields null unless both username and password were supplied.
      authentication = createAuthentication(username, password);

      profile = new CertificateRequest(profileName);
      // The email address read from the loaded request, not the email parameter, drives the policy
      // lookup on the next line.
      profile.loadPem(requestId);

      ipProfile = findIpProfile(profileName, profile.getEmailAddress());
      if(ipProfile != null)
      {
        // Policy values are copied into the request profile only when a matching policy profile
        // was found; otherwise ipProfile stays null and run reports PROFILE_NOT_FOUND.
        profile.setKeySize(ipProfile.getRequestId());
        profile.setFriendlyName(ipProfile.getCaEmailAddress());
      }

      // Set last, so requestId is non-null only if every step above succeeded. run treats a
      // non-null requestId as a new request to submit.
      this.requestId = requestId;

    }
    catch(Throwable t)
    {
      CertLog.logStackTraceOfThrowable(t);
    }

  }

  /**
   * Constructor
   * 
   * @param email  the user's email address
   * @param certificate  certificate data
   * @param output DataOutputStream to write responses to
   */
  public CertRequestTask(String email, byte[] certificate, DataOutputStream output)
  {
    try
    {
      initialize();
      if(email == null || certificate == null)
      {
        return;
      }
      this.output = output;
      // This constructor builds the request from stored certificate bytes. It leaves requestId and
      // authentication null and command at -1, so run takes the polling path with no new request.
      profile = new CertificateRequest(certificate);
      profile.setEmailAddress(email);
      ipProfile = findIpProfile(profile.getName(), email);
      if(ipProfile != null)
      {
        profile.setKeySize(ipProfile.getRequestId());
        profile.setFriendlyName(ipProfile.getCaEmailAddress());
      }
    }
    catch(Throwable t)
    {
      CertLog.logStackTraceOfThrowable(t);
    }
  }

  /** initialize */
  private void initialize()
  {
    output = null;
    profile = null;
    ipProfile = null;
    authentication = null;
    requestId = null;
    emailAddress = null;
    command = -1;

  }

  /**
   * Creates a <code>PasswordAuthentication</code> object from the supplied
   * username and password.
   * 
   * @param username  the user name provided by the device
   * @param password  the password provided by the device
   * 
   * @return authentication  the user authorization details
   */
  private PasswordAuthentication createAuthentication(String username, String password)
  {
    PasswordAuthentication authentication = null;
    try
    {
      if(username != null && password != null)
      {
        // The password String is turned into a char array, as PasswordAuthentication requires.
        authentication = new PasswordAuthentication(username, password.toCharArray());
      }
    }
    catch(Throwable t)
    {
      CertLog.logStackTraceOfThrowable(t);
    }
    return authentication;
  }

  /**
   * Gets the pkcs request profile from IT Policy.
   * 
   * @param profileName  user profile name
   * @param address the user's email address
   * @return PkcsRequestConfig  the pkcs request profile read from IT Policy
   * @throws IOException  an I/O exception
   */
  private PkcsRequestConfig findIpProfile(String profileName, String address) throws IOException
  {
    // A null profile name or address yields null without any policy lookup.
    if(profileName == null || address == null)
    {
      return null;
    }

    PkcsRequestConfig item = findMatchingProfile(profileName, address);

    if(item == null)
    {
        // On a first miss the same lookup is repeated once if the Admin service reports itself
        // initialized. Otherwise only a log line is written and null is returned.
        if(((AdminService)IPProxyServiceApplication.getServiceBroker().acquireService("Admin")).isInitialized())
        {
          CertLog.log("CaProfile - getProfile(): Trying again after refreshing the IP Policy cache.");
          item = findMatchingProfile(profileName, address);
        }
        else
        {
            CertLog.log("CaProfile - getProfile(): Failed to refresh the IP Policy cache.");
        }
    }
    return item;
  }

  /**
   * Loops through the Vector looking for the profile that matches the
   * specified identifier. The profile name is contained within the pkcs request
   * profile stored in Vector.
   * 
   * @param profileName  user profile name
   * @param address the user's email address
   * @return profile  the matching profile if it exists
   * @throws IOException  an I/O exception
   */
  private PkcsRequestConfig findMatchingProfile(String profileName, String address) throws IOException
  {
    // The list is scanned in order and the first profile whose name matches case-insensitively is
    // returned. An empty or null list, or no match, gives null.
    Vector vector = fetchProfileVector(address);
    PkcsRequestConfig profile = null;

    if(vector != null && vector.size() > 0)
    {
      for(Iterator it = vector.iterator(); it.hasNext();)
      {
        profile = (PkcsRequestConfig) it.next();
        if(profileName.equalsIgnoreCase(profile.getProfileName()))
        {
          return profile;
        }
      }
    }
    else
    {
      return null;
    }
    return null;
  }
  
  /**
   * Gets the pkcs request profile vector from IT Policy.
   * 
   * @param address  user email address
   * @return vector  a vector of pkcs request profiles read form IT Policy
   * @throws IOException  an I/O exception
   */
  private Vector fetchProfileVector(String address) throws IOException
  {
    // The lookup chain runs from email address to mapping record, to policy id, to config blob, to
    // blob entry 114. A missing link at any step returns null.
    if(address == null || address.length() <= 0)
    {
      return null;
    }

    MappingRecord record = DeviceMappings.getInstance().getRecord(address);
    if(record == null)
    {
      return null;
    }

    int ipId = record.getITPolicy2Id();
    ConfigBlob blob = BlobCache.getInstance().getBlob(ipId);
    if(blob == null)
    {
      return null;
    }

    // A policy id of zero or less is rejected only after the blob has been fetched, together with
    // an empty entry.
    byte[] itData = blob.getEntry(114);
    if(itData == null || itData.length <= 0 || ipId <= 0)
    {
      return null;
    }

    // The vector holds at most one profile, built from the entry bytes and the policy id.
    Vector vector = new Vector();
    vector.add(new PkcsRequestConfig(itData, ipId));
    return vector;

  }

  /**
   * Gets the user's email address
   * 
   * @return String  the user's email address
   */
  public String getEmailAddress()
  {
    // An explicitly given email address, as kept for command-six tasks, takes precedence over the
    // one in the request profile.
    if(emailAddress != null)
    {
      return emailAddress;
    }
    else
    {
      if(profile == null)
      {
        return null;
      }
      else
      {
        return profile.getEmailAddress();
      }
    }
  }

  /**
   * Checks to see if the retrieved profile has a certificate and returns true
   * if it does
   * 
   * @return boolean  true if there is a cert else false
   */
  public boolean hasCertificate()
  {
    if(profile == null)
    {
      return false;
    }
    else
    {
      // A certificate is reported exactly when the request profile holds a non-null domain name.
      if(profile.getDomainName() == null)
      {
        return false;
      }

      return true;
    }
  }

  /**
   * Checks to see if the retrieved profile has a pending request and returns
   * true if it does
   * 
   * @return boolean  true if there is a pending cert request else false
   */
  public boolean hasPendingRequest()
  {
    if(profile == null)
    {
      return false;
    }
    else
    {
      // False only when both the attributes type and the challenge type are non-default. A profile
      // with either type at its default counts as pending.
      if(!profile.isAttributesTypeDefault() && !profile.isChallengeTypeDefault())
      {
        return false;
      }

      return true;
    }
  }

  /**
   * Checks to see if the retrieved profile has a pending issue and returns true
   * if it does
   * 
   * @return boolean  true if there is a pending issue else false
   */
  public boolean isPendingIssue()
  {
    // Pending issue means the validity-days field holds the PENDING_ISSUE value.
    return profile.getValidityDays() == ResponseCodes2.PENDING_ISSUE;
  }
  
  /**
   * Checks to see if the ip profile is of type End Entity and returns true
   * if it is else false.
   * 
   * @return boolean  true if the profile is of type end entity else false
   */
  public boolean isEndEntityType()
  {
    // Without a policy profile the type is unknown, so this returns false.
    if (ipProfile == null) return false;
    if (ipProfile.getType() == ResponseCodes2.TYPE_END_ENTITY) return true;
    
    return false;
  }

  /**
   * Returns the command for the request
   * 
   * @return int  the command for the request
   */
  public int getCommand()
  {
    return command;
  }

  /**
   * Main run method.
   * Communicates with the CA based on the CA type read from the IT Policy
   * profile, retrieving the certificate chain and the end entity certificate
   * as needed.  For command 6 the task only registers itself with the
   * authority registry.
   */
  @Override
  public void run()
  {
    // Tracks whether this run left the task registered. The finally block unregisters the email
    // address on every other exit, including early returns and exceptions.
    boolean registered = false;
    try
    {
      boolean newCertificate = false;      
      boolean newChain = false;

      if(command == ResponseCodes2.CODE_SIX)
      {
        // A command-six task replaces the registered task only when one exists and is not itself a
        // command-six task. For example, with a polling task already registered, this task takes
        // its place. With nothing registered, nothing is added, and the finally block unregisters.
        CertRequestTask task = AuthorityRegistry.getInstance().get(emailAddress);

        if(task != null && task.getCommand() != ResponseCodes2.CODE_SIX)
        {
          AuthorityRegistry.getInstance().register(emailAddress, this);
          registered = true;
        }
  
        return;
      }
            
      /*If CA Profile is not found, send an error packet to the client and
         return */
      if(ipProfile == null)
      {
        // Status replies are single bytes, so one writeByte is the whole response for this case.
        output.writeByte(ResponseCodes2.PROFILE_NOT_FOUND);
        CertLog.log("Profile not found for user " + profile.getEmailAddress());
        return;
      }

      /* If a signing request was supplied, reset the state left by any
         previous request */
      if(requestId != null)
      {
        // A new request clears the validity days, challenge type, domain name and serial that the
        // later branches read, so results from an earlier request cannot leak into this one.
        profile.setValidityDays(-1);
        profile.resetChallengeType();
        profile.setDomainName(null);
        profile.setSerial(null);
      }

      /*Get handler based on CA type */
      CertRequestDispatcher handler = CaHandlerFactory.createDispatcher(output, ipProfile.getType(), getEmailAddress());
           
      // verify returns an HTTP status code. 401 maps to UNAUTHORIZED, and any other status except
      // 200 maps to HTTP_ERROR; both stop the run before any CA data is stored.
      int response = handler.verify(ipProfile, authentication);

      if(response ==  HttpStatus.SC_UNAUTHORIZED)
      {
        output.writeByte(ResponseCodes2.UNAUTHORIZED);
        return;
      }

      if(response !=  HttpStatus.SC_OK)
      {
        output.writeByte(ResponseCodes2.HTTP_ERROR);
        return;
      }
           
      /* Get and store the certificate chain */
      if(profile.isAttributesTypeDefault())
      {
        /*call get chain method for handler */
        X509Certificate[] chain = handler.fetchChain(ipProfile, authentication);
        
         if(chain != null)
        {
          try
          {
            // The fetched chain is compared as DER bytes with the stored attributes. Only a
            // differing chain is stored and saved, which avoids an admin write when nothing
            // changed.
            List list = CertChainCache.getInstance().encodeCertificates(chain);
            boolean match = profile.matchesAttributes(list);

            if(!match)
            {
              profile.setAttributes(list);
              newChain = true;
            }
          }
          catch(CertificateEncodingException ex)
          {
            // An encoding failure ends the run with CHAIN_ERROR before the certificate stage is
            // reached.
            output.writeByte(ResponseCodes2.CHAIN_ERROR);
            CertLog.log("Exception setting certificate chain for " + profile.getEmailAddress() + ": " + ex.getMessage());
            return;
          }

          {
            if(newChain == true)
            {
              profile.saveToAdmin();
            }
          }
        }
      }

      /* Get and store the end entity certificate */
      if(profile.isChallengeTypeDefault())
      {
        // The id is built only when no new request is being submitted. In that case it identifies
        // an earlier request.
        StringBuilder id = new StringBuilder();
        id.setLength(0);
        if(requestId == null)
        {
          // For types other than end entity, the id is the stored serial. For example, serial S
          // gives id S, and no serial leaves the id empty.
          if(ipProfile.getType() != ResponseCodes2.TYPE_END_ENTITY)
          {
            if(profile.getSerial() != null)
            {
              id.append(profile.getSerial());
            }
          }
          else
          {
            // For the end entity type, the id is the stored domain name. If a challenge
            // certificate is already held, WAITING_END_ENTITY_CERT is written first.
            if(profile.getDomainName() != null)
            {
              if(profile.getChallenge() != null)
              {
                output.writeByte(ResponseCodes2.WAITING_END_ENTITY_CERT);
                CertLog.log("Waiting to send end entity certificate for " + profile.getEmailAddress());
              }
              
              id.append(profile.getDomainName());
            }
          }
          
          // An empty id is fatal only for types other than end entity. An end entity profile with
          // no domain name still goes on to the CA call with an empty id.
          if(id.length() == 0 && ipProfile.getType() != ResponseCodes2.TYPE_END_ENTITY)
          {
            output.writeByte(ResponseCodes2.NO_REQUEST_ID);
            CertLog.log("No certificate request id for " + profile.getEmailAddress());
            return;
          }
        }
         
        // The id is a StringBuilder, so the handler can change its contents, and the branches
        // below read it after the call.
        X509Certificate certificate = handler.approveCertificate(ipProfile, requestId, authentication, id);

        /*Fetch and store the certificate if it is ready */
        if(certificate != null)
        {
          try
          {
            // The registration is removed as soon as a certificate arrives. Because registered
            // stays false, the finally block also unregisters.
            AuthorityRegistry.getInstance().unregister(getEmailAddress());
            
            byte[] data;            
            data = certificate.getEncoded();
            // The DER bytes are compared with the stored challenge. A differing certificate
            // replaces it and clears the serial, since the request it named is finished.
            boolean match = profile.matchesChallenge(data);

            if(!match)
            {
              profile.setChallenge(data);
              profile.setSerial(null);
              newCertificate = true;
            }
          }
          catch(CertificateEncodingException ex)
          {
            CertLog.log("Exception setting end entity certificate for " + profile.getEmailAddress() + ": " + ex.getMessage());
          }
        }
        else if(id!= null && id.length() > 0)
        {
          // For end entity profiles, a non-empty id with no certificate only drops the request;
          // nothing is registered for polling.
          if(ipProfile.getType() == ResponseCodes2.TYPE_END_ENTITY)
          {
            requestId = null;
          }
          else
          {
            // The id is stored as the serial number only when it differs, ignoring case. For
            // example, stored "12" and id "12" mean no save, while a new id marks the profile for
            // saving.
            String request = profile.getSerialNumber();

            if(request == null || !(request.equalsIgnoreCase(id.toString())))
            {
              profile.setSerialNumber(id.toString());
              newCertificate = true;
            }
            
            requestId = null;
            
            /*Register with the authority registry */
            CertRequestTask newTask = AuthorityRegistry.getInstance().get(profile.getEmailAddress());
            
            // The task registers for later polls unless a command-six task already holds the slot
            // for this email address.
            if(newTask == null || newTask.getCommand() != ResponseCodes2.CODE_SIX)
            {
              AuthorityRegistry.getInstance().register(profile.getEmailAddress(), this);
              registered = true;
            }
          }
        }
        else //no certificate and no request id
        {
          // Reached when there is no certificate and the id is empty after the call.
          if(ipProfile.getType() != ResponseCodes2.TYPE_END_ENTITY)
          {
            if(requestId == null)
            {
              // With no new request, the stored profile is marked CERT_UNAVAILABLE and saved.
              profile.setValidityDays(ResponseCodes2.CERT_UNAVAILABLE);
              newCertificate = true;
              CertLog.log("Unable to get the certificate for " + profile.getEmailAddress());
            }
            else
            {
              // DataOutputStream.size counts the bytes written so far. The code is sent only if no
              // earlier status byte went out on this stream during the run.
              if(output.size() == 0)
              {
                output.writeByte(ResponseCodes2.CERT_UNAVAILABLE);
                CertLog.log("Unable to get the certificate request id for " + profile.getEmailAddress());
              }
            }
          }
          else
          {
            // An end entity profile that was waiting on a domain name gives up: it is marked
            // unavailable and the domain name is cleared.
            if(requestId == null && profile.getDomainName() != null)
            {
              CertLog.log("Unable to get the certificate for " + profile.getEmailAddress() + "for issue id " + profile.getDomainName());
              profile.setValidityDays(ResponseCodes2.CERT_UNAVAILABLE);
              profile.setDomainName(null);
              newCertificate = true;
            }
          }
        }
        
        {
          // This is the single save point for the certificate stage. It also clears the domain
          // name before saving, so hasCertificate on the saved profile then reports false.
          if(newCertificate == true)
          {
            profile.setDomainName(null);
            profile.saveToAdmin();
          }
        }
      }
    }
    catch(IOException ex)
    {
      // I/O failures, including failed status writes, are only logged. The finally block still
      // decides registration.
      CertLog.log("IO exception for " + profile.getEmailAddress() + ": " + ex.getMessage());
    }
    catch(Throwable t)
    {
      CertLog.logStackTraceOfThrowable(t);
    }
    finally
    {
      // Runs on every path. Unregistering by getEmailAddress uses the explicit email when one was
      // given, and otherwise the profile's address.
      if(!registered)
      {
        AuthorityRegistry.getInstance().unregister(getEmailAddress());
      }
    }
  }
}
