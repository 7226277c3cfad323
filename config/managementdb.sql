-- The management database the server reads its settings from (the JDBC service's database, with
-- the "db" feature that the relay graphs turn on): one table or view for each name the admin
-- service's loader (shared/service/admin/MdsDatabaseConfigLoader) and the authorization datastore
-- select, with the columns they read. Where the server also writes a table (MDSConfig, IMConfig,
-- UserConfig, the MDS* access-control tables), the name it reads is a view of that table.
-- Written for Derby, the JDBC service's embedded database. Load it with Derby's ij (see README).
-- The loader matches the column names of SELECT * without regard to case.

-- One row a server (the ServerName the relay graph is started with). SRPuId, SRPInetAddress and
-- SRPPort give the relay link (SRP.UID and SRP.UidsInetAddrPort); MachineName stays NULL (the
-- server fills in its host name); ConfigurationSetId names the rows of vMDSConfigurationSets5.
CREATE TABLE MDSConfig (
    Id INT NOT NULL PRIMARY KEY,
    ServerName VARCHAR(128) NOT NULL,
    BESServerName VARCHAR(128),
    BesID INT,
    MachineName VARCHAR(255),
    MDSHost VARCHAR(255),
    Version VARCHAR(32),
    ConfigurationSetId INT,
    SRPuId VARCHAR(32),
    SRPInetAddress VARCHAR(255),
    SRPPort INT,
    SRPAuthentication VARCHAR(255),
    ConnectionId INT,
    ConnectionState INT,
    Groupid VARCHAR(32),
    MailstoreType INT,
    WebServerListenPort INT,
    WebServerListenSSLPort INT,
    IsPushServer INT,
    TCPListenPort INT,
    OCSPResponderURL VARCHAR(255),
    ACLMask INT,
    ACLAuthorizationDatastore VARCHAR(255),
    DBCycleTimer INT,
    MaxNumberOfKBytesToSend INT,
    FlowcontrolTimeout INT,
    FlowcontrolWindowSize INT,
    MaxConcConn INT,
    UsePersistentSocket VARCHAR(16),
    UseScalableHttp VARCHAR(16),
    ThreadPoolNumber INT,
    StatsHistDays INT,
    StatsInterLen INT,
    StatsSaveInterLen INT,
    StatsMemHours INT,
    StatsBackfill VARCHAR(16),
    LoggingFileLogLevel INT,
    LoggingFileLayout VARCHAR(32),
    LoggingFileLocation VARCHAR(255),
    LoggingFilePrefix VARCHAR(64),
    LoggingFileName VARCHAR(64),
    LoggingUDPLogLevel INT,
    LoggingUDPLayout VARCHAR(32),
    LoggingUDPLocation VARCHAR(255),
    LoggingTCPLogLevel INT,
    LoggingTCPLayout VARCHAR(32),
    LoggingTCPLocation VARCHAR(255),
    LoggingConsoleLogLevel INT,
    LoggingNTEventLogLevel INT,
    LoggingLocaleLanguage VARCHAR(8),
    LoggingLocaleCountry VARCHAR(8),
    LoggingTimer INT,
    LoggingIPPP VARCHAR(16),
    LoggingUDP VARCHAR(16),
    LoggingGME VARCHAR(16),
    LoggingSRP VARCHAR(16),
    LoggingApplicationHandler INT,
    PushUseDatabase VARCHAR(16),
    PushTimerDelay INT,
    PushMessageMaxAge INT,
    PushApplicationReliablePorts VARCHAR(255),
    PushMaxConnections INT,
    PushMaxQueuedConnections INT,
    ServiceInstanceId VARCHAR(64)
);
CREATE VIEW vMDSConfig5 AS SELECT * FROM MDSConfig;

