/*
 * Builds a fixed certificate blacklist when the object is constructed and stores it through the
 * add methods inherited from CertificateListBase. The constructor runs three private loaders in a
 * set order. Each loader builds DistinguishedName objects one attribute at a time and passes them,
 * with hex serial strings and a status, to addDefinitionSerial or addDefinitionKey. Name building
 * sits in try blocks that log an InvalidNameException and carry on, so a bad name in one group
 * does not stop the groups after it. The long list of unnamed serials goes through addSerial
 * outside any try. getVersion returns a constant that does not follow the content.
 */
package net.rim.security.blacklist;

import javax.naming.InvalidNameException;

import net.rim.security.dn.DistinguishedName;
import net.rim.security.dn.X500AttributeType;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Fills the blacklist once, in the constructor, and holds no other state. It makes three kinds of
 * entry. addDefinitionSerial pairs a serial with an issuer name. addDefinitionKey keys an entry by
 * a subject name. addSerial takes a serial with no name.
 */
final class CertificateBlacklistLoader extends CertificateListBase {

  /**
   * getVersion reports this value. It is a fixed constant and does not change when entries are
   * added or removed below.
   */
  private final static int VERSION = 0;

  /**
   * Default constructor which loads all of the certificates in the list.
   */
  CertificateBlacklistLoader() {
    // Each add method catches its own InvalidNameException, so the constructor never fails on a
    // bad name. A failure only drops the entries of that one group, and the next groups still
    // load.
    addUtnCertificates();
    // The DigiNotar root and the list of serials without an issuer load between the UTN group and
    // the legacy group. Each group is wrapped in its own try, so a failure in one does not stop
    // the others.
    addDiginotarAndRevokedCertificates();
    // The legacy groups load last. Inside this method, each issuer has a separate try, so a bad
    // name for one issuer does not skip the other two.
    addLegacyCertificates();
  }

  /*
   * @see net.rim.security.blacklist.CertificateListBase#getVersion()
   */
  @Override
  public int getVersion() {
    // Always returns VERSION, which is 0 here, whatever entries the constructor added.
    return VERSION;
  }

  
  /**
   * Adds the leaf certificates issued under the UTN-USERFirst-Hardware name to the blacklist.
   */
  private void addUtnCertificates() {
    
    // An InvalidNameException anywhere in this block ends it at that point. If an addRdn call
    // throws, none of the nine UTN serials are added. If a later call throws, only the serials
    // after it are lost.
    try {
      // One name object is built here and passed with every serial in this block. All nine entries
      // therefore carry the same issuer attributes.
      DistinguishedName distinguishedName = new DistinguishedName();
      // The common name is added first. Every name built in this class starts with a COMMON_NAME
      // call, but the attributes after it come in an order that varies from group to group. This
      // one goes country, locality, organization, unit, then state. Nothing in the shown code
      // tells whether DistinguishedName compares attributes by position, so keep these calls in
      // this order when you edit a value.
      distinguishedName.addRdn(X500AttributeType.COMMON_NAME, "UTN-USERFirst-Hardware");
      // Country is the two-letter value US, the same country value the first name in
      // addLegacyCertificates uses. The two names are still built as separate objects, so a shared
      // value ties nothing together, and editing one leaves the other as it is.
      distinguishedName.addRdn(X500AttributeType.COUNTRY, "US");
      // LOCALITY is added only in this name. None of the other four names built in this class uses
      // the attribute, so this is the only place to change it.
      distinguishedName.addRdn(X500AttributeType.LOCALITY, "Salt Lake City");
      // The organization value contains spaces and is passed as one string. This class does no
      // quoting or escaping of its own before handing it to addRdn.
      distinguishedName.addRdn(X500AttributeType.ORGANIZATION, "The USERTRUST Network");
      // The unit value is a web address with a colon and slashes, passed as plain text. This class
      // does not escape or check it before the call, so whatever addRdn does with those characters
      // decides whether this block goes on or drops into the catch.
      distinguishedName.addRdn(X500AttributeType.ORGANIZATIONAL_UNIT, "http://www.usertrust.com");
      // STATE is the last attribute and, like LOCALITY, appears only in this name. After this call
      // the method makes no more addRdn calls, so the object holds six attributes when it is first
      // passed to addDefinitionSerial.
      distinguishedName.addRdn(X500AttributeType.STATE, "UT");
      // Serials are written as hex in four-digit groups: this one is eight groups, 16 bytes. A
      // 17-byte serial puts its leading 00 in its own group so the rest still splits into fours.
      // For example, the byte list 0,F5,C8,6A,... further down is written "00 F5C8 6AF3 ...". When
      // a serial is changed, the byte-list comment above it and the string have to be changed
      // together.
      addDefinitionSerial("047E CBE9 FCA5 5F7B D09E AE36 E10C AE1E", distinguishedName, CertificateStatus.REVOKED);

      // "0,F5,C8,6A,F3,61,62,F1,3A,64,F5,4F,6D,C9,58,7C,06"
      addDefinitionSerial("00 F5C8 6AF3 6162 F13A 64F5 4F6D C958 7C06", distinguishedName, CertificateStatus.REVOKED);

      // "0,D7,55,8F,DA,F5,F1,10,5B,B2,13,28,2B,70,77,29,A3"
      addDefinitionSerial("00 D755 8FDA F5F1 105B B213 282B 7077 29A3", distinguishedName, CertificateStatus.REVOKED);

      // "39,2A,43,4F,0E,07,DF,1F,8A,A3,05,DE,34,E0,C2,29"
      addDefinitionSerial("392A 434F 0E07 DF1F 8AA3 05DE 34E0 C229", distinguishedName, CertificateStatus.REVOKED);

      // "3E,75,CE,D4,6B,69,30,21,21,88,30,AE,86,A8,2A,71"
      addDefinitionSerial("3E75 CED4 6B69 3021 2188 30AE 86A8 2A71", distinguishedName, CertificateStatus.REVOKED);

      // "0,E9,02,8B,95,78,E4,15,DC,1A,71,0A,2B,88,15,44,47"
      addDefinitionSerial("00 E902 8B95 78E4 15DC 1A71 0A2B 8815 4447", distinguishedName, CertificateStatus.REVOKED);

      // "0,92,39,D5,34,8F,40,D1,69,5A,74,54,70,E1,F2,3F,43"
      addDefinitionSerial("00 9239 D534 8F40 D169 5A74 5470 E1F2 3F43", distinguishedName, CertificateStatus.REVOKED);

      // "0,B0,B7,13,3E,D0,96,F9,B5,6F,AE,91,C8,74,BD,3A,C0"
      addDefinitionSerial("00 B0B7 133E D096 F9B5 6FAE 91C8 74BD 3AC0", distinguishedName, CertificateStatus.REVOKED);

      // "0,D8,F3,5F,4E,B7,87,2B,2D,AB,06,92,E3,15,38,2F,B0"
      addDefinitionSerial("00 D8F3 5F4E B787 2B2D AB06 92E3 1538 2FB0", distinguishedName, CertificateStatus.REVOKED);
    }
    catch (InvalidNameException e) {
      // Every catch block in this class logs under the same "CertificateBlacklist" pane. The
      // exception is not rethrown, so the caller gets a blacklist that is missing this group with
      // no other sign of it. This log entry is the only record of the failure.
      PaneLogAttribute pla = new PaneLogAttribute("CertificateBlacklist");
      // The ERROR text is a fixed string that names a whole group, not the attribute or serial
      // that failed. Any detail sits only in the exception appended next. Because every catch
      // shares the pane name, this text is what a search over the pane has to match to find this
      // particular failure.
      pla.appendPair("ERROR", "Failed to add Comodo Leaf Certificates");
      // appendThrowable adds the exception to the same pane record under the EXCEPTION key. The
      // single log call below then writes the message and its cause together as one entry instead
      // of two.
      pla.appendThrowable("EXCEPTION", e);
      // The record is logged at LogService.LEVEL_ERROR. A new pane attribute is built in each
      // catch and used for only this one call, so nothing from one failure is carried into the log
      // entry of another.
      SharedLogger.log(LogService.LEVEL_ERROR, pla);
      // The stack trace is logged separately from the pane entry above, so it appears even where
      // only the trace output is kept.
      SharedLogger.logStackTraceOfThrowable(e);
    }
  }  
  /**
   * Adds the GTE CyberTrust, Entrust and Digisign certificates to the blacklist.
   */
  private void addLegacyCertificates() {
    
    // Covers the GTE CyberTrust name and its one serial. A failure here leaves the Entrust and
    // Digisign groups below untouched.
    try {
      // A new DistinguishedName per issuer keeps the attributes of one issuer out of the name of
      // the next.
      DistinguishedName distinguishedName = new DistinguishedName();
      // The first legacy name has four attributes: common name, country, organization and unit. It
      // has no locality, state or email. It gets its own object, so the single serial below is
      // paired with these four attributes alone.
      distinguishedName.addRdn(X500AttributeType.COMMON_NAME, "GTE CyberTrust Global Root");
      // The country value repeats the one in the first name of the class, but the two objects are
      // independent. Changing one does not affect the other.
      distinguishedName.addRdn(X500AttributeType.COUNTRY, "US");
      // The organization is a string literal, like every value in this class. These names can
      // change only by editing this source, because nothing is read from outside at run time.
      distinguishedName.addRdn(X500AttributeType.ORGANIZATION, "GTE Corporation");
      // The unit value contains a comma and a period. It is passed whole, with no escaping, and
      // addRdn is left to treat it as one value. The serial after it has eight hex digits, two
      // full four-digit groups, so it has none of the short trailing group used by the three-byte
      // serials of the last group.
      distinguishedName.addRdn(X500AttributeType.ORGANIZATIONAL_UNIT, "GTE CyberTrust Solutions, Inc.");
      
      // 07 27 14 A9
      addDefinitionSerial("0727 14A9", distinguishedName, CertificateStatus.REVOKED);
    }
    catch (InvalidNameException e) {
      // This catch repeats the five steps used by every catch here: build a pane attribute, add
      // the message, add the exception, log at error level, then log the stack trace. The class
      // has no shared helper for this, so a change to the logging pattern has to be made in each
      // copy.
      PaneLogAttribute pla = new PaneLogAttribute("CertificateBlacklist");
      // This ERROR text is the same, word for word, as the one in the next catch. The pair alone
      // therefore does not show which of the two legacy groups failed; only the exception and
      // stack trace logged with it are left to tell the two entries apart.
      pla.appendPair("ERROR", "Failed to add DigiCert Snd. Bhd Compromised Certificates - Intermediate Certificates");
      // The exception has to be appended before the log call below, because that call is the point
      // where the record is handed over.
      pla.appendThrowable("EXCEPTION", e);
      // The catch handles the exception fully and does not rethrow, so this try block ends
      // normally and the method goes straight on to the next try block.
      SharedLogger.log(LogService.LEVEL_ERROR, pla);
      SharedLogger.logStackTraceOfThrowable(e);
    }
   
    // Entrust gets its own try and its own name, so a bad name here loses only its one serial.
    try {
      // This is a new DistinguishedName, separate from the one in the try above. That object went
      // out of scope when its block ended, so nothing added to it can reach this name.
      DistinguishedName distinguishedName = new DistinguishedName();
      // The common name holds parentheses and digits. Like the other values, it is a literal
      // passed straight to addRdn, and this class runs no checks on it.
      distinguishedName.addRdn(X500AttributeType.COMMON_NAME, "Entrust.net Certification Authority (2048)");
      // This is the only name in the class built without a COUNTRY attribute. It goes straight
      // from common name to organization.
      distinguishedName.addRdn(X500AttributeType.ORGANIZATION, "Entrust.net");
      // This is the first of two ORGANIZATIONAL_UNIT values. The finished name has four
      // attributes, two of the same type, and this value is added before the second one.
      distinguishedName.addRdn(X500AttributeType.ORGANIZATIONAL_UNIT, "(c) 1999 Entrust.net Limited");
      // This is the second ORGANIZATIONAL_UNIT in the same name. Both values are added, in this
      // order.
      distinguishedName.addRdn(X500AttributeType.ORGANIZATIONAL_UNIT, "www.entrust.net/CPS_2048 incorp. by ref. (limits liab.)");
      
      // 4C 0E 63 6A
      addDefinitionSerial("4C0E 636A", distinguishedName, CertificateStatus.REVOKED);
    }
    catch (InvalidNameException e) {
      // Control comes here if the try above throws InvalidNameException. When the catch ends,
      // control falls through to the third try in this method. The pane attribute made here is a
      // local, so it is dropped once the catch is done.
      PaneLogAttribute pla = new PaneLogAttribute("CertificateBlacklist");
      // This is the same ERROR text as the catch above. Log entries from these two catches differ
      // only in the exception that is appended and traced.
      pla.appendPair("ERROR", "Failed to add DigiCert Snd. Bhd Compromised Certificates - Intermediate Certificates");
      pla.appendThrowable("EXCEPTION", e);
      SharedLogger.log(LogService.LEVEL_ERROR, pla);
      SharedLogger.logStackTraceOfThrowable(e);
    }
    
    // DigiCert Snd. Bhd Compromised Certificates
    try {
      // Digisign gets its own try. All 22 serials below share this name, and all are lost if any
      // addRdn call throws.
      DistinguishedName distinguishedName = new DistinguishedName();
      // These serials are three bytes each. They are written as one four-digit group and one
      // two-digit group, so "3FB3 BB" is the bytes 3F B3 BB, as the comment above each entry
      // shows.
      distinguishedName.addRdn(X500AttributeType.COMMON_NAME, "Digisign Server ID - (Enrich)");
      // Country is set to MY. The four attributes here come in the same order as in the first
      // legacy name (common name, country, organization, unit), though with different values.
      distinguishedName.addRdn(X500AttributeType.COUNTRY, "MY");
      // The organization string is passed exactly as written. This class does not normalize its
      // spelling, case or punctuation, so how a certificate's issuer lines up with it depends on
      // how DistinguishedName compares values.
      distinguishedName.addRdn(X500AttributeType.ORGANIZATION, "Digicert Sdn. Bhd.");
      // This is the last attribute; the method adds nothing to the name after this call. Several
      // serials below differ only in their final byte, for example "479B B4", "479B BB" and "479B
      // B0". The two-digit group is the part to check first when editing this list.
      distinguishedName.addRdn(X500AttributeType.ORGANIZATIONAL_UNIT, "457608-K");
      
      // 3F B3 BB
      addDefinitionSerial("3FB3 BB", distinguishedName, CertificateStatus.REVOKED);
      
      // 40 F6 9B
      addDefinitionSerial("40F6 9B", distinguishedName, CertificateStatus.REVOKED);
      
      // 49 15 9A
      addDefinitionSerial("4915 9A", distinguishedName, CertificateStatus.REVOKED);
      
      // 47 6B FD
      addDefinitionSerial("476B FD", distinguishedName, CertificateStatus.REVOKED);
      
      // 48 E5 7A
      addDefinitionSerial("48E5 7A", distinguishedName, CertificateStatus.REVOKED);
      
      // 3E E6 3F
      addDefinitionSerial("3EE6 3F", distinguishedName, CertificateStatus.REVOKED);
      
      // 3E E9 1D
      addDefinitionSerial("3EE9 1D", distinguishedName, CertificateStatus.REVOKED);
      
      // 47 35 B8
      addDefinitionSerial("4735 B8", distinguishedName, CertificateStatus.REVOKED);
      
      // 3E DA 1A
      addDefinitionSerial("3EDA 1A", distinguishedName, CertificateStatus.REVOKED);
      
      // 49 3B 0C
      addDefinitionSerial("493B 0C", distinguishedName, CertificateStatus.REVOKED);
      
      // 3E DA 1D
      addDefinitionSerial("3EDA 1D", distinguishedName, CertificateStatus.REVOKED);
      
      // 41 38 55
      addDefinitionSerial("4138 55", distinguishedName, CertificateStatus.REVOKED);
      
      // 48 D5 80
      addDefinitionSerial("48D5 80", distinguishedName, CertificateStatus.REVOKED);
      
      // 47 64 07
      addDefinitionSerial("4764 07", distinguishedName, CertificateStatus.REVOKED);
      
      // 47 D9 77
      addDefinitionSerial("47D9 77", distinguishedName, CertificateStatus.REVOKED);
      
      // 47 9B B4
      addDefinitionSerial("479B B4", distinguishedName, CertificateStatus.REVOKED);
      
      // 47 90 0B
      addDefinitionSerial("4790 0B", distinguishedName, CertificateStatus.REVOKED);
      
      // 47 9B BB
      addDefinitionSerial("479B BB", distinguishedName, CertificateStatus.REVOKED);
      
      // 47 9B B0
      addDefinitionSerial("479B B0", distinguishedName, CertificateStatus.REVOKED);
      
      // 47 D9 08
      addDefinitionSerial("47D9 08", distinguishedName, CertificateStatus.REVOKED);
      
      // 48 AF 30
      addDefinitionSerial("48AF 30", distinguishedName, CertificateStatus.REVOKED);
      
      // 49 3E 98
      addDefinitionSerial("493E 98", distinguishedName, CertificateStatus.REVOKED);
    }
    catch (InvalidNameException e) {
      // Control reaches this catch only from the third try in this method. Its ERROR text ends in
      // Leaf Certificates, while the two catches above end in Intermediate Certificates, so a log
      // entry from this group can be told apart from those two.
      PaneLogAttribute pla = new PaneLogAttribute("CertificateBlacklist");
      // The message names the group, not a serial. Up to 22 serials share this one try, so the log
      // does not show how many of them were added before the exception.
      pla.appendPair("ERROR", "Failed to add DigiCert Snd. Bhd Compromised Certificates - Leaf Certificates");
      pla.appendThrowable("EXCEPTION", e);
      // After this catch, addLegacyCertificates returns normally to the constructor. Because it is
      // the last loader the constructor calls, the object is finished with whatever entries went
      // in before the failure.
      SharedLogger.log(LogService.LEVEL_ERROR, pla);
      SharedLogger.logStackTraceOfThrowable(e);
    }
  }

