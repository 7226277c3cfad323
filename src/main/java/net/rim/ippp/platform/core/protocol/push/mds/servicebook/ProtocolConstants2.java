/*
 * Constants shared by the push code: string keys, names and labels, byte tags, and small int codes
 * grouped by prefix, where each group from STATUS to SLOT has a -1 _UNKNOWN member. As interface
 * fields, each one is implicitly public, static and final, and ProtocolCodec implements the
 * interface so its subclasses can use the names unqualified. All of them are compile-time
 * constants, so a class that uses one holds a copy of its value, and changing a value here means
 * recompiling every class that refers to it.
 */
package net.rim.ippp.platform.core.protocol.push.mds.servicebook;

/**
 * The ProtocolConstants2 interface contains constants used
 * by the protocol and code.
 *
 */
public interface ProtocolConstants2
{
  /**
   * Each KEY_ value is a mixed-case name string spelled exactly as shown, and String comparison
   * with equals is case-sensitive.
   */
  String KEY_NETWORK                            = "Network"                   ;
  String KEY_PIN                                = "PIN"                       ;
  String KEY_CID                                = "CID"                       ;
  String KEY_UID                                = "UID"                       ;

  String KEY_SERVICE_NAME                       = "ServiceName"               ;
  String KEY_SERVICE_DESC                       = "ServiceDesc"               ;

  String KEY_COMPRESSION_MODE                   = "CompressionMode"           ;
  String KEY_ENCRYPTION_MODE                    = "EncryptionMode"            ;

  String KEY_CA_REALM                           = "CARealm"                   ;
  String KEY_CA_ADDRESS                         = "CAAddress"                 ;
  String KEY_CA_PORT                            = "CAPort"                    ;

  String KEY_CERTIFICATE_ID                     = "CertificateID"             ;

  String KEY_SERVICE_KEY_DATA                   = "ServiceKeyData"            ;
  String KEY_HANDLE_KEY_DATA                    = "HandleKeyData"             ;

  /**
   * This is the only KEY_ value that contains a dot.
   */
  String KEY_REGISTRATION_PROTOCOL_VERSION      = "RegistrationProtocol.Version" ;
  String KEY_USE_SPECIFIC_HRT                   = "UseSpecificHRT"            ;

  String KEY_IPPP_DATA_SIZE                     = "IPPPDataSize"              ;
  String KEY_IPPP_TIMEOUT                       = "IPPPTimeout"               ;
  String KEY_MAXIMUM_CACHE_SIZE                 = "MaximumCacheSize"          ;
  String KEY_MAXIMUM_QUEUE_SIZE                 = "MaximumQueueSize"          ;
  String KEY_MAXIMUM_PENDING_SIZE               = "MaximumPendingSize"        ;
  String KEY_IPPP_TYPE                          = "IPPPType"                  ;
  String KEY_DEFAULT_URL                        = "DefaultURL"                ;

  String KEY_STARTUP_PAGE_VALUE                 = "StartupPageValue"          ;
  String KEY_CONFIG_VALUES_EDITABLE             = "ConfigValuesEditable"      ;

  String KEY_TIMEOUT                            = "Timeout"                   ;
  String KEY_CONSTRAINED_NAVIGATION             = "ConstrainedNavigation"     ;
  String KEY_CONSTRAINED_CONTENT_MODE           = "ConstrainedContentMode"    ;
  String KEY_CONTENT_MODE                       = "ContentMode"               ;
  String KEY_EMULATION_MODE                     = "EmulationMode"             ;
  String KEY_RIBBON_TITLE                       = "RibbonTitle"               ;
  String KEY_CONFIG_TYPE                        = "ConfigType"                ;
  String KEY_SHOW_IMAGES                        = "ShowImages"                ;
  String KEY_SHOW_IMAGES_PLACEHOLDER            = "ShowImagesPlaceholder"     ;
  String KEY_AUTO_START                         = "AutoStart"                 ;
  String KEY_BRANDING_ICON                      = "BrandingIcon"              ;
  String KEY_IMUID                              = "IMUID"                     ;
  String KEY_PRIORITY                           = "Priority"                  ;

  /**
   * This has the same value as TAG_2, so a switch on a byte cannot list both of them as case
   * labels, because duplicate case labels do not compile.
   */
  byte TAG_2_ALT                               = 2                           ;
  /**
   * The CODE_ values run from 1 to 6 as int, the same numbers as TAG_1 to TAG_6, which are byte.
   */
  int CODE_ONE                               = 1                           ;
  int CODE_TWO                               = 2                           ;
  int CODE_THREE                               = 3                           ;
  int CODE_FOUR                               = 4                           ;
  int CODE_FIVE                               = 5                           ;
  int CODE_SIX                               = 6                           ;

