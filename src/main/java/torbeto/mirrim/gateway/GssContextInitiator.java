/*
 * Chooses a GSS mechanism for starting a security context and hands the token exchange to that
 * mechanism. The first constructor checks the types of the target name and credential, builds an
 * ordered list of candidate mechanisms and marks the object initialized. On its first call,
 * initSecContext walks that list and keeps the first mechanism whose context returns a token;
 * every later call goes straight to that context. getMech reports the requested mechanism until
 * one is chosen, and the chosen one after that.
 */
package torbeto.mirrim.gateway;

import java.util.Enumeration;
import java.util.Vector;

import net.rim.jgss.spi.GSSMechanism;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class GssContextInitiator extends NullGssContext {
   private GSSContext context;
   /**
    * Set only when the name passed in is a GssNameHolder; it supplies a separate name for each
    * candidate mechanism.
    */
   private GssNameHolder targetName;
   private ServiceCredential credential;
   private Oid mechanism;
   private int contextFlags;
   /**
    * True only after the first constructor ends with at least one candidate; until then
    * initSecContext throws straight away.
    */
   private boolean initialized;
   private Vector mechanisms;
   /**
    * Always 0 here, and passed unchanged to initable and getContextForInit.
    */
   private short lifetime = 0;
   /**
    * Stays true until some mechanism returns a token; while it is true, each call starts the
    * search over the candidates again.
    */
   private boolean firstAttempt = true;

   public GssContextInitiator(GSSName name, Oid mech, GSSCredential credential, int flags, GSSMechanism[] availableMechanisms) throws GSSException {
      super();
      // A null or empty array skips everything and reaches the "no implementation" exception.
      if (availableMechanisms != null && availableMechanisms.length != 0) {
         int j;
         if (name != null) {
            try {
               this.targetName = (GssNameHolder) name;
            } catch (ClassCastException e) {
               throw new GSSException(3);
            }
         }

         if (credential != null) {
            try {
               this.credential = (ServiceCredential) credential;
            } catch (ClassCastException e) {
               throw new GSSException(9);
            }
         }

         this.credential = (ServiceCredential) credential;
         this.mechanism = mech;
         this.mechanisms = new Vector(availableMechanisms.length);
         int i;
         // With an explicit mechanism, only the available entries whose Oid equals it are kept.
         // Otherwise the order comes from the credential's mechanisms, or from the available
         // entries when no credential is given.
         if (mech != null) {
            // A requested Oid that matches no available entry leaves the list empty, which throws
            // "no mechanism" below.
            for(i = 0; i < availableMechanisms.length; ++i) {
               if (availableMechanisms[i].getMech().equals(mech)) {
                  this.mechanisms.addElement(availableMechanisms[i]);
               }
            }
         } else if (this.credential == null) {
            for(i = 0; i < availableMechanisms.length; ++i) {
               this.mechanisms.addElement(availableMechanisms[i]);
            }
         } else {
            // Keep the credential's mechanisms in their order, as far as they are available
            Oid[] credentialMechs = this.credential.getMechs();

            // Example: available A, B, C and credential mechanisms C, X, A give the candidates C
            // then A; X has no match and is skipped, and the break keeps a repeated available
            // entry from being added twice.
            for(i = 0; i < credentialMechs.length; ++i) {
               for(j = 0; j < availableMechanisms.length; ++j) {
                  if (availableMechanisms[j].getMech().equals(credentialMechs[i])) {
                     this.mechanisms.addElement(availableMechanisms[j]);
                     break;
                  }
               }
            }
         }

         if (this.mechanisms.size() == 0) {
            throw new GSSException(2, 0, "no mechanism");
         } else {
            this.contextFlags = flags;
            this.initialized = true;
         }
      } else {
         throw new GSSException(2, 0, "no implementation");
      }
   }

   /**
    * Every field keeps its default value, so initialized stays false and initSecContext on such an
    * object always throws.
    */
   public GssContextInitiator(GSSCredential credential, GSSMechanism[] availableMechanisms) {
   }

   public byte[] initSecContext(byte[] token, int offset, int length) throws GSSException {
      try {
         try {
            if (!this.initialized) {
               throw new GSSException(15);
            } else if (!this.firstAttempt) {
               return this.context.initSecContext(token, offset, length);
            } else {
               // A null first token becomes an empty array; later calls pass the token along as
               // given.
               if (token == null) {
                  token = new byte[0];
               }

               if (this.mechanisms.size() == 0) {
                  throw new GSSException(11, 0, "No requested mechnanism.");
               } else {
                  GSSName name = null;
                  Enumeration enumeration = this.mechanisms.elements();

                  // Try each candidate mechanism until one produces an initial token
                  while(enumeration.hasMoreElements()) {
                     GSSMechanism candidate = (GSSMechanism)enumeration.nextElement();
                     // Reset for each candidate so that a name resolved for an earlier mechanism
                     // is not reused.
                     name = null;
                     if (this.targetName != null) {
                        name = this.targetName.getNameForMechanism(candidate);
                        // A mechanism for which the holder returns no name is skipped without the
                        // log line below.
                        if (name == null) {
                           continue;
                        }
                     }

                     GSSCredential mechCredential = null;
                     if (this.credential != null) {
                        mechCredential = this.credential.getCredentialForMechanism(candidate);
                     }

                     if (candidate.initable(mechCredential, name, this.contextFlags, this.lifetime)) {
                        this.context = candidate.getContextForInit(name, mechCredential, this.contextFlags, this.lifetime);
                        // Both fields are set before the token attempt, so after a failed attempt
                        // getMech reports this candidate until a later one replaces it.
                        this.mechanism = candidate.getMech();

                        try {
                           byte[] output = this.context.initSecContext(token, offset, length);
                           this.firstAttempt = false;
                           return output;
                        } catch (GSSException e) {
                           // A candidate whose first token fails is dropped silently, and the loop
                           // moves to the next one.
                           continue;
                        }
                     }

                     // Reached only when initable returns false for this candidate.
                     GssLogger.log("Skipping mechanism", candidate);
                  }

                  // All candidates are used up; firstAttempt stays true, so a later call walks the
                  // whole list again.
                  throw new GSSException(11, 0, "Cannot initiate context.");
               }
            }
         } catch (NullPointerException e) {
            throw e;
         } catch (IndexOutOfBoundsException e) {
            throw e;
         }
      } catch (IllegalArgumentException e) {
         throw e;
      }
   }

   /**
    * Gives the requested Oid, which may be null, before the first token succeeds, and the chosen
    * mechanism afterward.
    */
   public Oid getMech() throws GSSException {
      Oid result;
      try {
         result = this.mechanism;
      } catch (IllegalArgumentException e) {
    throw e;
      } catch (NullPointerException e) {
    throw e;
      }

      return result;
   }
}