-- The IM graph's server rows (-rimbes), read like MDSConfig; Type is the IM service's number.
CREATE TABLE IMConfig (
    Id INT NOT NULL PRIMARY KEY,
    ServerName VARCHAR(128) NOT NULL,
    BESServerName VARCHAR(128),
    BesID INT,
    IMConfigID INT,
    MachineName VARCHAR(255),
    Version VARCHAR(32),
    Type INT,
    Subtype INT,
    Host VARCHAR(255),
    Port INT,
    DomainName VARCHAR(255),
    ShowMobile VARCHAR(16),
    InactivityTimeout INT,
    Transport VARCHAR(16),
    LoadBalancedPool VARCHAR(16),
    ListeningPort INT,
    MaxSessions INT,
    IdleTimeout INT,
    SRPuid VARCHAR(32),
    SRPInetAddress VARCHAR(255),
    SRPPort INT,
    SRPAuthentication VARCHAR(255),
    srpUidsInetaddrPort VARCHAR(255),
    ConnectionId INT,
    MailstoreType INT,
    ACLMask INT,
    StatsHistDays INT,
    StatsInterLen INT,
    StatsSaveInterLen INT,
    StatsMemHours INT,
    StatsBackfill VARCHAR(16),
    LoggingBBIM INT,
    LoggingGME VARCHAR(16),
    LoggingSRP VARCHAR(16),
    ServiceInstanceId VARCHAR(64)
);
CREATE VIEW vIMConfig AS SELECT * FROM IMConfig;

-- Further IM servers of an IM configuration: each setting is kept under its name plus "." + Type.
CREATE TABLE IMExtraConfig (
    IMConfigId INT NOT NULL,
    Type INT,
    Host VARCHAR(255),
    Port INT,
    DomainName VARCHAR(255),
    ShowMobile VARCHAR(16),
    Transport VARCHAR(16)
);

-- Per-service settings. ConfigurationSetId is text: the loader compares it with a quoted number.
-- ServiceId: 1 LDAP, 2 HTTP, 3 HTTPS, 4 OCSP, 5 CRL, 6 TLS, 8 FILE, 9 RSA, 10 PUSH, 11 TCP, 12 DSML.
CREATE TABLE vMDSConfigurationSets5 (
    ConfigurationSetId VARCHAR(16) NOT NULL,
    ServiceId INT NOT NULL,
    ConfigurationId INT NOT NULL,
    PrecedenceOrder INT,
    URL VARCHAR(255)
);
-- DataEncryptionTypeId 1: Value is AES-encrypted hex under the delegation seed.
CREATE TABLE vMDSConfigurationProperties5 (
    ConfigurationId INT NOT NULL,
    MetaDataDefinitionId INT NOT NULL,
    DataEncryptionTypeId INT,
    Value VARCHAR(1024)
);
CREATE TABLE vMDSServiceProperties5 (
    ServiceId INT NOT NULL,
    MetaDataDefinitionId INT NOT NULL,
    Value VARCHAR(1024)
);

-- Plug-in settings: plug-in 106 holds the delegation users (definitions 21 enabled, 22 user,
-- 23 password, 25 domain, grouped by Sequence).
CREATE TABLE vMDSComponentInfo (
    PlugInId INT NOT NULL,
    MetaDataDefinitionId INT NOT NULL,
    Sequence INT,
    Value VARCHAR(1024)
);
-- Plug-in traits: (106, 1) the delegation seed, (0, 91) the proxy seed.
CREATE TABLE BASTraits (
    PluginId INT NOT NULL,
    TraitId INT NOT NULL,
    Value VARCHAR(1024)
);

-- HTTP proxies by server (vProxyConfig) or by BES (vMDSProxyMap), in Priority order.
CREATE TABLE vProxyConfig (
    ServerName VARCHAR(128) NOT NULL,
    URLRegExpr VARCHAR(1024),
    ProxyString VARCHAR(1024),
    ProxyUser VARCHAR(255),
    ProxyPassword VARCHAR(255),
    Priority INT
);
CREATE TABLE vMDSProxyMap (
    BESName VARCHAR(128) NOT NULL,
    URLRegExpr VARCHAR(1024),
    ProxyString VARCHAR(1024),
    ProxyUser VARCHAR(255),
    ProxyPassword VARCHAR(255),
    Priority INT
);

-- Size limits (KB) and Accept header of media types.
CREATE TABLE MDSMediaManagement (
    MediaType VARCHAR(255) NOT NULL,
    MaxSize INT,
    RemovedFromAccept INT DEFAULT 0 NOT NULL
);