  /**
   * The TAG_ values run from 1 to 21 with no gaps and then jump to 61 and 62. Each one fits in a
   * signed byte (at most 127), so the implicit narrowing of these int literals compiles.
   */
  byte TAG_1                                   = 1                           ;
  byte TAG_2                                   = 2                           ;
  byte TAG_3                                   = 3                           ;
  byte TAG_4                                   = 4                           ;
  byte TAG_5                                   = 5                           ;
  byte TAG_6                                   = 6                           ;
  byte TAG_7                                   = 7                           ;
  byte TAG_8                                   = 8                           ;
  byte TAG_9                                   = 9                           ;
  byte TAG_10                                  = 10                          ;
  byte TAG_11                                  = 11                          ;
  byte TAG_12                                  = 12                          ;
  byte TAG_13                                  = 13                          ;
  byte TAG_14                                  = 14                          ;
  byte TAG_15                                  = 15                          ;
  byte TAG_16                                  = 16                          ;
  byte TAG_17                                  = 17                          ;
  byte TAG_18                                  = 18                          ;
  byte TAG_19                                  = 19                          ;
  byte TAG_20                                  = 20                          ;
  byte TAG_21                                  = 21                          ;
  byte TAG_61                                  = 61                          ;
  byte TAG_62                                  = 62                          ;

  /**
   * The VALUE_ group has 0, 1 and 3, and no name for 2.
   */
  int  VALUE_ZERO                              = 0                           ;
  int  VALUE_ONE                               = 1                           ;
  int  VALUE_THREE                             = 3                           ;

  /**
   * BROWSER_NAME, BROWSER_NAME_ALT and BROWSER_LABEL hold the same text. Constant Strings are
   * interned, so even == treats them as one object.
   */
  String BROWSER_NAME                           = "Internet Browser"          ;
  String BROWSER_NAME_ALT                       = "Internet Browser"          ;
  String BROWSER_CONFIG_NAME                    = "Internet Browser Config"   ;
  String BROWSER_CONFIG_TYPE                    = "BrowserConfig"             ;
  /**
   * The plain network names differ from the hyphenated identifiers below them, so the two kinds of
   * string cannot be swapped for each other in comparisons.
   */
  String INTERNET_NETWORK                       = "Internet"                  ;
  String INTERNET_BROWSER_ID                    = "Internet-Browser"          ;
  String CORPORATE_NETWORK                      = "Corporate"                 ;
  String CORPORATE_MDS_ID                       = "Corporate-MDS"             ;

  /**
   * SMP_NAME_ALT and OTA_KEY_GEN_ALT repeat SMP_NAME and OTA_KEY_GEN character for character.
   * RIM_SMP_NAME differs from SMP_NAME by a prefix and a space.
   */
  String SMP_NAME                               = "SMP"                       ;
  String RIM_SMP_NAME                           = "RIM SMP"                   ;
  String OTA_KEY_GEN                            = "OTAKEYGEN"                 ;
  String IPPP_NAME                              = "IPPP"                      ;
  String WPTCP_NAME                             = "WPTCP"                     ;
  String SMP_NAME_ALT                           = "SMP"                       ;
  String OTA_KEY_GEN_ALT                        = "OTAKEYGEN"                 ;

  /**
   * 1024 is 2 to the 10th power.
   */
  int    BUFFER_SIZE                            = 1024                        ;
  /**
   * 120000 milliseconds is 120 seconds, or two minutes.
   */
  int    TIMEOUT_MILLIS                         = 120000                      ;

  /**
   * The two limits share the value 100 but are separate names, so either one can change without
   * the other.
   */
  int    MAX_ITEMS_A                            = 100                         ;
  int    MAX_ITEMS_B                            = 100                         ;

  int    RETRY_COUNT                            = 10                          ;

  /**
   * STATUS_ runs from -1 to 2. MODE_, LEVEL_ and the other groups reuse the same small numbers, so
   * an int on its own cannot show which group it came from.
   */
  int STATUS_UNKNOWN                            = -1                          ;
  int STATUS_ZERO                               = 0                           ;
  int STATUS_ONE                                = 1                           ;
  int STATUS_TWO                                = 2                           ;

  int MODE_UNKNOWN                              = -1                          ;
  int MODE_ZERO                                 = 0                           ;
  int MODE_ONE                                  = 1                           ;
  int MODE_TWO                                  = 2                           ;

  /**
   * LEVEL_ covers -1 and 0 through 5 with no gaps.
   */
  int LEVEL_UNKNOWN                             = -1                          ;
  int LEVEL_ZERO                                = 0                           ;
  int LEVEL_ONE                                 = 1                           ;
  int LEVEL_TWO                                 = 2                           ;
  int LEVEL_THREE                               = 3                           ;
  int LEVEL_FOUR                                = 4                           ;
  int LEVEL_FIVE                                = 5                           ;

