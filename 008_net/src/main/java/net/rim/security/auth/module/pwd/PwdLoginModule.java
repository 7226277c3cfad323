package net.rim.security.auth.module.pwd;

import java.io.IOException;
import java.util.Set;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import net.rim.ippp.principal.NamedPrincipal;
import net.rim.ippp.principal.callback.PasswordPromptCallback;
import net.rim.security.auth.module.LoginModuleBase;
import net.rim.shared.SharedLogger;

/**
 * This is the PWD version of LoginModule which extends LoginModuleBase
 */
public class PwdLoginModule extends LoginModuleBase {

   public PwdPrivateCredential credential;
   public String loginName;
   public String accountName;
   public String domain;
   public boolean loggedIn = false;
   public boolean committed = false;

   /**
    * Always returns false; nothing is removed from the Subject here.
    */
   public boolean logout() throws LoginException {
      return false;
   } /* end of method logout() */

   public boolean login() throws LoginException {
      loggedIn = false;
      Callback callbacks[] = null;

      try {
         if (callbackHandler == null) {
            throw new LoginException(SharedLogger.getResource("NO_CALLBACKHANDLER"));
         } else {
            // Index 0 must receive the name and index 1 the password, because the casts below rely
            // on this order.
            callbacks = new Callback[2];
            callbacks[0] = new PasswordPromptCallback();
            callbacks[1] = new PasswordCallback("non-interactive", false);

            try {
               callbackHandler.handle(callbacks);
            } catch (IOException ioe) {
               throw new LoginException(ioe.toString());
            } catch (UnsupportedCallbackException uce) {
               // A handler that cannot serve either callback ends the login with a localized
               // message that names that callback.
               throw new LoginException(SharedLogger.getResource("ERROR") + ": " + uce.getCallback().toString() + " " + SharedLogger.getResource("GARNER_AUTH_INFO"));
            }
            loginName = ((PasswordPromptCallback)callbacks[0]).getName();
            // The handler's copy is cleared on the next line, so after that the password lives on
            // only in the credential built below.
            char[] pwd = ((PasswordCallback)callbacks[1]).getPassword();
            ((PasswordCallback)callbacks[1]).clearPassword();
            // check to see if loginName has a domain
            // if it does then it must be stripped

            int atLocation = loginName.indexOf('@');
           
            if (atLocation != -1) {
               accountName = loginName.substring(0, atLocation);
               domain = loginName.substring(atLocation + 1); // 1 past '@'
               // switch around to domain\account form
               accountName = domain + "\\" + accountName;
            } else {
               accountName = loginName;
            }

            // Clearing domain means commit takes its no-domain branch after this login and names
            // the principal by accountName alone.
            domain = null;

            credential = new PwdPrivateCredential(new String(pwd));
            loggedIn = true;
         }
      } finally {
      }

      return loggedIn;
   } /* end of method login() */

   public boolean commit() throws LoginException {
      if (loggedIn == false) {
         return false;
      } else {
         Set principals = subject.getPrincipals(); // the Subject principals
         NamedPrincipal loginPrincipal = null;
         
         if (domain != null){
        	 loginPrincipal = new NamedPrincipal(accountName + "@" + domain);
         } else {
        	 loginPrincipal = new NamedPrincipal(accountName);
         }
         
         // The enabled principal and the password credential are added to the Subject's principal
         // set and private credential set, and committed records that this has happened.
         loginPrincipal.enabled = true;
         
         
         principals.add(loginPrincipal);

         Set credentials = subject.getPrivateCredentials();

         credentials.add(credential);

         committed = true;
         return true;
      }
   } /* end of method commit() */

   public boolean abort() throws LoginException {
      return false;
   } /* end of method abort() */

} /* end of class PwdLoginModule */
