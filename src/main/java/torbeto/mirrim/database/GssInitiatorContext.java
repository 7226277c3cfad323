/*
 * Initiates a GSS security context by choosing among supplied GSSMechanism implementations. The
 * second constructor checks the target name and credential, builds the ordered candidate list in
 * mechanisms and sets initialized; the first constructor does none of this. On the first
 * initSecContext call each candidate is tried in order until one yields a token, and that
 * GSSContext is kept in context; firstAttempt then turns false and every later call goes straight
 * to it. getMech reports the Oid held in mech, which changes as candidates are tried.
 */
package torbeto.mirrim.database;

import java.util.Enumeration;
import java.util.Vector;

import net.rim.jgss.spi.GSSMechanism;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class GssInitiatorContext
extends NullGssContext
{
   private ServiceName serviceName;
   private CredentialImpl credential;
   private Oid mech;
   private int lifetime;
   private boolean initialized;
   private Vector mechanisms;
   private GSSContext context;
   /**
    * Only ever assigned here, so every mechanism is asked with flags of 0.
    */
   private short contextFlags = 0;
   private boolean firstAttempt = true;


   /**
    * Leaves initialized false, so initSecContext on an instance built this way throws GSSException
    * 15 (UNAUTHORIZED).
    */
   public GssInitiatorContext(GSSCredential gssCredential, GSSMechanism[] availableMechanisms )
   {

}


   public GssInitiatorContext(GSSName targetName, Oid mechOid, GSSCredential gssCredential, int requestedLifetime, GSSMechanism[] availableMechanisms )
   throws GSSException
   {
      // Codes follow org.ietf.jgss.GSSException: 2 is BAD_MECH, 3 BAD_NAME and 9
      // DEFECTIVE_CREDENTIAL. A null or empty mechanism array fails before any field is set.
      if ((availableMechanisms == null) || (availableMechanisms.length == 0) )
      {
         throw new GSSException(2, 0, "no implementation");
      }
      if (targetName!= null )
      {
         try
         {
            this.serviceName = ((ServiceName)targetName);
         }
         catch (ClassCastException e)
         {
            throw new GSSException(3);
         }
      }
      if (gssCredential!= null )
      {
         try
         {
            this.credential = ((CredentialImpl)gssCredential);
         }
         catch (ClassCastException e)
         {
            throw new GSSException(9);
         }
      }
      this.credential = (( CredentialImpl)gssCredential);

      this.mech = mechOid;
      this.mechanisms = new  Vector( availableMechanisms.length);
      // With an explicit Oid, every available entry whose getMech equals it is kept, duplicates
      // included; with none, the credential's mechanism order decides, so a null credential in
      // that case ends in NullPointerException.
      if (mechOid!= null )
      {
         for (int i = 0; i < availableMechanisms.length; i++)
         {
            if (availableMechanisms[i].getMech().equals(mechOid ) )
            {
               this.mechanisms.addElement(availableMechanisms[i]);
            }
         }
      }
      else
      {
         // No mechanism requested: take every mechanism the credential supports, in its order
         Oid[] credentialMechs = this.credential.getMechs();
         for (int i = 0; i < credentialMechs.length; i++)
         {
            for (int j = 0; j < availableMechanisms.length; j++)
            {
               // The break keeps one entry per credential Oid: credential [A, B] against available
               // [B, C, A] gives candidates [A, B].
               if (availableMechanisms[j].getMech().equals(credentialMechs[i] ) )
               {
                  this.mechanisms.addElement(availableMechanisms[j]);
                  break;
               }
            }
         }
      }
      // Also reached when the requested Oid matches no available mechanism.
      if (this.mechanisms.size() == 0 )
      {
         throw new GSSException(2, 0, "no mechanism");
      }
      this.lifetime = requestedLifetime;
      this.initialized = true;
   }

public byte[] initSecContext(byte[] inputToken, int offset, int length)
throws GSSException
{
   try
   {
      if (!this.initialized )
      {
         throw new GSSException(15);
      }
      // After a success, the chosen context handles every further token exchange.
      if (!this.firstAttempt )
      {
         return this.context.initSecContext(inputToken, offset, length);
      }
      // A null token becomes an empty array; offset and length are passed on unchanged.
      if (inputToken == null )
      {
         inputToken = new byte[0];
      }
      if (this.mechanisms.size() == 0 )
      {
         throw new GSSException(11, 0, "No requested mechnanism.");
      }
      // Try each candidate mechanism until one produces an initial token
      Enumeration candidates = this.mechanisms.elements();
      while (candidates.hasMoreElements() )
      {
        GSSMechanism mechanism = (GSSMechanism)candidates.nextElement();
         GSSName mechName = null;
         // A target name with no form for this mechanism skips it; with no target name, null is
         // passed as the name.
         if (this.serviceName!= null )
         {
            mechName = this.serviceName.getMechanismName(mechanism);
            if (mechName == null )
            {
               continue;
            }
         }
         GSSCredential mechCredential = null;
         if (this.credential!= null )
         {
            mechCredential = this.credential.getMechanismCredential(mechanism);
         }
         if (!mechanism.initable(mechCredential, mechName, this.lifetime, this.contextFlags) )
         {
           LogUtil.log("Skipping mechanism", mechanism);
         }
         else
         {
            this.context = mechanism.getContextForInit(mechName, mechCredential, this.lifetime, this.contextFlags);
            // Set before the attempt, so after a failed try getMech reports that mechanism until
            // another is tried.
            this.mech = mechanism.getMech();
            try
            {
               byte[] outputToken = this.context.initSecContext(inputToken, offset, length);
               // Set only on success; when every candidate fails or is skipped, FAILURE (11) is
               // thrown below and the next call restarts the search from the first candidate.
               this.firstAttempt = false;
               return outputToken;
            }
            catch (GSSException e)
            {
               // fall through to the next mechanism
            }
         }
      }
      throw new GSSException(11, 0, "Cannot initiate context.");
   }
   catch (NullPointerException ex)
   {
      throw ex;
   }
   catch (IndexOutOfBoundsException ex)
   {
      throw ex;
   }
   catch (IllegalArgumentException ex)
   {
      throw ex;
   }
}

   /**
    * Returns the requested Oid, null if none was given or after the first constructor, until a
    * candidate is tried, then the last one tried.
    */
   public Oid getMech()
   throws GSSException
   {
   try   {      return this.mech;    }
   catch (NullPointerException ex)   {      throw ex;    }
   catch (IllegalArgumentException ex)   {      throw ex;    }
   }
}