-- Attachment servers of a server (MDSCSServerName) and the file extensions of dedicated ones.
CREATE TABLE BASMDSCSASV (
    MDSCSServerName VARCHAR(128) NOT NULL,
    MaxNoOfRetries INT,
    MinWaitBetweenRetriesOnSameServer INT,
    MinWaitBetweenRetriesToRestoreLostCon INT,
    AttachServerFQAddress VARCHAR(255),
    AttachServerAdminPort INT,
    AttachServerSubmitPort INT,
    AttachServerResultPort INT,
    AttachServerResultPortWaitTimeout INT,
    ASServerConfiguration INT,
    isDedicated INT,
    ConnectorConnectionId INT
);
CREATE TABLE ASConnectionEnabledExtensions (
    ConnectorConnectionId INT NOT NULL,
    Extension VARCHAR(32) NOT NULL
);

-- The users and their devices. Pin is upper-case hex; SRPid is the SRP.UID of the server that
-- serves the user; Lurnum, 8 bytes, grows with each change (the server reads the rows above the
-- highest Lurnum it has seen); ITPolicy2Id names the user's IT policy; ClientCertificateInfo is
-- where the certificate request handler keeps the user's certificate.
CREATE TABLE UserConfig (
    Id INT NOT NULL PRIMARY KEY,
    Pin VARCHAR(16),
    Email VARCHAR(255),
    Lurnum CHAR(8) FOR BIT DATA NOT NULL,
    SRPid VARCHAR(32),
    ExtServicesState INT DEFAULT 1 NOT NULL,
    ITPolicy2Id INT DEFAULT 0 NOT NULL,
    ClientCertificateInfo VARCHAR(32672) FOR BIT DATA,
    AppsVer VARCHAR(32),
    MailboxDN VARCHAR(255),
    guid VARCHAR(64)
);
CREATE VIEW vMDSMap5 AS SELECT * FROM UserConfig;

-- User groups.
CREATE TABLE BASGroupNamesV (
    GroupId INT NOT NULL,
    GroupName VARCHAR(255) NOT NULL
);
CREATE TABLE BASUserGroupMembershipV (
    GroupId INT NOT NULL,
    UserConfigId INT NOT NULL
);

-- IT policies: HandheldBlob is a sequence of entries, each a tag byte, a compressed length and
-- the data (tag 114: the certificate request profile).
CREATE TABLE ITPolicy2 (
    Id INT NOT NULL PRIMARY KEY,
    HandheldBlob VARCHAR(32672) FOR BIT DATA
);

-- Access control: principals and their roles, URL patterns of services and the roles' policy on
-- them (0 permits).
CREATE TABLE MDSPrincipals (
    principalName VARCHAR(255) NOT NULL PRIMARY KEY,
    cred VARCHAR(255),
    description VARCHAR(255),
    IsPush INT DEFAULT 0 NOT NULL
);
CREATE VIEW vMDSPrincipals AS SELECT * FROM MDSPrincipals;
CREATE TABLE MDSRoles (
    name VARCHAR(255) NOT NULL PRIMARY KEY,
    description VARCHAR(255),
    IsPush INT DEFAULT 0 NOT NULL
);
CREATE VIEW vMDSRoles AS SELECT * FROM MDSRoles;
CREATE TABLE MDSPrincipalRoles (
    principalName VARCHAR(255) NOT NULL,
    roleName VARCHAR(255) NOT NULL
);
CREATE VIEW vMDSPrincipalRoles AS SELECT * FROM MDSPrincipalRoles;
CREATE TABLE MDSServices (
    name VARCHAR(255) NOT NULL PRIMARY KEY,
    description VARCHAR(255)
);
CREATE VIEW vMDSServices AS SELECT * FROM MDSServices;
CREATE TABLE MDSUrlPatterns (
    patternID INT NOT NULL PRIMARY KEY,
    serviceName VARCHAR(255) NOT NULL,
    pattern VARCHAR(1024) NOT NULL,
    description VARCHAR(255)
);
CREATE VIEW vMDSUrlPatterns AS SELECT * FROM MDSUrlPatterns;
CREATE TABLE MDSUrlPatternRoles (
    patternID INT NOT NULL,
    roleName VARCHAR(255) NOT NULL,
    policy INT DEFAULT 0 NOT NULL,
    AuthenticationFlags INT DEFAULT 0 NOT NULL
);
CREATE VIEW vMDSUrlPatternRoles AS SELECT * FROM MDSUrlPatternRoles;