  int KIND_UNKNOWN                              = -1                          ;
  int KIND_ZERO                                 = 0                           ;
  /**
   * This duration sits among the KIND_ codes but is not one of them. 300 seconds is five minutes,
   * while PushService uses its own default of 3600 seconds taken from its properties.
   */
  int TIMEOUT_SECONDS                           = 300                         ;
  int KIND_ONE                                  = 1                           ;
  int KIND_TWO                                  = 2                           ;

  /**
   * ROLE_ONE and ROLE_ONE_ALT are both 1. The declaration order here does not follow the value
   * order, and it does not matter for constants.
   */
  int ROLE_ONE                                 = 1                            ;
  int ROLE_TWO                                 = 2                            ;
  int ROLE_UNKNOWN                             = -1                           ;
  int ROLE_ZERO                                = 0                            ;
  int ROLE_ONE_ALT                             = 1                            ;
  /**
   * The version is a String, so compareTo orders it lexically: "4.0.0" sorts after "10.0.0".
   */
  String PROTOCOL_VERSION_STRING                = "4.0.0"                  ;

  /**
   * OPTION_UNKNOWN and OPTION_UNKNOWN_ALT are both -1, so code that tests for one also matches the
   * other.
   */
  int OPTION_UNKNOWN                           = -1                           ;
  int OPTION_UNKNOWN_ALT                       = -1                  ;
  int OPTION_ZERO                              = 0                            ;
  int OPTION_ONE                              = 1                    ;
  int OPTION_TWO                              = 2                    ;

  /**
   * TYPE_ONE_ALT and TYPE_ONE are both 1. TYPE_ covers -1 and 0 through 5.
   */
  int TYPE_ONE_ALT                             = 1                            ;
  int TYPE_UNKNOWN                              = -1                   ;
  int TYPE_ZERO                                 = 0                    ;
  int TYPE_ONE                                  = 1                    ;
  int TYPE_TWO                                  = 2                    ;
  int TYPE_THREE                                = 3                    ;
  int TYPE_FOUR                                 = 4                    ;
  int TYPE_FIVE                                 = 5                    ;

  /**
   * This is a fixed absolute http URL ending in a slash, so a relative path appended to it needs
   * no leading slash.
   */
  String BLACKBERRY_GO_URL                      = "http://www.portal.example/go/mobile/";

  String BROWSER_LABEL                          = "Internet Browser"          ;
  /**
   * This has the same text as BROWSER_CONFIG_NAME, so equals cannot tell the two apart.
   */
  String BROWSER_CONFIG_LABEL                   = "Internet Browser Config"   ;

  /**
   * PHASE_ has -1 and 1 through 6 but no name for 0.
   */
  int PHASE_UNKNOWN                            = -1                           ;
  int PHASE_ONE                             = 1                       ;
  int PHASE_TWO                             = 2                       ;
  int PHASE_THREE                              = 3                            ;
  int PHASE_FOUR                               = 4                            ;
  int PHASE_FIVE                               = 5                            ;
  int PHASE_SIX                                = 6                            ;

  /**
   * The FLAG_ group names 1 twice and 2 twice, so at most one name for each value can appear as a
   * case label in a given switch.
   */
  int FLAG_ONE                                 = 1                            ;
  int FLAG_UNKNOWN                             = -1                           ;
  int FLAG_ZERO                                = 0                            ;
  int FLAG_ONE_ALT                             = 1                            ;
  int FLAG_TWO                                 = 2                            ;
  int FLAG_TWO_ALT                             = 2                            ;

  /**
   * CHANNEL_ covers only -1, 0 and 1.
   */
  int CHANNEL_UNKNOWN                          = -1                           ;
  int CHANNEL_ZERO                             = 0                            ;
  int CHANNEL_ONE                             = 1                    ;

  /**
   * SLOT_ZERO and SLOT_ZERO_ALT are both 0. SLOT_UNKNOWN and SLOT_UNKNOWN_ALT, further down, are
   * both -1.
   */
  int  SLOT_ZERO                                = 0                    ;
  int SLOT_UNKNOWN                              = -1                           ;
  int SLOT_ZERO_ALT                             = 0                            ;
  int SLOT_ONE                              = 1                    ;

  /**
   * This is an identifier in dotted package-name form. A match against it must be exact, character
   * for character.
   */
  String SBP_PROTOCOL_ID                        = "net.rim.protocol.servicebookpusher.sbp10";
  /**
   * The value is all lower case, so equals against a capitalized spelling fails.
   */
  String VARIABLE_VALUE                         = "variable";
  /**
   * TLE_CODE and LTE_CODE hold the same three letters in different orders, so only the position of
   * the letters tells them apart.
   */
  String TLE_CODE                              = "TLE";
  String LTE_CODE                              = "LTE";

  int SLOT_UNKNOWN_ALT                          = -1;
}
