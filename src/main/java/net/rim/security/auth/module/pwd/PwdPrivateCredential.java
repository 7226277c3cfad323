package net.rim.security.auth.module.pwd;

import net.rim.ippp.principal.PrincipalMarker;

public class PwdPrivateCredential extends PrincipalMarker {

   /**
    * Transient keeps the password out of Java serialization of this object.
    */
   private transient StringBuffer password;

   public PwdPrivateCredential(String pwd) {
      this.password = new StringBuffer(pwd);
   } /* end of pwd constructor */

   public String getPassword() {
      return password.toString();
   } /* end of method getPassword() */

} /* end of class PwdPrivateCredential */