  /**
   * Adds the DigiNotar root certificate as untrusted and a list of revoked
   * serial numbers to the blacklist.
   */
  private void addDiginotarAndRevokedCertificates() {
  
    // Add the diginotar root certificate to the blacklist
    try {
      // This name is built in its own try, so a failure here skips only the DigiNotar root entry.
      // The addSerial list after the catch is outside any try and is added either way.
      DistinguishedName distinguishedName = new DistinguishedName();
      // The root's name is built in a new object, like the others. Here, though, it is wrapped in
      // a CertificateSubject with KeyMode.DEFINITION instead of being paired with a serial string.
      distinguishedName.addRdn(X500AttributeType.COMMON_NAME, "DigiNotar Root CA");
      // Country is NL. This name's four attributes go in the order common name, country,
      // organization, then email.
      distinguishedName.addRdn(X500AttributeType.COUNTRY, "NL");
      // The organization is a one-word literal, added third, before the email attribute that only
      // this name uses.
      distinguishedName.addRdn(X500AttributeType.ORGANIZATION, "DigiNotar");
      // EMAIL is used only in this name; no other name in the class has it. Its value is a literal
      // string passed like the other values, and this class does no validation of it.
      distinguishedName.addRdn(X500AttributeType.EMAIL, "info@diginotar.nl");
      // This entry is keyed by the subject name rather than a serial. It is given UNTRUSTED, the
      // only status other than REVOKED anywhere in this class.
      addDefinitionKey(new CertificateSubject(KeyMode.DEFINITION, distinguishedName), CertificateStatus.UNTRUSTED);
    }
    catch (InvalidNameException e) {
      // The log message names only the root entry, because that is all this try covers. The
      // addSerial list below runs even when this catch is taken.
      PaneLogAttribute pla = new PaneLogAttribute("CertificateBlacklist");
      // The message mentions only the root certificate. The serial list after this catch is not
      // covered by this try, and this class writes no log entry for those calls.
      pla.appendPair("ERROR", "Failed to add DigiNotar Root CA certificate to blacklist");
      pla.appendThrowable("EXCEPTION", e);
      SharedLogger.log(LogService.LEVEL_ERROR, pla);
      SharedLogger.logStackTraceOfThrowable(e);
    }

    // Revoked serial numbers, added without an issuer name
    addSerial("9532 18B7 04CC 62B2 40A4 D018 0E81 93F2", CertificateStatus.REVOKED);
    // These addSerial calls, starting with the one just above, take no name. Nothing ties them to
    // the DigiNotar name built earlier in this method, and none of them is inside a try.
    addSerial("5F41 FE52 9375 B14B D156 3753 A2C9 C649", CertificateStatus.REVOKED);
    // The usual form in this list is eight four-digit groups: 32 hex digits, or 16 bytes. Unlike
    // the first group, these lines have no byte-list comment above them, so the string itself is
    // the only record of each value and must be checked digit by digit when edited.
    addSerial("22EC 3683 9F44 65E7 A134 7BAE 692F 5D2A", CertificateStatus.REVOKED);
    // None of these entries carries an issuer. Besides the status, the serial string is the only
    // thing each call passes, so the string alone marks the entry.
    addSerial("46AF A275 582E 2734 E2A5 22FC 6C2E 8055", CertificateStatus.REVOKED);
    addSerial("C863 1489 C3A6 AFDE DC70 D6C1 B581 C019", CertificateStatus.REVOKED);
    addSerial("26F6 2AEE 2BAE 06EE 71E7 C48A 2B4D 60FE", CertificateStatus.REVOKED);
    addSerial("B673 9C1A DD2B 5219 6C53 36EF B67B 260F", CertificateStatus.REVOKED);
    addSerial("9E4E 8707 55D9 4CF5 C467 81E6 8349 E3D3", CertificateStatus.REVOKED);
    addSerial("7E82 25F6 B4BE 3D1C 1372 BBC3 65F5 F6B6", CertificateStatus.REVOKED);
    addSerial("FF2E 1BDA A2F4 C951 0265 F726 11DD 0C44", CertificateStatus.REVOKED);
    addSerial("1FE8 4CBE 99E5 D268 4C67 8DEF 7FC0 BDAA", CertificateStatus.REVOKED);
    addSerial("4B72 E849 9738 8299 F583 CB37 60AB 1B20", CertificateStatus.REVOKED);
    addSerial("CF61 9078 DE6C 9D9A 5072 B5E3 B13C A99F", CertificateStatus.REVOKED);
    addSerial("A822 EB37 B735 A63E 6CA9 A996 8008 21FC", CertificateStatus.REVOKED);
    addSerial("E3B6 00B1 0739 B094 AB47 4C88 8D97 250D", CertificateStatus.REVOKED);
    addSerial("36E8 571D 3946 342C 7420 81C0 FAAB 343A", CertificateStatus.REVOKED);
    addSerial("7717 0787 3DA4 91A8 D5CC 5B07 DC50 8C72", CertificateStatus.REVOKED);
    addSerial("1E94 CF79 0658 7BDF 45C4 61FB DD74 3E25", CertificateStatus.REVOKED);
    // These calls compile outside any try only because addSerial declares no checked
    // InvalidNameException. If it ever declared one, this whole list would need a try and a catch
    // like the named groups.
    addSerial("587C D9E3 D9A8 AB10 FDB0 C70B CD8A E728", CertificateStatus.REVOKED);
    addSerial("7ED8 0B93 2050 8DA6 CF5D 96BA 5330 43D7", CertificateStatus.REVOKED);
    addSerial("F86D 1E22 BD20 6847 1E20 136B 3021 0EAE", CertificateStatus.REVOKED);
    addSerial("2C86 9486 EC04 7597 8291 6E68 04DB 48FD", CertificateStatus.REVOKED);
    addSerial("3519 8198 D1BC AFCF 4386 E6B8 87BA E61B", CertificateStatus.REVOKED);
    addSerial("4A66 2BA9 E45D 06FF C50D 1DBB E225 A8BB", CertificateStatus.REVOKED);
    addSerial("899A E120 CD44 FCEC 0FFC D62F 6FC4 BB81", CertificateStatus.REVOKED);
    addSerial("7DD1 6C03 DF04 38B2 BE5F C1D3 E19F 138B", CertificateStatus.REVOKED);
    addSerial("AFE2 6630 8F50 1D49 37C1 AAF0 00C5 6897", CertificateStatus.REVOKED);
    addSerial("53D9 F750 84F2 62FB 4091 27AB 1E04 442E", CertificateStatus.REVOKED);
    addSerial("35EC 664C BD19 42A2 36C3 BA0E B2C6 813F", CertificateStatus.REVOKED);
    addSerial("5C94 C8BD 9D50 4AD8 8D96 5936 EF5F A021", CertificateStatus.REVOKED);
    addSerial("8882 C0A1 D64B ABB7 DB82 073E CD77 722F", CertificateStatus.REVOKED);
    addSerial("81C4 845A 972F 374D 1CE5 8308 4454 DD50", CertificateStatus.REVOKED);
    // A first group that begins with a zero, such as "041D" here, still keeps all four digits.
    // Leaving out the zero would make this string 31 digits long and shift every byte after it.
    addSerial("041D 36BB 4DD3 9E4A CE8C 5B4E 7227 79A4", CertificateStatus.REVOKED);
    addSerial("E6C0 B611 B284 0AAC C400 D03F F27C 86B7", CertificateStatus.REVOKED);
    addSerial("B594 A102 F89A E29A F62D 6896 5F49 0D65", CertificateStatus.REVOKED);
    addSerial("A5BE 654D CCF8 AA3B D315 648D 9579 1229", CertificateStatus.REVOKED);
    addSerial("5B1D D643 B980 A817 F786 7116 97D2 840D", CertificateStatus.REVOKED);
    addSerial("4C06 1626 9A64 A3E5 7BE9 D0EB 9D1B 5997", CertificateStatus.REVOKED);
    addSerial("102C 479D 7061 DB7E F155 BAA6 410B 1120", CertificateStatus.REVOKED);
    addSerial("D162 6570 779A 6932 6628 2F9F DC5A 723F", CertificateStatus.REVOKED);
    // Here the leading zero sits inside the four-digit group "0F50". That differs from the 17-byte
    // serials of the first group, where a whole 00 byte stands in a group of its own ahead of
    // eight full groups.
    addSerial("0F50 0AE6 0BF8 6967 16F2 67C8 0E13 DC09", CertificateStatus.REVOKED);
    addSerial("8B22 BFF4 66E4 1526 658A 568D 4000 70FD", CertificateStatus.REVOKED);
    addSerial("4EF7 05C3 1EFF C85A 0F6F 7452 8C84 A772", CertificateStatus.REVOKED);
    addSerial("771D 89BC A1D2 53D1 B56A 6141 CF29 E1BB", CertificateStatus.REVOKED);
    addSerial("3373 976F B7E8 21DC 3D68 F947 FAED B2B0", CertificateStatus.REVOKED);
    addSerial("30C2 0FFF 9BE7 C3D5 82C8 0BC2 CBEB 0462", CertificateStatus.REVOKED);
    addSerial("C52E DE8F 68B3 9838 8334 4425 2CB6 4F73", CertificateStatus.REVOKED);
    addSerial("9453 9511 8867 5653 13A2 6698 B95F 1E3E", CertificateStatus.REVOKED);
    addSerial("C3AC 6296 FF90 F09B F182 FB81 F865 00DA", CertificateStatus.REVOKED);
    // A group of all zeros, like the fourth group here, is written in full as 0000. Dropping it
    // would shorten the string by two bytes and move every later byte to a different position.
    addSerial("9272 F98C FE35 0000 D6BC AF30 6374 7298", CertificateStatus.REVOKED);
    addSerial("369A AA6A 973D 0F76 321C 532D EDB3 BFC6", CertificateStatus.REVOKED);
    addSerial("7302 4E7C 998B 3DDD 244C FD31 3D5E 43B6", CertificateStatus.REVOKED);
    addSerial("D7FB 96E0 291E BE3E 015E 93E5 86CF C7D1", CertificateStatus.REVOKED);
    addSerial("B01D 8C6F 2D53 73EA BF0C 0031 9E92 AE95", CertificateStatus.REVOKED);
    addSerial("D706 98D2 7E7C FAFD 818D E7E2 EA31 9F7F", CertificateStatus.REVOKED);
    addSerial("9643 10A7 EC83 476C CD99 D889 636A C2BA", CertificateStatus.REVOKED);
    addSerial("5417 57B5 436F 1D0B 3EEA 7DCE 498F 8A0A", CertificateStatus.REVOKED);
    addSerial("8986 A0FC 6FD1 E61B EF2F C745 64A7 0B18", CertificateStatus.REVOKED);
    addSerial("5738 704F 75A3 FF3B 86A6 0A55 96ED 09B3", CertificateStatus.REVOKED);
    addSerial("09E1 C3D2 6BAF 74E6 F9A1 2F9F 3F2D E9A5", CertificateStatus.REVOKED);
    addSerial("81F7 B128 CD71 BD1A 5950 7445 00C7 25D4", CertificateStatus.REVOKED);
    addSerial("26C6 83A0 8871 2B79 3FF4 1D8A 0C0E C045", CertificateStatus.REVOKED);
    addSerial("D037 E21B 2FE6 F19C 0074 6EB5 D632 9AA2", CertificateStatus.REVOKED);
    addSerial("06DB 2187 5784 E535 6A5B 9799 150F 844C", CertificateStatus.REVOKED);
    addSerial("2B33 CB52 AEFF B22E 2330 9D8B C197 6685", CertificateStatus.REVOKED);
    addSerial("B9B4 531C F71C B260 728E 4243 85CD 5C7E", CertificateStatus.REVOKED);
    addSerial("C4FB D4A1 4C59 5ADF B3D2 44FD 6D46 9A53", CertificateStatus.REVOKED);
    addSerial("E656 ED4A A298 EDB4 91B0 B720 868A 112B", CertificateStatus.REVOKED);
    // The list is not sorted. The entries follow no numeric order and are not grouped by leading
    // digit, so you have to search the whole list to find out whether a value is already present.
    addSerial("7507 6EC6 A21D 7E4D A87A 304E 9EDD 0262", CertificateStatus.REVOKED);
    addSerial("27DF 84C1 2BF8 37AC 681F FD26 6393 88F7", CertificateStatus.REVOKED);
    addSerial("94C7 5F32 F100 A3C3 2D47 D01A A98C F9A8", CertificateStatus.REVOKED);
    addSerial("8351 2CC6 895B 4415 14A0 A415 F314 2A6C", CertificateStatus.REVOKED);
    addSerial("3747 FE8B 81CB 6E65 2987 2DE5 075C 3BCB", CertificateStatus.REVOKED);
    addSerial("3387 0AC7 1C7A 8EC6 68CD 6865 B115 84B6", CertificateStatus.REVOKED);
    addSerial("8AA4 4A11 84DC 25F9 A544 2CD6 E139 165D", CertificateStatus.REVOKED);
    addSerial("DC7E 23B3 8C34 EA5C D124 C674 0046 D43C", CertificateStatus.REVOKED);
    addSerial("DB8F 8441 3805 89F4 49EF B9E8 F08E 210C", CertificateStatus.REVOKED);
    addSerial("8663 3B95 7280 BC65 A5AD FD1D 153B DE52", CertificateStatus.REVOKED);
    addSerial("B062 55FA E288 BAA6 6C83 CBF0 3F5D 1609", CertificateStatus.REVOKED);
    addSerial("1A07 D8D6 DDC7 E623 E712 0507 4A05 CEA2", CertificateStatus.REVOKED);
    addSerial("9700 4B3D 856F 362C 3D7C D646 F605 CFA5", CertificateStatus.REVOKED);
    addSerial("2CD3 AA47 3E64 481A BD68 E0B1 0D28 70DF", CertificateStatus.REVOKED);
    addSerial("3E83 78F1 E248 4CE2 3191 0616 E4B9 1030", CertificateStatus.REVOKED);
    addSerial("D448 44E3 38A1 0253 6C0C 238F 76E0 7ED2", CertificateStatus.REVOKED);
    addSerial("ED52 1357 B734 2FB6 B56E 6B7E 03EC EC21", CertificateStatus.REVOKED);
    addSerial("7F3D 3952 19C7 B9B8 C60E 4F52 D933 50B2", CertificateStatus.REVOKED);
    addSerial("BE69 1E23 6870 D901 4EDA 67D3 9B3F 80A9", CertificateStatus.REVOKED);
    addSerial("4BF3 020D 00FF B831 F38A F31E 26B9 049A", CertificateStatus.REVOKED);
    addSerial("440E EA70 5A9F 7915 3560 BFC4 4A13 5D99", CertificateStatus.REVOKED);
    addSerial("E992 0082 2803 AD53 6527 B590 4DAC 046F", CertificateStatus.REVOKED);
    addSerial("63F8 7961 7A3D 48C0 C939 06B6 A5C9 998F", CertificateStatus.REVOKED);
    addSerial("D6BE 783F 1F34 3579 630A A4BE 60C8 B4C8", CertificateStatus.REVOKED);
    addSerial("BB83 3B51 A82F 7EB9 AB5C FF4B 6F0A 589E", CertificateStatus.REVOKED);
    addSerial("8536 6657 3CDB C680 740C AD26 2505 4A22", CertificateStatus.REVOKED);
    addSerial("D62C 3D36 C3A9 A5D8 CFCB 760D 5BCB B1F2", CertificateStatus.REVOKED);
    addSerial("460C 338E 89BA A145 261F 2A06 6C56 862E", CertificateStatus.REVOKED);
    addSerial("5D27 8C8F CD78 9EDA 9DEF 096C 91E1 15E1", CertificateStatus.REVOKED);
    addSerial("CBAE ADD5 764B 5691 A1B0 EF87 AE2B B7C6", CertificateStatus.REVOKED);
    addSerial("331E 3C0B 5B8E D3AC BF72 7A27 4CF9 D432", CertificateStatus.REVOKED);
    addSerial("E566 E18A 28C6 C44C B129 5523 9A38 08E3", CertificateStatus.REVOKED);
    addSerial("5168 F442 BDD4 C424 95DB B1D5 AF23 F5F1", CertificateStatus.REVOKED);
    addSerial("B805 8979 A842 6D1B BC23 3DA0 F76D 5988", CertificateStatus.REVOKED);
    addSerial("8860 FCBF DA75 F43E 6F9A 1C57 6B27 233A", CertificateStatus.REVOKED);
    addSerial("3983 DF8B 4FC3 30B5 8732 9F62 AB8A BB13", CertificateStatus.REVOKED);
    addSerial("79C8 E8B7 DE36 539F FC4B 2B58 2530 5324", CertificateStatus.REVOKED);
    addSerial("06CB B1CC 5115 6C6D 465F 1482 9453 DD68", CertificateStatus.REVOKED);
    addSerial("5149 E0BB A2C4 693B DEE4 FE90 C122 7627", CertificateStatus.REVOKED);
    addSerial("F8E5 E0E2 0250 9A1A 217E 722F 14D9 0EF2", CertificateStatus.REVOKED);
    addSerial("8B10 9763 A2C5 2B0F 8604 6D18 F1BA 9781", CertificateStatus.REVOKED);
    addSerial("4968 F4BD 426A 68FA D9DE 6763 9CCC 639A", CertificateStatus.REVOKED);
    addSerial("09F7 2A16 CF28 D820 B534 8F22 9E1B 9E51", CertificateStatus.REVOKED);
    addSerial("391D DE64 856B EEE6 9D3B 3916 CC9A 00DB", CertificateStatus.REVOKED);
    addSerial("506F C2C4 679A 8F41 0719 851B A5AF 106C", CertificateStatus.REVOKED);
    addSerial("FA8D 23AB 7F1D 4E6B BFD5 1B11 2362 8BE0", CertificateStatus.REVOKED);
    addSerial("B0F8 09BE 90AB ADB2 4964 5B46 334D 46CF", CertificateStatus.REVOKED);
    addSerial("35AB 29CC 8DD8 F95A 0475 16EC BE30 A04F", CertificateStatus.REVOKED);
    addSerial("9559 B104 8CCD 7FF7 BE62 B7AD C23C D4F2", CertificateStatus.REVOKED);
    addSerial("64B2 FDAD 1CD1 C7CB 5A07 874E 50C8 44F7", CertificateStatus.REVOKED);
    // Nothing in this method checks that a string has 32 digits or only hex characters. A dropped
    // or extra digit would reach addSerial exactly as typed.
    addSerial("2B37 4759 3E64 F7F2 FC71 376E 9411 86D5", CertificateStatus.REVOKED);
    addSerial("94CF F91E 9505 CBFC 516C CC58 D67E 5C5D", CertificateStatus.REVOKED);
    addSerial("9059 1A1F B89F 193E 475F 65E8 BF00 8E4C", CertificateStatus.REVOKED);
    addSerial("E7D6 4411 AC8D C64C 98AA 3B50 2FE9 1137", CertificateStatus.REVOKED);
    addSerial("415C A8D0 E287 1004 51C5 8EA6 F1A9 BEB6", CertificateStatus.REVOKED);
    addSerial("3F1B 34F0 9F8B 4A1E ADB4 90BE 47A8 D062", CertificateStatus.REVOKED);
    addSerial("89DB B95E 30DD 1FE8 37ED C505 897B 6502", CertificateStatus.REVOKED);
    addSerial("A413 D725 F567 FAC9 9374 A689 B6CE D868", CertificateStatus.REVOKED);
    addSerial("8CDD EF7B 6B7D 7CC9 2F87 EE79 9810 13C1", CertificateStatus.REVOKED);
    addSerial("07FC 7A1E 115E 83EE 65D5 8D3D 819A B41E", CertificateStatus.REVOKED);
    addSerial("64DC 177E 6DF5 3340 1E74 FFE8 CE4A 9F40", CertificateStatus.REVOKED);
    addSerial("8194 DE4D BCC9 E618 005E 5D50 279F FDE9", CertificateStatus.REVOKED);
    addSerial("FD3E 6F62 BE93 F52A 3439 6747 7A3C E895", CertificateStatus.REVOKED);
    addSerial("B728 7E92 5DAE 571C B53A BBA8 1CD4 721B", CertificateStatus.REVOKED);
    addSerial("1AC1 24BD C167 CE45 5550 40E4 FEC1 5A85", CertificateStatus.REVOKED);
    addSerial("E744 B233 A1FB 1E84 9B58 73CA 2C6D CD0B", CertificateStatus.REVOKED);
    addSerial("9617 8D5A 67B1 0A91 62B2 4801 969F 21F5", CertificateStatus.REVOKED);
    addSerial("6BCD 5FF3 5A6C 8FBE FF86 8222 BF93 933E", CertificateStatus.REVOKED);
    addSerial("3F2A 5ED2 6D98 D86B 0AE7 E876 6711 DB80", CertificateStatus.REVOKED);
    addSerial("7C70 1A08 98D1 B2BF E910 DEB5 EC5F 9095", CertificateStatus.REVOKED);
    addSerial("4B50 25D8 DFAD 3447 F147 419A 3F91 561A", CertificateStatus.REVOKED);
    addSerial("0387 4A58 E365 EF78 44FB 9242 B441 E9EA", CertificateStatus.REVOKED);
    addSerial("94AF CBAA A365 5CB1 4E34 C92B DDA3 F786", CertificateStatus.REVOKED);
    addSerial("1322 01D8 0C07 E9E2 99B5 3BC3 52CA 153B", CertificateStatus.REVOKED);
    addSerial("C57F 2C1E C6B1 349C 6A7E 9204 43AC 5E3A", CertificateStatus.REVOKED);
    addSerial("2D2B D979 3EDE 7482 058D B6F7 DFB1 2590", CertificateStatus.REVOKED);
    addSerial("6FF9 C08B FC8C 81E7 051E 07EF 4FE7 267F", CertificateStatus.REVOKED);
    addSerial("3AA3 46A0 A7BB 0C3D CE13 1619 B522 5D8F", CertificateStatus.REVOKED);
    addSerial("89E6 DDFA 6334 D332 DD7F 9848 EED8 2DF5", CertificateStatus.REVOKED);
    addSerial("EDD4 AE23 A334 95CC 5D77 AE7B A799 C044", CertificateStatus.REVOKED);
    addSerial("E419 5F34 B87B 27EF 7E24 4567 0184 B0E9", CertificateStatus.REVOKED);
    addSerial("8F1A F7A6 B8D3 3A34 05CB D450 BD13 AD75", CertificateStatus.REVOKED);
    addSerial("67D9 B81D E52D 0080 0A41 9B1F 0CE7 2B8A", CertificateStatus.REVOKED);
    addSerial("1809 91AC 8EF5 BE23 5F14 5DFB F1C1 E10F", CertificateStatus.REVOKED);
    addSerial("2470 94DE 015A B4D7 66E2 091E 4D28 FDDE", CertificateStatus.REVOKED);
    // This string is split differently from the lines around it: a lone 00, then seven four-digit
    // groups, then a two-digit 05. That is 2 + 28 + 2 = 32 hex digits, the same 16 bytes as its
    // neighbors, with a zero byte first. The 17-byte serials of the first group put a 00 before
    // eight full groups instead. The method passes the string on without reformatting, so keep the
    // grouping as written.
    addSerial("00 177F B653 6B98 CE40 D54B 8B24 E316 05", CertificateStatus.REVOKED);
    addSerial("905D 960B B92A 4E49 D9DA B2BA 0085 0E3E", CertificateStatus.REVOKED);
    addSerial("CE48 54B3 78D4 C3DA F096 A5AF 2467 476C", CertificateStatus.REVOKED);
    addSerial("D7F6 3EF0 3080 172A D418 2C6D E118 5419", CertificateStatus.REVOKED);
    addSerial("1B95 5942 1496 53EE C3F4 F094 FA96 14BE", CertificateStatus.REVOKED);
    addSerial("4EA9 4341 AA3F 5909 10C7 5DCA 632B 4036", CertificateStatus.REVOKED);
    addSerial("1B67 00B7 C61D 0BE5 2547 DB19 19B7 CC0E", CertificateStatus.REVOKED);
    addSerial("9B2A 3BAA AA00 5CA4 8BD1 39C3 A4B1 B939", CertificateStatus.REVOKED);
    addSerial("886B 5A1E 9322 84ED 2037 9D37 F7EF 7AA6", CertificateStatus.REVOKED);
    addSerial("891E 8AA7 40E0 41AD E3A2 D220 9F0F 6C7E", CertificateStatus.REVOKED);
    addSerial("B776 7539 4408 689D B4B0 B784 945C 0FEA", CertificateStatus.REVOKED);
    addSerial("D632 732D A55E 9AC7 7FFA B946 1135 8B9D", CertificateStatus.REVOKED);
    addSerial("12F7 4F60 7B9A DD06 2035 31FA 47FC 03D6", CertificateStatus.REVOKED);
    addSerial("C49B 6013 C548 CCDC 4958 0A79 55FC 2A7E", CertificateStatus.REVOKED);
    addSerial("531D 226B 4788 72BD 69C0 A65A 364E B08C", CertificateStatus.REVOKED);
    addSerial("5382 CD4C FCE9 97C1 F455 5F1A 0804 4D07", CertificateStatus.REVOKED);
    addSerial("1037 4C98 9E1D F558 5315 2071 063E 3A73", CertificateStatus.REVOKED);
    addSerial("6C12 B408 F7F1 6D2C 716B 6702 D055 7BCD", CertificateStatus.REVOKED);
    addSerial("34D5 D15D 3644 F50E 0B3E EAF0 76B5 E9EE", CertificateStatus.REVOKED);
    addSerial("C8A1 0CF3 34C2 AE63 60B5 A30B 3D86 417D", CertificateStatus.REVOKED);
    addSerial("A3DC 0F15 8765 4D4B C512 0F91 4964 DB48", CertificateStatus.REVOKED);
    addSerial("EE4D CFF5 83AB BA8E EC61 6EAA 111F 860A", CertificateStatus.REVOKED);
    addSerial("C310 CA83 4019 F9AC A7CE AD19 75C9 50B5", CertificateStatus.REVOKED);
    addSerial("7989 76B4 176E 9166 C9DF 6BAF 07DB 4C85", CertificateStatus.REVOKED);
    addSerial("F84E 886C BC5C C324 2716 F1CF B023 93F3", CertificateStatus.REVOKED);
    addSerial("7951 2F7C D70C E4D7 B92E 0C65 BDDA AEA4", CertificateStatus.REVOKED);
    addSerial("DBEA DADD 4068 2FB5 5D81 84FE 0073 A2D9", CertificateStatus.REVOKED);
    addSerial("F588 106B AF63 C570 11D4 6393 5871 BA1C", CertificateStatus.REVOKED);
    addSerial("6FED 4467 7E59 37DC DA85 579F C9DD 0EB5", CertificateStatus.REVOKED);
    addSerial("3297 518C 51D4 645A 7350 FB90 B93C 2DD8", CertificateStatus.REVOKED);
    addSerial("E508 0A59 B3C4 FC10 1538 35DD 45DC 5552", CertificateStatus.REVOKED);
    addSerial("FED3 7DDA BBB0 F507 051F 8D86 46F1 6943", CertificateStatus.REVOKED);
    addSerial("D160 46DC 2E78 CF18 CEE0 1F1D 970E E4B1", CertificateStatus.REVOKED);
    addSerial("10B0 EC09 EA45 E9D1 D1F8 7372 E2D4 C64A", CertificateStatus.REVOKED);
    addSerial("F066 18B2 7900 AB31 5C8A 246D 3CFD 1106", CertificateStatus.REVOKED);
    addSerial("AF77 28B1 4D47 A6FF 7430 8074 E67B 75DC", CertificateStatus.REVOKED);
    addSerial("AB9F FCB0 F7C3 E2B6 AA06 32DE E97F F04E", CertificateStatus.REVOKED);
    addSerial("6791 596F 7699 7FE1 EC23 53D3 21E4 3A4A", CertificateStatus.REVOKED);
    addSerial("C2FD 9993 4B0D 7677 10D1 039E 35EC AFC4", CertificateStatus.REVOKED);
    addSerial("2C26 152C F993 389B 0269 E5F5 B763 C87D", CertificateStatus.REVOKED);
    addSerial("976E 0758 C622 62F5 9E97 F420 33DC 8E1D", CertificateStatus.REVOKED);
    addSerial("8B74 09D0 9791 514D 21D4 A6F6 91EB 7658", CertificateStatus.REVOKED);
    addSerial("0C01 DF15 C29D B48E E2C5 F1DA 3DAB 746D", CertificateStatus.REVOKED);
    addSerial("A179 933B 61E9 0E45 F132 EC17 8034 8F8B", CertificateStatus.REVOKED);
    addSerial("417D 99CE ABBC 1AAD E358 BF53 E192 A6B4", CertificateStatus.REVOKED);
    addSerial("D6F3 710A 57AC 0DA9 AE72 F4B8 29BD 5FE5", CertificateStatus.REVOKED);
    addSerial("A0AE 10CA 410D 9332 9B19 B765 5AA3 18ED", CertificateStatus.REVOKED);
    addSerial("91D0 A345 4E9D FCEB C4A0 3D4C C667 623B", CertificateStatus.REVOKED);
    addSerial("5AA1 A113 6269 19BB 5B62 3708 C5B2 34CA", CertificateStatus.REVOKED);
    addSerial("D10C 080D DF1E CADA 21A0 B9DD 4E40 171C", CertificateStatus.REVOKED);
    addSerial("0F87 026F 9F9E A5AA 24DA 7918 4E46 BE95", CertificateStatus.REVOKED);
    addSerial("5432 FC98 1418 83F7 8089 7BC8 29EB 9080", CertificateStatus.REVOKED);
    addSerial("5744 26C4 4401 2544 6FD2 D304 CF13 3799", CertificateStatus.REVOKED);
    addSerial("7071 2D06 806D 2693 607D F969 79A3 95F2", CertificateStatus.REVOKED);
    addSerial("0FAC 317D D9F9 58CE AC7F 42AD 3CDE 3E3E", CertificateStatus.REVOKED);
    addSerial("2330 77D9 FD64 F6A7 FF4B AD3F A961 D14D", CertificateStatus.REVOKED);
    addSerial("3868 367A D17A 7707 ED7E 19B3 7156 7EDB", CertificateStatus.REVOKED);
    addSerial("0A75 864A 93B8 AF71 09AE A357 CC45 B638", CertificateStatus.REVOKED);
    addSerial("ED15 BCCE 0264 468A 58C2 EFDB C457 A60F", CertificateStatus.REVOKED);
    addSerial("D913 C8AE F97A C762 664F E091 ABDB 0B5B", CertificateStatus.REVOKED);
    addSerial("A2CB D532 ED71 0763 2559 FB06 FAB0 BD70", CertificateStatus.REVOKED);
    addSerial("6E23 5E65 9CC6 CD89 BA68 A292 28B3 7410", CertificateStatus.REVOKED);
    addSerial("500D 882A 9319 9BF0 970E 9662 BE94 6D02", CertificateStatus.REVOKED);
    addSerial("0CC7 0AC8 B1AD BFDA CE8B 5134 1685 8AF2", CertificateStatus.REVOKED);
    addSerial("FF78 9632 B8D4 AECD 94A0 AAB3 3074 A058", CertificateStatus.REVOKED);
    // Each call passes CertificateStatus.REVOKED. To give one serial a different status, change
    // only that call's second argument; the calls share no local state, so the others are
    // unaffected.
    addSerial("8AD2 35C1 0965 2339 BDEA 3AC8 3255 B288", CertificateStatus.REVOKED);
    addSerial("45CF 0B3F 9DA8 D217 6E5C 530C E2A7 4EE6", CertificateStatus.REVOKED);
    addSerial("EC35 8A4B AA38 45EB 24AF 6C0C 34EF B2EB", CertificateStatus.REVOKED);
    addSerial("73FD D6C7 653C DEDC 9ADA 88C8 E97E 5E77", CertificateStatus.REVOKED);
    addSerial("F088 2A36 10A5 E85F 8A17 49B9 779D B73C", CertificateStatus.REVOKED);
    addSerial("FE73 90DB 0D7F 6C64 BA20 FAB8 986B 07AC", CertificateStatus.REVOKED);
    addSerial("8707 7009 D796 F70F C179 F398 BC94 7A0D", CertificateStatus.REVOKED);
    addSerial("4408 7199 1CF0 1E3D 7F58 C45E 203E A5ED", CertificateStatus.REVOKED);
    addSerial("64D2 3596 947A E51A CBC8 A24F AF22 D483", CertificateStatus.REVOKED);
    addSerial("8B01 1DAA 9F3B 72DA 9367 036C 8A89 E80D", CertificateStatus.REVOKED);
    addSerial("61D3 0F6B 8A2A 103D CF37 1DA4 C004 6002", CertificateStatus.REVOKED);
    addSerial("66E4 6E5B 8D57 4281 C935 E634 038E 877B", CertificateStatus.REVOKED);
    addSerial("F84B 75FC E8BD 1FF1 3FA0 79CC 39D4 5164", CertificateStatus.REVOKED);
    addSerial("62F0 9147 B1AC 014D 8892 C0F8 294D 0B66", CertificateStatus.REVOKED);
    addSerial("E7F5 8683 0661 12DC 5EB2 44FC F208 E850", CertificateStatus.REVOKED);
    addSerial("970C 55E7 2E6A 7BFC 5112 D8A0 B57F 2E18", CertificateStatus.REVOKED);
    addSerial("19F1 F7DF BAFD D3F1 2075 B0A2 FA78 848D", CertificateStatus.REVOKED);
    addSerial("9EAF E6D3 8369 7239 64BE 9F4F 198E 3616", CertificateStatus.REVOKED);
    addSerial("3580 30BC 92A9 9B61 E96A EE63 0E32 A9C3", CertificateStatus.REVOKED);
    addSerial("2E34 E592 CABD E89B DE01 E7FB D425 CC93", CertificateStatus.REVOKED);
    addSerial("83EF 7579 05DE CD9F 973C 602F 4B1E 1A96", CertificateStatus.REVOKED);
    addSerial("5BEC EA91 8F7A 1AE9 E8D7 C7A4 C025 65E1", CertificateStatus.REVOKED);
    addSerial("3250 B9BE 0DD0 0A10 64AB C9BF B3BA 5692", CertificateStatus.REVOKED);
    addSerial("314B C4FB 8816 17D7 5B7F CC8A BED1 F919", CertificateStatus.REVOKED);
    addSerial("1034 3E96 7269 927B 5D8F 92DC AE4B F655", CertificateStatus.REVOKED);
    addSerial("657E FAEC 2EDF 760B 9D59 E2D0 0B1B B98A", CertificateStatus.REVOKED);
    addSerial("B031 6BD2 63B0 2879 B364 5F45 DC98 58A0", CertificateStatus.REVOKED);
    addSerial("ED1A 1008 190A 5D16 54D1 38EB 8FD1 154A", CertificateStatus.REVOKED);
    addSerial("AD7C 7F0C FE66 6FBE DEF2 0AA9 5F22 F90B", CertificateStatus.REVOKED);
    addSerial("79C0 3FE0 C81A 3022 DBF8 143B 27E4 0223", CertificateStatus.REVOKED);
    addSerial("FCCF 53CB 3D0A 7149 4AF9 6646 90FF CF84", CertificateStatus.REVOKED);
    addSerial("82BC 18B1 AA5D 59C6 1D0E FDBE A766 4C08", CertificateStatus.REVOKED);
    addSerial("5D43 5267 1C39 6166 70B2 F34C 173A 1F63", CertificateStatus.REVOKED);
    addSerial("6FA3 C481 73B3 B289 943F 113A 8CD9 DB8C", CertificateStatus.REVOKED);
    addSerial("CFAF 9BE4 E5BD 0F5A 75F6 28E4 5E01 78C9", CertificateStatus.REVOKED);
    addSerial("4ADA 28D2 81D3 D14D 19FB 782D 6408 6D0C", CertificateStatus.REVOKED);
    addSerial("0B41 ABEE 6F41 68D3 CDE5 A7D2 23B5 8BC1", CertificateStatus.REVOKED);
    addSerial("1354 8FC1 60BC 5C9F 315A E28C DB49 0E36", CertificateStatus.REVOKED);
    addSerial("5D8D 0D43 6112 7598 2E6A 5490 E7F8 7BD7", CertificateStatus.REVOKED);
    addSerial("C880 AE4D 7927 E6A8 FA7D 456C B03E 9763", CertificateStatus.REVOKED);
    addSerial("8207 2FC8 F8DD 7E6C 0ECE 9B47 185F 0521", CertificateStatus.REVOKED);
    addSerial("90DB 656E 2734 76CC 8367 7825 5582 FA8B", CertificateStatus.REVOKED);
    addSerial("171A 8599 EDE7 11A3 315B C7D6 94CE BEC6", CertificateStatus.REVOKED);
    addSerial("E9EB 8075 F7FE 3683 B431 552C 2D96 2CB0", CertificateStatus.REVOKED);
    addSerial("E6F9 E095 464F 6444 8840 A832 FB34 43DB", CertificateStatus.REVOKED);
    addSerial("C83D 16E9 CB29 DCF3 5F3B 351C B942 FE0D", CertificateStatus.REVOKED);
    addSerial("39B5 DD0E CC85 C3F6 2A72 391D C055 F561", CertificateStatus.REVOKED);
    addSerial("DF3F D6AF BBFB C30C 9AD8 0BF7 64A1 02DB", CertificateStatus.REVOKED);
    addSerial("327B 9A44 3C49 018D 7B0A 97B6 EC22 54B8", CertificateStatus.REVOKED);
    addSerial("8B0E ABAF 922D 4C6E 6917 FCBE 365D D64A", CertificateStatus.REVOKED);
    // These calls run one after another with no handler around them. If one threw an unchecked
    // exception, the rest of this list and the later call to addLegacyCertificates would not run,
    // and the exception would leave the constructor.
    addSerial("4FC2 D72D 6427 CABB E3E8 5945 3865 F43B", CertificateStatus.REVOKED);
    addSerial("53B5 3BF2 F749 97EB EB25 77D6 3DA6 92B7", CertificateStatus.REVOKED);
    addSerial("ABB2 1F43 553F 2695 031A 1C85 355D 7F1C", CertificateStatus.REVOKED);
    addSerial("5563 605F DC2D C865 E2A1 C329 95B5 A086", CertificateStatus.REVOKED);
    addSerial("5DD6 A727 47D9 0C01 8B63 F959 DFE7 C976", CertificateStatus.REVOKED);
    addSerial("CAB7 36FF E7DC B2C4 7ED2 FF88 8428 88E7", CertificateStatus.REVOKED);
    addSerial("9C79 C9FE 1672 7BAC 407B 4AA2 1B15 3A54", CertificateStatus.REVOKED);
    addSerial("2D71 1C9C B79E C154 4574 7BFE 3F8B C92F", CertificateStatus.REVOKED);
    addSerial("752A 2D03 25A3 D34D 9F51 98C2 F5C9 2A6C", CertificateStatus.REVOKED);
    addSerial("3993 6336 286F 8437 56FC 4BC2 96D7 A8E0", CertificateStatus.REVOKED);
    addSerial("4A6D 9061 8A5C A679 7C76 8C03 C860 C4F8", CertificateStatus.REVOKED);
    addSerial("0954 E1AB 9141 ED7E 8B64 0FE6 8104 6451", CertificateStatus.REVOKED);
    addSerial("8259 C3E1 DB6C 2C9B 7FCD 6A30 5EAD EFE4", CertificateStatus.REVOKED);
    addSerial("BC01 8524 05D3 F4E2 2C48 6002 6665 5026", CertificateStatus.REVOKED);
    addSerial("9F7D DFE3 CAAD 224E C6BD 68B6 0DE7 8550", CertificateStatus.REVOKED);
    addSerial("A67C 22A6 E1F9 D877 9954 8EBF C7D5 527E", CertificateStatus.REVOKED);
    addSerial("1166 1878 CCE9 DC33 7CEE BB16 E30F 9A3A", CertificateStatus.REVOKED);
    addSerial("6BF3 BEB2 6AFF 3111 6200 B14F 4378 C33B", CertificateStatus.REVOKED);
    addSerial("7A61 A777 8842 E502 E229 1166 C457 4485", CertificateStatus.REVOKED);
    addSerial("82C4 2F0E DC18 BD75 1727 BE5C 5441 3EF7", CertificateStatus.REVOKED);
    addSerial("0312 4C25 849D 9E49 BC2A 2FAD 3E10 C8A4", CertificateStatus.REVOKED);
    addSerial("EFF0 DD4B 4927 DF64 232C 5D2F F280 C1E4", CertificateStatus.REVOKED);
    addSerial("9EDC B5E1 FE12 55A2 F1D7 FC52 C4AF A3B1", CertificateStatus.REVOKED);
    addSerial("3A32 AAA9 DFE2 CA7F 9E00 3885 E316 944B", CertificateStatus.REVOKED);
    addSerial("4455 B43B 9173 CBAE 4E24 7272 EE25 73D5", CertificateStatus.REVOKED);
    addSerial("B95F 62E8 6194 734C 9F68 D4BF 8B20 0C49", CertificateStatus.REVOKED);
    addSerial("FE87 3B74 2B23 0B22 AE54 0E84 0490 A2F4", CertificateStatus.REVOKED);
    addSerial("8779 9175 63EC 38B7 746B 8ECA FE23 9BE6", CertificateStatus.REVOKED);
    addSerial("72CB C482 4C62 15B1 39FD E6BA 10DA C6AD", CertificateStatus.REVOKED);
    addSerial("8D09 D4B9 8DE6 7C9E 9C7C 18CB 72AD 2418", CertificateStatus.REVOKED);
    addSerial("07BC 72A4 63D4 DE33 B2BE 733D 6FAC 991D", CertificateStatus.REVOKED);
    addSerial("D3E2 205C 3B89 9FC9 9D77 FE80 2985 283F", CertificateStatus.REVOKED);
    addSerial("A502 9D6A 057D 50D2 0ECF E0E5 28ED A067", CertificateStatus.REVOKED);
    addSerial("C8B2 487A DFAF 969E 3430 6029 AC93 4406", CertificateStatus.REVOKED);
    addSerial("5F3C 1BDC 7A2B CD47 ABAF 0C8E 62D9 F757", CertificateStatus.REVOKED);
    addSerial("6013 15BB 085F ECF2 9538 DA3F 9B7B A1CE", CertificateStatus.REVOKED);
    addSerial("3017 0F15 A240 446E 6B48 2E0A 364E 3CCA", CertificateStatus.REVOKED);
    addSerial("0590 B310 AEFC 7A3E DC03 ECA2 A6F6 624F", CertificateStatus.REVOKED);
    addSerial("FDEB 145A AC81 B8CD 29B8 DA01 8E71 456F", CertificateStatus.REVOKED);
    addSerial("C3F9 F45F 19E3 34C8 303F 4428 8856 D843", CertificateStatus.REVOKED);
    addSerial("028C F755 6F8B E270 2680 0448 FA6A A527", CertificateStatus.REVOKED);
    addSerial("E93B 28B4 7C34 B243 EBA6 2E58 FE2F F46F", CertificateStatus.REVOKED);
    addSerial("F89F 5DE5 7575 5A3B 4C0D ECC6 EDA7 C804", CertificateStatus.REVOKED);
    addSerial("5D8F 8D78 B0C1 9EF4 479F 744D ECBD 84BC", CertificateStatus.REVOKED);
    addSerial("EAAC DC2F 46D4 A86F 39B0 35B7 93F4 A94F", CertificateStatus.REVOKED);
    addSerial("9D06 313F 21A4 EDF7 34C3 24FF BCB9 E2B5", CertificateStatus.REVOKED);
    addSerial("35C5 4E84 5AE8 55F8 1850 4C8C 189F 52C7", CertificateStatus.REVOKED);
    addSerial("E3E1 2093 5934 CBD7 7E1D A7F0 0431 F745", CertificateStatus.REVOKED);
    addSerial("0A6D FACF DEAE 74A8 1603 1534 BE90 B75A", CertificateStatus.REVOKED);
    addSerial("9AD8 2BE2 FED5 38B1 0BDF BD22 9A8A 5AEA", CertificateStatus.REVOKED);
    // The groups use upper-case hex digits. Keep that form when adding entries, so that a text
    // search for a serial copied from this list finds it.
    addSerial("C0F2 16CA 8197 AD00 F0D9 8927 EAE2 9E64", CertificateStatus.REVOKED);
    addSerial("DE76 B17B FB1B 6D6D 6634 C8C1 04A6 E59F", CertificateStatus.REVOKED);
    addSerial("A90F 1BB4 3E9D B5ED FC60 C15F B897 C593", CertificateStatus.REVOKED);
    addSerial("8625 B323 98C2 722D 96E7 B972 580A 0238", CertificateStatus.REVOKED);
    addSerial("D1FD E3A7 8C9D 2E80 C230 3CC4 E3E9 2A4C", CertificateStatus.REVOKED);
    addSerial("B355 E909 FD55 C5E9 EF1A 6E67 E9C1 8203", CertificateStatus.REVOKED);
    addSerial("ADB5 9A30 3C62 60DB E466 F014 9AB1 1A4A", CertificateStatus.REVOKED);
    addSerial("5CEB D524 469A 075F B6B4 2D06 C9BF 27AD", CertificateStatus.REVOKED);
    addSerial("0E08 86EE AA11 9CF1 4F1C 5438 7060 929A", CertificateStatus.REVOKED);
    addSerial("B4F9 299F 05A3 27E6 0543 C4CD E327 7FC0", CertificateStatus.REVOKED);
    addSerial("E4B2 F095 0572 6306 314D F05B 734F D9D0", CertificateStatus.REVOKED);
    addSerial("4DD0 497C BAAB BA05 8574 A611 B261 51BA", CertificateStatus.REVOKED);
    addSerial("7073 C6C0 1DEE 4E15 8F55 4555 F697 F7D9", CertificateStatus.REVOKED);
    addSerial("EB72 415E CD0B 4AAC BDEE A373 4F43 49BF", CertificateStatus.REVOKED);
    addSerial("BED9 0D98 FA3A 1E0A 5BD7 8AD5 4E55 774D", CertificateStatus.REVOKED);
    addSerial("3CDC D819 30F9 1AC0 B990 6649 31E5 412E", CertificateStatus.REVOKED);
    addSerial("763B 0C2A 7B83 066A 9D99 5C8C 4FD9 E35E", CertificateStatus.REVOKED);
    addSerial("720D F591 261D 710A DC73 127C 1BC4 303D", CertificateStatus.REVOKED);
    addSerial("C06C 12DB BC70 55FE 4095 0803 238E C104", CertificateStatus.REVOKED);
    addSerial("62BF 5A17 0CC7 79AD E7EF 0090 F395 D5E6", CertificateStatus.REVOKED);
    addSerial("61BF 9A0F F2CE 9D55 D86B C063 839F 72F4", CertificateStatus.REVOKED);
    addSerial("B5D7 A148 CA6C 1F96 93A2 C16A CDD6 6226", CertificateStatus.REVOKED);
    addSerial("35FB DCDF 923F 99B5 E1C5 FF44 23B7 15B8", CertificateStatus.REVOKED);
    addSerial("F1EB E735 5754 6DC8 B21E 0A2D E5E3 A33E", CertificateStatus.REVOKED);
    addSerial("EBE7 561C A573 DA5D BB8E FAA2 50A4 0FD3", CertificateStatus.REVOKED);
    addSerial("6BAC B6C5 B74F A747 A3CF 375E C309 5035", CertificateStatus.REVOKED);
    addSerial("6C19 50AA 83F4 663F 1BA0 63B5 275C 25EC", CertificateStatus.REVOKED);
    addSerial("56EF 1EE5 4D65 EF7B 39AF 541E 95BB 45A9", CertificateStatus.REVOKED);
    addSerial("2B1E A767 EC59 E463 64BC 2DF9 B1F3 0B97", CertificateStatus.REVOKED);
    addSerial("3913 B1E1 C35B DDF0 2CE0 3C91 6E8A A638", CertificateStatus.REVOKED);
    addSerial("AFA2 F7E9 6428 0B36 DB0D 714B 8625 6F54", CertificateStatus.REVOKED);
    addSerial("022E 35B1 ACD4 0F04 0C44 4DF3 2A7B 8DE6", CertificateStatus.REVOKED);
    addSerial("1703 70B6 0D51 5F16 4119 BE54 FD55 E1ED", CertificateStatus.REVOKED);
    addSerial("CBFE 437C 9B62 805C 4353 5166 99E4 4649", CertificateStatus.REVOKED);
    addSerial("5FFA 79AB 76CE 3590 89A2 F729 A1D4 4B31", CertificateStatus.REVOKED);
    addSerial("5298 BCBD 11B3 952E 3FDD C6FD D671 1F5C", CertificateStatus.REVOKED);
    addSerial("1836 289F 75F7 4A0B A5E7 6956 1DE3 E7CD", CertificateStatus.REVOKED);
    addSerial("DEB4 27AC 9F1E 8A0D 0237 049C 80DF 7E7F", CertificateStatus.REVOKED);
    addSerial("FD8F E350 3253 18C8 93AF E03F 9DFC 7096", CertificateStatus.REVOKED);
    addSerial("A803 1D60 8F65 4994 1879 9817 6467 4DD7", CertificateStatus.REVOKED);
    addSerial("DDAD 29B8 B121 5191 E7EB 5AAE E021 9338", CertificateStatus.REVOKED);
    addSerial("3F8A 5EA1 756D DF4A 6B6F 2645 B491 1486", CertificateStatus.REVOKED);
    addSerial("30DF 96D8 7EEC 8CA7 7A13 5ECC AB1A D25E", CertificateStatus.REVOKED);
    addSerial("7DD8 E0E1 906C 1754 E11E 9019 27CC ABBD", CertificateStatus.REVOKED);
    addSerial("DAC5 1C3D 23B1 6360 1305 AF99 DF12 9689", CertificateStatus.REVOKED);
    addSerial("D77E C924 00AE 0D9F A57D EF4D D8CF A4D4", CertificateStatus.REVOKED);
    addSerial("0936 9288 E36D 7AFF EE94 EA81 998F A316", CertificateStatus.REVOKED);
    addSerial("EEBE 1885 5322 3432 8919 1913 F6D7 69EB", CertificateStatus.REVOKED);
    addSerial("C001 32DA 154B DEE3 61ED EE72 7226 D0F5", CertificateStatus.REVOKED);
    addSerial("6580 BE22 A056 6352 B962 2777 BFCB 7164", CertificateStatus.REVOKED);
    addSerial("7352 C612 97D6 B04E 874E DAD1 2480 F78E", CertificateStatus.REVOKED);
    addSerial("F658 C0D5 2B3E EF71 DDE6 C284 E7E1 B337", CertificateStatus.REVOKED);
    addSerial("E125 3D04 A17A B8E4 7F4A 5916 B9BF 9D23", CertificateStatus.REVOKED);
    addSerial("8922 A9A2 3BE9 60FF E970 7A0B 3F4D 75BD", CertificateStatus.REVOKED);
    addSerial("EAE9 7F46 5015 E49A 14F3 B234 03AC FA11", CertificateStatus.REVOKED);
    addSerial("13A7 5702 2817 C051 4A5C 142F E9BF 143A", CertificateStatus.REVOKED);
    addSerial("5132 F0FC B3F8 DCAA 501C 6205 75D3 3FEE", CertificateStatus.REVOKED);
    addSerial("3995 3BF6 383A 00D2 9BEB 3775 68E3 DE7A", CertificateStatus.REVOKED);
    addSerial("6788 7932 934D FF08 6153 CA90 5E7D E9EE", CertificateStatus.REVOKED);
    addSerial("DCD1 0727 1969 2871 126E 4159 D80E FDA8", CertificateStatus.REVOKED);
    addSerial("C674 1E3D 08C0 FFD4 617B 94E6 54DD 89F1", CertificateStatus.REVOKED);
    addSerial("D0BA 58BA 609C C1A0 01F6 1298 7A82 2BEF", CertificateStatus.REVOKED);
    addSerial("6B33 9433 956F 1505 104B B231 314A 153E", CertificateStatus.REVOKED);
    addSerial("C136 6C72 4604 1A30 89E1 C244 C5DC 42E7", CertificateStatus.REVOKED);
    addSerial("61D1 1B35 765E CB85 890D 5349 786D 9FCA", CertificateStatus.REVOKED);
    addSerial("44C2 87C1 C369 7367 B0E6 CB78 A78C 1DF5", CertificateStatus.REVOKED);
    addSerial("DAAC F72B C91F B6DA 90A8 0493 3CB7 2E23", CertificateStatus.REVOKED);
    addSerial("2ACB A14B B6F6 5F7B D0A4 85BF CB6D 023F", CertificateStatus.REVOKED);
    addSerial("84BE 5D76 2F37 E901 8D62 3C8E 91F4 D924", CertificateStatus.REVOKED);
    addSerial("1A89 324D 6D3E 6DE6 726C 688B FF22 5DDD", CertificateStatus.REVOKED);
    addSerial("F5FA 42A5 B421 705E 4803 DA93 C4F7 E099", CertificateStatus.REVOKED);
    addSerial("A869 B96B CDF1 D474 C071 4763 AA34 A8C9", CertificateStatus.REVOKED);
    addSerial("3EA0 F90D E571 87FC 7E1A C45A E44D 16C6", CertificateStatus.REVOKED);
    // A final group ending in 00, as here, is still part of the serial. Trailing zero bytes must
    // stay in the string, or the value becomes one byte shorter.
    addSerial("F7DE 638B 76C3 958A A341 3A97 85A1 9900", CertificateStatus.REVOKED);
    addSerial("3F8C 9CDA ACBB 533A E94F 4745 6819 FA0E", CertificateStatus.REVOKED);
    addSerial("2099 20C1 6951 2D3E B4A1 ED7C AD17 D033", CertificateStatus.REVOKED);
    addSerial("B2F5 7BD0 1BAA F7AF 01EF 4429 10CE BBA0", CertificateStatus.REVOKED);
    addSerial("C076 6829 AA4D 2E1A 5D97 213A 4E4A 654E", CertificateStatus.REVOKED);
    addSerial("FC99 93EA 7A4E 761B 6CB7 9ABE 2BD3 CDE1", CertificateStatus.REVOKED);
    addSerial("4D55 6B33 8FAA 0209 79A7 40B4 C3AE E28C", CertificateStatus.REVOKED);
    addSerial("8ED8 96B9 A622 FF24 559A 3429 E588 8E0A", CertificateStatus.REVOKED);
    addSerial("8CF1 F453 23EC 5AB4 4945 1E7A 9476 CFDC", CertificateStatus.REVOKED);
    addSerial("D171 8E9B D912 57D2 169C 8119 7D50 8A67", CertificateStatus.REVOKED);
    addSerial("E4A6 91D6 0266 7849 68DF 971D 6BF4 73AF", CertificateStatus.REVOKED);
    addSerial("B3B6 4F19 25F7 59A2 E145 1903 33D1 D6D2", CertificateStatus.REVOKED);
    addSerial("ED4C 2EBC 14B8 5F46 A9A7 5F15 9DF8 BEB3", CertificateStatus.REVOKED);
    addSerial("CDBC 0441 C10D B5AB A431 20E6 3A04 8425", CertificateStatus.REVOKED);
    addSerial("DC16 6526 6A01 9872 8861 AC99 ED36 8928", CertificateStatus.REVOKED);
    addSerial("706B BC77 0C62 D41D D799 721A BD18 68AB", CertificateStatus.REVOKED);
    addSerial("B220 5D8C BDDF E49D 7C5F 0F95 D506 718F", CertificateStatus.REVOKED);
    addSerial("901F 30DB 86EE B166 6F5A 8CAE 1C7B D08B", CertificateStatus.REVOKED);
    addSerial("9A3A 951B E27E 0729 726F D8B8 0060 E7E1", CertificateStatus.REVOKED);
    addSerial("6410 577C 7381 3329 7472 F6C2 2C2B B397", CertificateStatus.REVOKED);
    addSerial("C8C0 6B0C 6B7F E7CA 66BC FE61 7AB6 C4E6", CertificateStatus.REVOKED);
    addSerial("58C1 8B29 0620 E18B 8C78 AC19 12E5 DCD7", CertificateStatus.REVOKED);
    addSerial("2F5A BFDC CAB1 A292 7E54 2832 96F1 9FB8", CertificateStatus.REVOKED);
    addSerial("A07C B788 1E35 C91F D9C5 D20F 6102 572C", CertificateStatus.REVOKED);
    addSerial("05E2 E6A4 CD09 EA54 D665 B075 FE22 A256", CertificateStatus.REVOKED);
    addSerial("8BA8 00DD DD86 5B6B F3A8 5ADE C4C2 9730", CertificateStatus.REVOKED);
    addSerial("07B5 46E8 E002 FC58 5465 1BE3 1802 F96D", CertificateStatus.REVOKED);
    addSerial("DF2A D7F7 66E2 EEFA F0FD 1FB5 C688 3AB4", CertificateStatus.REVOKED);
    addSerial("1C6E A2DA 6ECE D5C5 C761 BCA9 CA4C 5308", CertificateStatus.REVOKED);
    addSerial("A640 A29E 706A F385 57B8 6619 EAF4 5E7A", CertificateStatus.REVOKED);
    addSerial("F888 8567 0C3D 55EB A520 96A6 5310 DACA", CertificateStatus.REVOKED);
    addSerial("B85E 7BB8 3667 097F 15D8 A3DE AAA1 B198", CertificateStatus.REVOKED);
    addSerial("A5F6 F149 B468 6833 18DC 178F 4208 E237", CertificateStatus.REVOKED);
    addSerial("0484 1B82 A9D8 1E44 CB4F 2D98 CFE7 C374", CertificateStatus.REVOKED);
    addSerial("A816 86CE FDEF FCE8 2B8D BF10 0E13 95F1", CertificateStatus.REVOKED);
    addSerial("9952 0735 9577 6A3D 7A81 0166 4A56 AB96", CertificateStatus.REVOKED);
    addSerial("A076 DA72 A8C8 E213 7F05 FE3F A598 70EB", CertificateStatus.REVOKED);
    addSerial("1213 78A6 DE0A 13DD B295 106E 912A 4E14", CertificateStatus.REVOKED);
    addSerial("65A9 25E5 7809 8658 FADA 30E9 FB67 B5E4", CertificateStatus.REVOKED);
    addSerial("5B8E 5202 EC67 69F2 3896 05D3 3DC2 45B2", CertificateStatus.REVOKED);
    addSerial("EA71 F746 BD17 D1B0 5450 3298 1857 2F2E", CertificateStatus.REVOKED);
    addSerial("DD8C 315D 2CA6 1870 CBCF 9D56 ED74 74E2", CertificateStatus.REVOKED);
    addSerial("F346 A1E6 2FED 476F 4725 60C6 DDE0 CADC", CertificateStatus.REVOKED);
    addSerial("CBBC B9E0 6F9F C92C 533B 2F2A 5284 BA22", CertificateStatus.REVOKED);
    addSerial("79DC FDA2 700E 06F8 EAA6 40BA 9B82 7810", CertificateStatus.REVOKED);
    addSerial("17CF 5474 D5A8 B4E7 35E6 9E01 7CEC 2F37", CertificateStatus.REVOKED);
    addSerial("7034 FBF6 41CE B257 FC10 9A68 19D1 9DA0", CertificateStatus.REVOKED);
    addSerial("6E6D 052B 5ABC 015C 779E A350 0FA1 1A28", CertificateStatus.REVOKED);
    addSerial("FAB7 9682 C8EA E556 F11E CF6D AD71 21BA", CertificateStatus.REVOKED);
    addSerial("0370 390E 48A7 F26A A621 88A7 9E61 2DC3", CertificateStatus.REVOKED);
    addSerial("59F8 BDDA 3F56 D802 6FAB 6E31 30F5 D843", CertificateStatus.REVOKED);
    addSerial("C731 140F AA76 9091 8BAB F17B ECB7 938D", CertificateStatus.REVOKED);
    addSerial("8C60 5DFA A0EC 88CD B7D1 2F72 50C9 F53A", CertificateStatus.REVOKED);
    addSerial("68F2 52CD 36F2 798A 2182 F640 6A31 A5A2", CertificateStatus.REVOKED);
    addSerial("BD7C B0D1 24DF DE78 4CD5 B9EF 288C 304E", CertificateStatus.REVOKED);
    addSerial("3D2B C95A 85EF 539A 68DA C845 42A1 AE7A", CertificateStatus.REVOKED);
    addSerial("8CC7 4931 E640 6149 1652 CC16 9C8B AAB3", CertificateStatus.REVOKED);
    addSerial("4157 D99E 46A3 E45E 6130 A956 4541 0DAC", CertificateStatus.REVOKED);
    addSerial("E34C 4FC7 488C 4DFE F0EA 475A 17AF 2C7B", CertificateStatus.REVOKED);
    addSerial("25B6 CA31 1C52 F0E4 F72A 1BD5 3774 B5B3", CertificateStatus.REVOKED);
    addSerial("A0CF 459D 0D1E A9A9 4686 1A0A 0278 3D88", CertificateStatus.REVOKED);
    addSerial("71A1 0FA4 C491 D3A7 2D18 D33E 3CCF 576C", CertificateStatus.REVOKED);
    addSerial("FE45 6B09 9700 A6C4 28A1 93FE 5968 C9FD", CertificateStatus.REVOKED);
    addSerial("E7E2 B46B 8C9A A646 79E0 3841 F88C A5A0", CertificateStatus.REVOKED);
    addSerial("AEC9 F232 4D80 020B 6E2B 2A11 03D6 A4E8", CertificateStatus.REVOKED);
    addSerial("CB20 C25F 1458 3AFC 8646 5F14 E621 FBC1", CertificateStatus.REVOKED);
    addSerial("947F F1DB 66A4 1D80 9A9B C7E7 344E 342A", CertificateStatus.REVOKED);
    addSerial("90BC A541 B4DF 5E77 FB13 4968 4F84 A930", CertificateStatus.REVOKED);
    addSerial("AB49 67CE 8B94 FCF8 DA76 9192 2E6F D59C", CertificateStatus.REVOKED);
    addSerial("BA47 9991 C910 3C00 5726 FAB8 3088 A8D6", CertificateStatus.REVOKED);
    addSerial("363E 9AAF 4DAC 7085 F31B 89B2 AC49 059A", CertificateStatus.REVOKED);
    addSerial("8A63 042B 8A8F A256 0357 73BC 9417 435A", CertificateStatus.REVOKED);
    addSerial("963C CB26 01B1 5C73 DCA8 21F4 BC4C 7458", CertificateStatus.REVOKED);
    addSerial("6B70 57D5 DE01 7084 2C37 2821 D3F1 7DB2", CertificateStatus.REVOKED);
    addSerial("C391 438C 15FF 31BD 8954 4A7F 68DD F3B3", CertificateStatus.REVOKED);
    addSerial("7278 CB2A 8270 A3E6 6A02 1A7C D75F 1211", CertificateStatus.REVOKED);
    addSerial("F401 D4C5 0FCA 9161 A70E D9D9 1D40 E684", CertificateStatus.REVOKED);
    addSerial("6C39 6359 C423 417E 20C5 4CFC 6690 F3FF", CertificateStatus.REVOKED);
    addSerial("9916 C835 0225 BB60 7857 375A 02B6 DC72", CertificateStatus.REVOKED);
    addSerial("0F48 A141 2137 0B5C F482 8EF8 2674 9FBC", CertificateStatus.REVOKED);
    addSerial("DB43 E2CE 6110 7507 85FC BBE9 A8EA E061", CertificateStatus.REVOKED);
    addSerial("C641 E4B7 F19B 63C4 FF1E A6D3 833F C874", CertificateStatus.REVOKED);
    addSerial("D8B7 71F9 0BC0 1C9E D133 3C23 EF24 CFC1", CertificateStatus.REVOKED);
    addSerial("C6E2 E63E 7CA9 9BBA 1361 E4FB 7245 493C", CertificateStatus.REVOKED);
    addSerial("863D E266 FB30 C5C4 89BF 53F6 5530 88C4", CertificateStatus.REVOKED);
    addSerial("8312 0A02 3016 C9E1 A59C C7D1 4661 9617", CertificateStatus.REVOKED);
    addSerial("68E3 2B2F E117 DFE8 9C90 5B1C CBE2 2AB7", CertificateStatus.REVOKED);
    addSerial("711C E18C 0423 2184 2551 0EF5 1513 B7B8", CertificateStatus.REVOKED);
    addSerial("B7AB EFC8 A1F8 4420 7B77 4C78 2E53 85B3", CertificateStatus.REVOKED);
    addSerial("6E00 88D1 1C7E 4E98 CC9E 0694 D32A 0F6B", CertificateStatus.REVOKED);
    addSerial("80C9 90D3 39F1 77CA 9FDA C258 1058 82AB", CertificateStatus.REVOKED);
    addSerial("7F73 EC0A 14C4 BA06 5BEC FAD6 9DC5 A61D", CertificateStatus.REVOKED);
    addSerial("A733 435F 6661 76BC F544 3606 558B 11CE", CertificateStatus.REVOKED);
    addSerial("691D 4590 02B5 1A4A 4615 D8D7 9842 21C4", CertificateStatus.REVOKED);
    addSerial("4DBA E184 52D5 639E 0F06 74D1 4A82 E340", CertificateStatus.REVOKED);
    addSerial("1506 AF30 EE21 CE5C BD75 0831 FB0E 5A79", CertificateStatus.REVOKED);
    addSerial("FC9A EC5D 2D5E 7D5C 7424 5517 CE6E 68F7", CertificateStatus.REVOKED);
    addSerial("F5DD FD46 3FFB 8E10 738F 8285 CCD8 3784", CertificateStatus.REVOKED);
    addSerial("DD2F D0EA 2886 4CE3 B563 BACD AE5D 6A30", CertificateStatus.REVOKED);
    addSerial("E103 1C3E A3EA CA48 7DC8 BDBF 158A 8EA6", CertificateStatus.REVOKED);
    addSerial("C678 AC08 CCD0 0ACE 5109 7952 FF20 AD8D", CertificateStatus.REVOKED);
    addSerial("3D91 7099 6B04 8676 4ACA 7199 F7BE A6BC", CertificateStatus.REVOKED);
    addSerial("6BEE D59D E49B 10CB 8A86 C60F C064 34F8", CertificateStatus.REVOKED);
    addSerial("A577 864F 38FE DBB3 38AF 0F3A 8124 81AE", CertificateStatus.REVOKED);
    addSerial("993A B89D AF17 D0E7 1C54 D035 F1AB 1843", CertificateStatus.REVOKED);
    addSerial("A36F 91A0 960F 1555 A99E 29FA 458E 4618", CertificateStatus.REVOKED);
    addSerial("8B34 6B71 E4DF F364 E17B BDA5 FBBE 3F8B", CertificateStatus.REVOKED);
    addSerial("136B 9FD2 43E9 25E0 78C6 3310 7D33 AD10", CertificateStatus.REVOKED);
    // Some entries share their first group, such as "5F3C 1BDC" earlier in this list and "5F3C
    // 313D" here. A search needs more than the first group to tell whether a serial is already
    // listed.
    addSerial("5F3C 313D 6C31 3BD7 2284 2260 9A20 089B", CertificateStatus.REVOKED);
    addSerial("50CD 4F08 918C 00B6 F275 18E4 34D9 B945", CertificateStatus.REVOKED);
    addSerial("3819 3C2E 302C BE79 5C25 75C5 9E86 4AB3", CertificateStatus.REVOKED);
    addSerial("0B49 9CAD E9C5 224E 161A 8DBD 48FB 9D07", CertificateStatus.REVOKED);
    addSerial("3612 F911 F611 9841 91FC 310E 7464 5D16", CertificateStatus.REVOKED);
    addSerial("6337 A526 57BD 18B1 4DBF EF5F C3C7 0256", CertificateStatus.REVOKED);
    addSerial("18E7 0C67 F94E DE98 B5D0 6D19 4C5C 9A0D", CertificateStatus.REVOKED);
    addSerial("820C FDC2 724A F104 14E5 1326 FA08 E1A2", CertificateStatus.REVOKED);
    addSerial("73F8 6637 2463 6541 5C1C 21A6 6162 B48D", CertificateStatus.REVOKED);
    addSerial("3F5B DEAE 43E1 1FEF 7A8E 47D9 9754 56B7", CertificateStatus.REVOKED);
    addSerial("13AE 3F8D AAC1 9D4C A29C 3CAC 96D7 FE3A", CertificateStatus.REVOKED);
    addSerial("8A24 B723 39C4 6B32 1D09 3FB7 F2A3 5F93", CertificateStatus.REVOKED);
    addSerial("6568 BA2A 3624 6E6F 78AE 8D6D F256 7371", CertificateStatus.REVOKED);
    addSerial("44ED F6DD 278F 533B B220 7951 3C81 39FF", CertificateStatus.REVOKED);
    addSerial("FE00 12CF 05C1 3626 1291 794F 17D1 79CD", CertificateStatus.REVOKED);
    addSerial("7930 5B8E 0D61 5961 6C61 DDC1 74F0 1F14", CertificateStatus.REVOKED);
    addSerial("335A 1D4B 0300 F496 5711 E125 CCCC C537", CertificateStatus.REVOKED);
    addSerial("B223 E7A3 E7EC 660B 2816 CE7E A987 AFA4", CertificateStatus.REVOKED);
    addSerial("8D1D 0322 2ABF 31AB 3C5C DB97 31CB 0FCB", CertificateStatus.REVOKED);
    addSerial("E0CE 2949 9273 7048 FDBE 08F5 3651 85BD", CertificateStatus.REVOKED);
    addSerial("1B31 0AF4 D66A F9C5 A033 E92F 329E 1F21", CertificateStatus.REVOKED);
    addSerial("332D 758F 223E E509 9DA5 5856 43E3 7369", CertificateStatus.REVOKED);
    addSerial("8A50 6063 EFC3 2273 0270 E686 5361 1D4E", CertificateStatus.REVOKED);
    addSerial("3308 2915 2A78 1DC2 84DF 0FE2 AF44 1C79", CertificateStatus.REVOKED);
    // Like "61D3 0F6B" earlier in this list, this entry starts with 61D3. Only the later groups
    // separate the two, so compare the full string when checking for a match.
    addSerial("61D3 CC87 49E8 82B4 3076 DF16 8E49 84F7", CertificateStatus.REVOKED);
    addSerial("39A1 CC2C 3A67 EC0F AC30 9369 DA0E 704D", CertificateStatus.REVOKED);
    addSerial("EEE7 46F4 BC26 6688 101B 8117 B96C 0FB0", CertificateStatus.REVOKED);
    addSerial("85AC E4C7 7B78 54EC 766D 2585 C2FE 2E72", CertificateStatus.REVOKED);
    addSerial("3D06 B293 7F69 3D3C 50DA F168 CCAF E005", CertificateStatus.REVOKED);
    addSerial("B7C3 7645 D7F8 168C D5D3 A167 2C1D FAF0", CertificateStatus.REVOKED);
    addSerial("9F31 A4D8 EE13 1AE3 7781 7E1D 8A2E BF3F", CertificateStatus.REVOKED);
    addSerial("C6E7 9178 A5C3 68D3 F875 7E84 9061 5904", CertificateStatus.REVOKED);
    addSerial("0709 0981 E436 62F4 ABF6 5309 12BE 9514", CertificateStatus.REVOKED);
    addSerial("C5FB 3605 1C86 26F4 DECB E91D 420F B6D4", CertificateStatus.REVOKED);
    addSerial("64EF 5CFC 6FD9 1C45 54C1 6B6F 4FF0 8CE8", CertificateStatus.REVOKED);
    addSerial("5381 6D4D 990B F633 6797 590E 6700 C41F", CertificateStatus.REVOKED);
    addSerial("A181 57D8 3831 F009 F9A9 F4EB 5A09 1080", CertificateStatus.REVOKED);
    addSerial("BAC2 D9BE 3806 85BA C0FF F14B B7B7 1030", CertificateStatus.REVOKED);
    addSerial("E2A8 986E 8DF4 B1E0 C43C 8429 5912 E9E3", CertificateStatus.REVOKED);
    addSerial("B5D6 B512 AE23 C946 F2B7 7D04 8B63 D6F5", CertificateStatus.REVOKED);
    addSerial("7CF8 5B15 C292 6D36 D4AB 0EC4 7967 609F", CertificateStatus.REVOKED);
    addSerial("FF2F EF94 7632 26B8 FC3A 74B2 909E 13F0", CertificateStatus.REVOKED);
    addSerial("A42D 5FCF A9E4 095D DD9E 4BAB 7A12 D577", CertificateStatus.REVOKED);
    addSerial("6DE9 C05A 9DFC 9C2C 28B1 E0F4 CC1E 6B75", CertificateStatus.REVOKED);
    addSerial("EB29 682F 0CCE E5C4 BB1B 1432 A751 0412", CertificateStatus.REVOKED);
    addSerial("C260 0F8A F0B8 C74A 813A DAEF 3DE2 ADBB", CertificateStatus.REVOKED);
    addSerial("66D2 78C5 0F15 504F D667 5938 8F7E EEA0", CertificateStatus.REVOKED);
    addSerial("E894 121E E407 6F14 7962 4C2F DEA8 377C", CertificateStatus.REVOKED);
    addSerial("167A E6EE 7076 DE16 089E 4A8A 0F01 44CF", CertificateStatus.REVOKED);
    addSerial("6A8B CAF5 36FA F053 039D 3DFC 5D81 E545", CertificateStatus.REVOKED);
    addSerial("EBB7 2B3A 6041 7CE8 0C94 82EB F108 F6E8", CertificateStatus.REVOKED);
    addSerial("FC03 701A 20BF E5EE 4FF6 DDF1 4BD2 003E", CertificateStatus.REVOKED);
    addSerial("C7E9 0DD1 D910 A0FA 4240 E35E D6B6 8B0A", CertificateStatus.REVOKED);
    addSerial("BCBF EEA5 F712 9E90 3D6E 9E4B A875 66B7", CertificateStatus.REVOKED);
    addSerial("A75F 15A4 D657 FF1B 7114 5B55 4F84 6203", CertificateStatus.REVOKED);
    addSerial("C82C BE5F 4978 A308 EA2F D65A CC1C 3EFE", CertificateStatus.REVOKED);
    addSerial("F3A6 26EA D590 4CCA 2959 9C97 7BB1 90BD", CertificateStatus.REVOKED);
    addSerial("D922 0129 0B2A FB2A 6A3B 9DD7 717F 2447", CertificateStatus.REVOKED);
    addSerial("93B5 F43A A505 5117 1BC1 E52D F8CF F573", CertificateStatus.REVOKED);
    addSerial("B33F 86BD 892F 5CCC D85E 32D0 B07C 2251", CertificateStatus.REVOKED);
    addSerial("6E71 4D0B 9111 3323 25A7 4AAE 0CE0 DD30", CertificateStatus.REVOKED);
    addSerial("C009 AC28 AD18 1364 8CB1 CA40 D793 8BB4", CertificateStatus.REVOKED);
    addSerial("3789 88D4 9F63 8B80 7D56 D53F A041 72D3", CertificateStatus.REVOKED);
    addSerial("8A65 7B35 ADF1 AD56 92C8 2F32 8D5C 59CC", CertificateStatus.REVOKED);
    addSerial("3F8B 2EDD C28A 50C0 904D 885E 6C93 2832", CertificateStatus.REVOKED);
    addSerial("203F 27DF FEBF 3319 C483 8573 5409 492B", CertificateStatus.REVOKED);
    addSerial("0634 7B45 1D32 F1DA D665 B30D 8CD5 0EDD", CertificateStatus.REVOKED);
    addSerial("56B3 8AF2 4B00 F5A4 0AFE 49D4 E028 0B51", CertificateStatus.REVOKED);
    // This is the last entry in the list and the last statement of the method. Control then
    // returns to the constructor, which calls addLegacyCertificates next. New unnamed serials can
    // be appended here, outside any try, in the same form as the lines above.
    addSerial("22ED 70C3 E2C5 02F7 575C 8B40 B030 691F", CertificateStatus.REVOKED);
  }
}
