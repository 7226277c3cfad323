/*
 * Loads server configuration from database views into MDSConfiguration and several process-wide
 * registries, and writes a few values back. checkConfiguration is the refresh entry point: it
 * loads the proxy seed, then either the IM rows or the delegation seed plus the MDS row, whose
 * ConfigurationSetId drives updateDomainConfiguration, then the AS client settings and, for MDSCS,
 * the delegation users. The static maps translate view column names to configuration property
 * names and back, and numeric service ids to protocol types and property names. The other query
 * methods feed device mappings, ACL URL patterns, proxy mappings, group indexes, IT policy blobs
 * and certificate blobs, each opening a JdbcSession and closing it in a finally block. State kept
 * across calls is the Lurnum watermark for incremental mapping reads, the machine-name write-back
 * flags and a shared once-only error-log flag; the seed and first-update flags are static.
 */
package net.rim.shared.service.admin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.MDSType;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.ipproxyservice.Version;
import net.rim.protocol.file.content.transcoder.adapter.TranscodeCodes;
import net.rim.protocol.im.service.ImService;
import net.rim.protocol.im.service.ServiceRegistry;
import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.service.ServiceException;
import net.rim.shared.service.asserver.AsServer;
import net.rim.shared.service.asserver.ServerCache;
import net.rim.shared.service.authorization.JoinSelectResult;
import net.rim.shared.service.jdbc.JdbcSession;
import net.rim.utility.formatting.MoreEncoding;
import net.rim.utility.formatting.TLEUtilities;
import net.rim.utility.text.Text;
import net.rim.web.httpproxy.HttpProxySelector;
import net.rim.web.utilities.base64.Base64;

// ============================================================================
// 类定义
// ============================================================================
class MdsDatabaseConfigLoader extends JdbcDatabaseAccess {

	//####################################################################################################################
	// 数据库表名定义
	//####################################################################################################################
	/**
	 * MDS配置表的视图名称 用于存储MDS服务器的基本配置信息
	 */
	private static final String configTableName = "vMDSConfig5";

	//####################################################################################################################
	// 字段映射定义
	//####################################################################################################################

	// bidirectional map between column name and property name (MDS)
	// MDS配置属性映射表 - 数据库字段名与配置属性的双向映射
	// 用于将数据库查询结果转换为应用内配置对象
	private static final BidirectionalMap columnToPropertyMap = new BidirectionalMap();
	static {
		// Lookups in this map run both ways: the row loops resolve a view column to the property
		// name they compare against, such as MDSName, while loadMappings and buildUpdateStatement
		// resolve a property name back to its column. A view column missing here is ignored when
		// rows are read, and a changed property missing here is never written back by
		// applyConfiguration.
		columnToPropertyMap.put("MDSName", "ServerName");
		columnToPropertyMap.put("BESName", "BESServerName");
		columnToPropertyMap.put("BesID", "BesID");
		columnToPropertyMap.put("MdsID", "Id"); // MDS id
		columnToPropertyMap.put("IPPP.connection.MaxNumberOfKBytesToSend",
				"MaxNumberOfKBytesToSend");
		columnToPropertyMap.put("IPPP.queue.flowcontrol.timeout",
				"FlowcontrolTimeout");
		columnToPropertyMap.put("IPPP.queue.flowcontrol.window.size",
				"FlowcontrolWindowSize");
		columnToPropertyMap.put("SRP.AuthenticationString", "SRPAuthentication");
		columnToPropertyMap.put("SRP.InetAddress", "SRPInetAddress");
		columnToPropertyMap.put("SRP.Port", "SRPPort");

		columnToPropertyMap.put("SRP.UID", "SRPuId");
		columnToPropertyMap.put("application.handler.bes.mailstoretype",
				"MailstoreType");
		columnToPropertyMap.put("SRP.ConnectionId", "ConnectionId");
		columnToPropertyMap.put("SRP.ConnectionState", "ConnectionState");
		columnToPropertyMap.put("SRP.MdsVer", "Version");
		// When the view returns null for this value, updateMdsConfiguration fills it from the
		// local host name and sets mdsMachineNameSet, so loadProperties later stores it in
		// MDSConfig.
		columnToPropertyMap.put("CurrentHostName", "MachineName");
		columnToPropertyMap.put("WebServer.listen.port",
				"WebServerListenPort"); // http不加密服务器监听端口
		columnToPropertyMap.put(
				"application.handler.StatusProviders.OCSP.Responder.Default",
				"OCSPResponderURL");
		columnToPropertyMap.put("WebServer.PushServerEnabled", "IsPushServer"); // 是否启用推送

		columnToPropertyMap.put("WebServer.listen.sslport",
				"WebServerListenSSLPort"); // https加密服务器监听端口
		columnToPropertyMap.put("ACL.Authorization.Datastore",
				"ACLAuthorizationDatastore");
		columnToPropertyMap.put("Database.DBCycleTimer", "DBCycleTimer");
		columnToPropertyMap
				.put("Statistics.HistorySizeDays", "StatsHistDays");
		columnToPropertyMap.put("Statistics.IntervalLengthMinutes",
				"StatsInterLen");
		columnToPropertyMap.put("Statistics.SaveIntervalLengthMinutes",
				"StatsSaveInterLen");
		columnToPropertyMap.put("Statistics.MemorySizeHours", "StatsMemHours");
		columnToPropertyMap.put("Statistics.Backfill", "StatsBackfill");
		columnToPropertyMap.put("application.handler.defaulthandler.channel",
				"UsePersistentSocket");
		columnToPropertyMap.put("application.handler.httphandler.channel",
				"UseScalableHttp");
		columnToPropertyMap.put("ThreadPool.NumberOfThreads", "ThreadPoolNumber");
		columnToPropertyMap.put("IPPP.push.listen.tcp.port", "TCPListenPort");
		// loadMappings also reads this value, and bit 64 of it decides whether a server is
		// registered with its SSL port or its plain listen port.
		columnToPropertyMap.put("ACL.Mask", "ACLMask");
		columnToPropertyMap.put("WebServer.listen.host", "MDSHost"); // http host
		columnToPropertyMap.put("SRP.GUID", "Groupid");
		//
		// Logging
		//
		columnToPropertyMap.put("Logging.file.log.level",
				"LoggingFileLogLevel");
		columnToPropertyMap.put("Logging.file.layout", "LoggingFileLayout");
		columnToPropertyMap.put("Logging.file.location", "LoggingFileLocation");
		columnToPropertyMap.put("Logging.file.prefix", "LoggingFilePrefix");
		columnToPropertyMap.put("Logging.file.name", "LoggingFileName");
		columnToPropertyMap.put("Logging.UDP.log.level",
				"LoggingUDPLogLevel");
		columnToPropertyMap.put("Logging.UDP.layout", "LoggingUDPLayout");
		columnToPropertyMap.put("Logging.UDP.location", "LoggingUDPLocation");
		columnToPropertyMap.put("Logging.TCP.log.level",
				"LoggingTCPLogLevel");
		columnToPropertyMap.put("Logging.TCP.layout", "LoggingTCPLayout");
		columnToPropertyMap.put("Logging.TCP.location", "LoggingTCPLocation");
		columnToPropertyMap.put("Logging.console.log.level",
				"LoggingConsoleLogLevel");
		columnToPropertyMap.put("Logging.ntevent.log.level",
				"LoggingNTEventLogLevel");
		columnToPropertyMap.put("Logging.locale.language",
				"LoggingLocaleLanguage");
		columnToPropertyMap.put("Logging.locale.country",
				"LoggingLocaleCountry");
		columnToPropertyMap.put("Logging.timer", "LoggingTimer");

		columnToPropertyMap.put("IPPP.logging", "LoggingIPPP");
		columnToPropertyMap.put("UDP.logging", "LoggingUDP");
		columnToPropertyMap.put("GME.logging", "LoggingGME");
		columnToPropertyMap.put("SRP.logging", "LoggingSRP");
		// The value read through this entry is parsed as an int and passed to
		// AdminService2.setLoggingFlags, so a non-numeric value ends the whole MDS update in its
		// outer catch.
		columnToPropertyMap.put("application.handler",
				"LoggingApplicationHandler");
		//
		// Push
		//
		columnToPropertyMap.put("Push.Use.Database", "PushUseDatabase");
		columnToPropertyMap.put("push.timer.delay", "PushTimerDelay");
		columnToPropertyMap.put("push.message.maxage", "PushMessageMaxAge");
		columnToPropertyMap.put("push.application.reliable.ports",
				"PushApplicationReliablePorts");
		columnToPropertyMap.put("push.max.connections", "PushMaxConnections");
		columnToPropertyMap.put("push.max.QueuedConnections",
				"PushMaxQueuedConnections");

		// Besides being stored, this value is parsed as an int and passed to
		// IPLayerRegistry.setRecvQueueLimit.
		columnToPropertyMap.put("IPPP.Request.queuesize", "MaxConcConn");
		columnToPropertyMap.put("BESMonitor.ServiceInstanceId",
				"ServiceInstanceId");
	}

	// bidirectional map between column name and property name (IM)
	// IM配置属性映射表 - 数据库字段名与IM配置属性的双向映射
	private static final BidirectionalMap imColumnToPropertyMap = new BidirectionalMap();

	static {
		// Same two-way lookup as columnToPropertyMap, used for vIMConfig and IMExtraConfig rows;
		// many entries repeat the MDS ones so the SRP, statistics and ACL settings are read the
		// same way in IM mode.
		imColumnToPropertyMap.put("BESName", "BESServerName");
		imColumnToPropertyMap.put("improxy.host", "Host");
		imColumnToPropertyMap.put("improxy.userdomain", "DomainName");
		imColumnToPropertyMap.put("improxy.port", "Port");
		imColumnToPropertyMap.put("improxy.mobile.status", "ShowMobile");
		imColumnToPropertyMap.put("improxy.session.timeout",
				"InactivityTimeout");
		imColumnToPropertyMap.put("improxy.transport", "Transport");
		imColumnToPropertyMap.put("improxy.type", "Type");
		imColumnToPropertyMap.put("improxy.host.subtype", "Subtype");

		imColumnToPropertyMap.put("BBIM.logging", "LoggingBBIM");
		imColumnToPropertyMap.put("GME.logging", "LoggingGME");
		imColumnToPropertyMap.put("SRP.logging", "LoggingSRP");

		imColumnToPropertyMap.put("SRP.AuthenticationString",
				"SRPAuthentication");
		imColumnToPropertyMap.put("SRP.InetAddress", "SRPInetAddress");
		imColumnToPropertyMap.put("CurrentHostName", "MachineName");
		imColumnToPropertyMap.put("SRP.Port", "SRPPort");

		imColumnToPropertyMap.put("SRP.UID", "SRPuid");
		imColumnToPropertyMap.put("application.handler.bes.mailstoretype",
				"MailstoreType");

		imColumnToPropertyMap.put("SRP.UidsInetAddrPort", "srpUidsInetaddrPort");
		imColumnToPropertyMap.put("SRP.ConnectionId", "ConnectionId");
		imColumnToPropertyMap.put("SRP.MdsVer", "Version");
		imColumnToPropertyMap.put("BesID", "BesID");

		imColumnToPropertyMap.put("improxy.id", "IMConfigID");
		imColumnToPropertyMap.put("MdsID", "Id");

		imColumnToPropertyMap
				.put("Statistics.HistorySizeDays", "StatsHistDays");
		imColumnToPropertyMap.put("Statistics.IntervalLengthMinutes",
				"StatsInterLen");
		imColumnToPropertyMap.put("Statistics.SaveIntervalLengthMinutes",
				"StatsSaveInterLen");
		imColumnToPropertyMap.put("Statistics.MemorySizeHours", "StatsMemHours");
		imColumnToPropertyMap.put("Statistics.Backfill", "StatsBackfill");

		imColumnToPropertyMap.put("ACL.Mask", "ACLMask");

		imColumnToPropertyMap.put("improxy.maxsessions", "MaxSessions");
		imColumnToPropertyMap.put("improxy.idletimeout", "IdleTimeout");
		imColumnToPropertyMap.put("BESMonitor.ServiceInstanceId",
				"ServiceInstanceId");

		imColumnToPropertyMap.put("MDSName", "ServerName");

		imColumnToPropertyMap
				.put("improxy.host.loadbalanced", "LoadBalancedPool");

		imColumnToPropertyMap.put("improxy.ocsconnector.listeningport",
				"ListeningPort");
	}

	// bidirectional map between AsClientConfig column name and property name
	// (MDSCS)
	// AS客户端配置属性映射表 - 数据库字段名与AS客户端配置属性的双向映射
	private static final BidirectionalMap asClientColumnMap = new BidirectionalMap();

	static {
		// Used only by updateAsClientConfig, which compares the resolved names against the
		// AsClientConfig. strings; a BASMDSCSASV column without an entry here is never read into
		// any AS setting.
		asClientColumnMap.put("AsClientConfig.MDSCSServerName",
				"MDSCSServerName");
		asClientColumnMap.put("AsClientConfig.MaxNoOfRetries",
				"MaxNoOfRetries");
		asClientColumnMap.put(
				"AsClientConfig.MinWaitBetweenRetriesOnSameServer",
				"MinWaitBetweenRetriesOnSameServer");
		asClientColumnMap.put(
				"AsClientConfig.MinWaitBetweenRetriesToRestoreLostCon",
				"MinWaitBetweenRetriesToRestoreLostCon");
		asClientColumnMap.put("AsClientConfig.AttachServerFQAddress",
				"AttachServerFQAddress");
		asClientColumnMap.put("AsClientConfig.AttachServerAdminPort",
				"AttachServerAdminPort");
		asClientColumnMap.put("AsClientConfig.AttachServerSubmitPort",
				"AttachServerSubmitPort");
		asClientColumnMap.put("AsClientConfig.AttachServerResultPort",
				"AttachServerResultPort");
		asClientColumnMap.put(
				"AsClientConfig.AttachServerResultPortWaitTimeout",
				"AttachServerResultPortWaitTimeout");
		asClientColumnMap.put("AsClientConfig.ASServerConfiguration",
				"ASServerConfiguration");
		asClientColumnMap.put("AsClientConfig.isDedicated", "isDedicated");
		asClientColumnMap.put("AsClientConfig.ConnectorConnectionId",
				"ConnectorConnectionId");
	}

	//####################################################################################################################
	// 配置属性名称集合
	//####################################################################################################################

	// SRP属性名称集合，这些属性按SRP连接单独保存
	private static final Set srpPropertyNames;
	/**
	 * improxyPropertyNames lists the IM proxy properties that updateImExtraConfig copies under a
	 * name suffixed with the IM type.
	 */
	private static final Set improxyPropertyNames;
	static {
		// Properties in this set are kept out of the shared configuration and stored per SRP
		// connection instead: the row loops gather them into srpMap and write them as
		// MSRP.<uid>[<address>:<port>].<name>, while SRP.UID values are joined into one comma
		// list. BesID counts as one of them.
		srpPropertyNames = new HashSet();
		srpPropertyNames.add("BesID");
		srpPropertyNames.add("SRP.AuthenticationString");
		srpPropertyNames.add("SRP.InetAddress");
		srpPropertyNames.add("SRP.Port");
		srpPropertyNames.add("SRP.UID");
		srpPropertyNames.add("SRP.UID");
		srpPropertyNames.add("SRP.ConnectionId");
		srpPropertyNames.add("SRP.ConnectionState");
		srpPropertyNames.add("SRP.MdsVer");
	}

	// IM-only MDS properties.
	// IM专用属性名称集合
	static {
		// 初始化IM专用属性集合
		improxyPropertyNames = new HashSet();
		// Only these five keys are copied with a type suffix; every other IMExtraConfig column
		// read into the row table is dropped.
		improxyPropertyNames.add("improxy.host");
		improxyPropertyNames.add("improxy.userdomain");
		improxyPropertyNames.add("improxy.port");
		improxyPropertyNames.add("improxy.mobile.status");
		improxyPropertyNames.add("improxy.transport");
	}

	// map from service ID (as used in this class) to protocol type
	// 服务ID到协议类型的映射表 - 用于将数据库中的服务ID转换为协议类型
	private static final BidirectionalMap serviceIdMap = new BidirectionalMap();
	static {
		// Service id 7 has no entry, so configuration-set rows with that id are skipped in
		// updateDomainConfiguration. getServiceId reverses this map and the servicePropertyMaps
		// block calls it, so this block has to run first; static initializers run in textual
		// order, and placed after that block serviceIdMap would still be null there and class
		// initialization would fail.
		serviceIdMap.put(1, ProtocolType.LDAP);
		serviceIdMap.put(2, ProtocolType.HTTP);
		serviceIdMap.put(3, ProtocolType.HTTPS);
		serviceIdMap.put(4, ProtocolType.OCSP);
		serviceIdMap.put(5, ProtocolType.CRL);
		serviceIdMap.put(6, ProtocolType.TLS);
		serviceIdMap.put(8, ProtocolType.FILE);
		serviceIdMap.put(9, ProtocolType.RSA);
		serviceIdMap.put(10, ProtocolType.PUSH);
		serviceIdMap.put(11, ProtocolType.TCP);
		serviceIdMap.put(12, ProtocolType.DSML);
	}

	//####################################################################################################################
	// 服务属性映射关系
	//####################################################################################################################
	// For each service, maps the database property IDs onto the
	// configuration property names used in the code.
	// 定义命名转换映射map
	static final Map servicePropertyMaps = new HashMap();
	static {
		// Keys -1 and -2 are not row ids but DEFAULT_SERVER_KEY and DEFAULT_PORT_KEY:
		// updateDomainConfiguration stores the domain pattern itself under the property found at
		// -1 and, when -2 exists, the port split from it. For LDAP a pattern dirhost:389 becomes
		// DEFAULT_SERVER dirhost and DEFAULT_PORT 389.
		Map ldapMap = new HashMap();
		ldapMap.put(1, "application.handler.ldap.DEFAULT_LIMIT");
		ldapMap.put(2, "application.handler.ldap.COMPRESSION");
		ldapMap.put(13, "application.handler.ldap.DEFAULT_USE_SSL_TLS");
		ldapMap.put(14, "application.handler.ldap.DEFAULT_AUTH_USERNAME");
		ldapMap.put(15, "application.handler.ldap.DEFAULT_AUTH_PASSWORD");
		ldapMap.put(16, "application.handler.ldap.DEFAULT_QUERY");
		ldapMap.put(-1, "application.handler.ldap.DEFAULT_SERVER");
		ldapMap.put(-2, "application.handler.ldap.DEFAULT_PORT");
		servicePropertyMaps.put(getServiceId(ProtocolType.LDAP), ldapMap);

		Map httpMap = new HashMap();
		httpMap.put(3, "application.handler.http.AuthenticationSupport");
		httpMap.put(4, "application.handler.http.AuthenticationTimeout");
		httpMap.put(5, "application.handler.http.CookieSupport");
		httpMap.put(6, "Http.conn.maxNumOfRedirect");
		httpMap.put(7, "application.handler.http.device.connection.timeout");
		httpMap.put(8, "application.handler.http.server.connection.timeout");
		httpMap.put(14, "application.handler.http.username");
		httpMap.put(15, "application.handler.http.password");
		servicePropertyMaps.put(getServiceId(ProtocolType.HTTP), httpMap);

		Map httpsMap = new HashMap();
		httpsMap.put(17, "application.handler.https.allowUntrustedServer");
		servicePropertyMaps.put(getServiceId(ProtocolType.HTTPS), httpsMap);

		Map ocspMap = new HashMap();
		ocspMap.put(9, "application.handler.StatusProviders.OCSP.UseDeviceResponders");
		ocspMap.put(10, "application.handler.StatusProviders.OCSP.UseCertResponders");
		ocspMap.put(14, "application.handler.StatusProviders.OCSP.Username");
		ocspMap.put(15, "application.handler.StatusProviders.OCSP.Password");
		ocspMap.put(-1, "application.handler.StatusProviders.OCSP.Server");
		servicePropertyMaps.put(getServiceId(ProtocolType.OCSP), ocspMap);

		Map crlMap = new HashMap();
		crlMap.put(9, "application.handler.crl.USE_DEVICE_RESPONDERS");
		crlMap.put(10, "application.handler.crl.USE_CERT_RESPONDERS");
		crlMap.put(14, "application.handler.crl.USERNAME");
		crlMap.put(15, "application.handler.crl.PASSWORD");
		crlMap.put(-1, "application.handler.crl.DEFAULT_URL");
		servicePropertyMaps.put(getServiceId(ProtocolType.CRL), crlMap);

		Map tlsMap = new HashMap();
		tlsMap.put(17, "application.handler.tls.allowUntrustedServer");
		servicePropertyMaps.put(getServiceId(ProtocolType.TLS), tlsMap);

		Map fileMap = new HashMap();
		fileMap.put(14, "application.handler.file.auth.username");
		fileMap.put(15, "application.handler.file.auth.password");
		fileMap.put(18, "application.handler.file.auth.domain");
		fileMap.put(19, "application.handler.file.provider.type");
		servicePropertyMaps.put(getServiceId(ProtocolType.FILE), fileMap);

		Map rsaMap = new HashMap();
		rsaMap.put(11, "SecurID.AuthenticationTimeout");
		rsaMap.put(12, "SecurID.InactivityTimeout");
		rsaMap.put(24, "SecurID.AuthenticationSupport");
		servicePropertyMaps.put(getServiceId(ProtocolType.RSA), rsaMap);

		// no properties are mapped for this service
		servicePropertyMaps.put(getServiceId(ProtocolType.PUSH),
				new HashMap());

		// no properties are mapped for this service
		servicePropertyMaps.put(getServiceId(ProtocolType.TCP),
				new HashMap());

		Map dsmlMap = new HashMap();
		dsmlMap.put(1, "application.handler.dsml.DEFAULT_LIMIT");
		dsmlMap.put(14, "application.handler.dsml.DEFAULT_AUTH_USERNAME");
		dsmlMap.put(15, "application.handler.dsml.DEFAULT_AUTH_PASSWORD");
		dsmlMap.put(16, "application.handler.dsml.BASE_QUERY");
		dsmlMap.put(-1, "application.handler.dsml.DEFAULT_SERVER");
		servicePropertyMaps.put(getServiceId(ProtocolType.DSML), dsmlMap);
	}

	// 标记是否为第一次更新
	private static boolean firstMdsUpdate = true;
	/**
	 * Both first-update flags are static, so across all instances only the very first vMDSConfig5
	 * or vIMConfig row processed sets AdminService2.mdsName and forces SRP.InetAddress to
	 * loopback.
	 */
	private static boolean firstImUpdate = true;

	//####################################################################################################################
	// All member attributes.
	//####################################################################################################################

	//####################################################################################################################
	// MDS路由表查询语句
	// 设备地址到BES服务器路由映射信息的sql
	//####################################################################################################################

	// 设备映射表查询语句
	private static final String allMappingsQuery = "SELECT * from vMDSMap5";

	// 设备映射ID查询语句
	private static final String mappingIdsQuery = "SELECT Id from vMDSMap5";

	/**
	 * Highest Lurnum read so far, starting at zero; getTable asks only for vMDSMap5 rows with a
	 * larger Lurnum, so each call after the first returns just the rows changed since the previous
	 * read.
	 */
	private BigInteger lastLurnum = BigInteger.ZERO;

	// 数据库查询超时时间（秒）
	private int queryTimeoutSeconds = RimPublicProperties.getInstance()
			.getIntProperty("Database.query.timeout", 10);

	//####################################################################################################################
	// ACL功能专用的 SQL 语句
	//####################################################################################################################

	// ACL策略匹配URL表的查询SQL
	private static final String principalPatternsQuery = "SELECT vMDSPrincipalRoles.principalName, vMDSUrlPatterns.serviceName"
			+ ", vMDSUrlPatterns.pattern, vMDSUrlPatternRoles.policy"
			+ ", vMDSUrlPatternRoles.AuthenticationFlags "
			+ " FROM vMDSUrlPatterns, vMDSUrlPatternRoles, vMDSPrincipalRoles "
			+ "WHERE "
			+ "vMDSPrincipalRoles.roleName = vMDSUrlPatternRoles.roleName "
			+ "AND " + "vMDSUrlPatterns.patternID = "
			+ "vMDSUrlPatternRoles.patternID ";

	// ###############################################################################################
	// 主机名是否需要回写数据库的标志
	// ###############################################################################################
	private boolean mdsMachineNameSet;
	/**
	 * Like mdsMachineNameSet, this is set when vIMConfig had no machine name and the local one was
	 * filled in; loadProperties then writes it to IMConfig only where the column is still null.
	 * Neither flag is ever cleared.
	 */
	private boolean imMachineNameSet;

	// 防止重复记录映射错误日志
	private boolean mappingErrorLogged;

	/**
	 * 组件信息查询语句 用于读取委托用户配置
	 */
	private static final String componentInfoQuery = "SELECT * FROM vMDSComponentInfo WHERE PlugInId = ?";

	
	//####################################################################################################################
	// 代理配置的sql语句
	//####################################################################################################################

	/**
	 * 代理配置查询语句 用于获取服务器的代理配置信息
	 */
	private static final String proxyConfigQuery = "SELECT URLRegExpr, ProxyString, ProxyUser, ProxyPassword, Priority FROM vProxyConfig WHERE ServerName=? ORDER BY Priority";

	/**
	 * BES代理映射查询语句 用于获取BES的代理映射配置信息
	 */
	private static final String besProxyMapQuery = "SELECT URLRegExpr, ProxyString, ProxyUser, ProxyPassword, Priority FROM vMDSProxyMap WHERE BESName=? ORDER BY Priority";

	
	//####################################################################################################################
	// AS相关的sql语句
	//####################################################################################################################
	/**
	 * MDSCS AS服务器关联查询语句 用于查询MDSCS服务器关联的AS服务器信息
	 */
	private static final String mdscsAsvQuery = "SELECT * FROM BASMDSCSASV WHERE MDSCSServerName=?";

	/**
	 * 特征信息查询语句 用于查询解码种子
	 */
	private static final String traitQuery = "SELECT * FROM BASTraits WHERE PluginId=? AND TraitId=?";

	/**
	 * 连接器扩展查询语句 用于查询特定连接的启用扩展
	 */
	private static final String connectionExtensionsQuery = "SELECT Extension FROM ASConnectionEnabledExtensions WHERE ConnectorConnectionId = ?";

	
	/**
	 * 群组名称查询语句 用于查询用户群组的名称映射
	 */
	private static final String groupNamesQuery = "SELECT GroupId, GroupName from BASGroupNamesV ORDER BY GroupId";

	/**
	 * 用户群组成员关系查询语句 用于查询用户与群组的关系
	 */
	private static final String groupMembershipQuery = "SELECT GroupId, UserConfigId from BASUserGroupMembershipV ORDER BY GroupId";

	
	/**
	 * IT策略查询语句 用于查询IT策略的手持设备配置数据
	 */
	private static final String itPolicyQuery = "SELECT Id, HandheldBlob from ITPolicy2";

	/**
	 * The property under -1 receives the server part of a domain pattern and the one under -2 its
	 * port.
	 */
	private static final int DEFAULT_SERVER_KEY = -1;
	private static final int DEFAULT_PORT_KEY = -2;

	/**
	 * 委托配置元数据ID
	 */
	private static final int DELEGATION_METADATA_ID = 106;
	/**
	 * 委托启用状态定义ID
	 */
	private static final int DELEGATION_ENABLED_DEF_ID = 21;
	/**
	 * 委托用户定义ID
	 */
	private static final int DELEGATION_USER_DEF_ID = 22;
	/**
	 * 委托密码定义ID
	 */
	private static final int DELEGATION_PASSWORD_DEF_ID = 23;
	/**
	 * 委托域定义ID
	 */
	private static final int DELEGATION_DOMAIN_DEF_ID = 25;

	/**
	 * Each flag is set once its seed query succeeds, even when no row was found, so each seed is
	 * queried at most once per class load; a failed query leaves the flag false and the next
	 * checkConfiguration tries again.
	 */
	private static boolean decodingSeedLoaded = false;
	private static boolean proxySeedLoaded = false;

	//####################################################################################################################
	// MDSDB 构造函数 Constructor
	//####################################################################################################################

	MdsDatabaseConfigLoader() {
		// JDBC setQueryTimeout treats 0 as no limit and rejects negative values with SQLException,
		// so a negative Database.query.timeout is clamped to 0, meaning no limit for every query
		// in this class.
		if (queryTimeoutSeconds < 0) {
			queryTimeoutSeconds = 0;
		}
	}

	//####################################################################################################################
	// MDSDB 所有 public 函数的实现 functions
	//####################################################################################################################

	/**
	 * 获取已配置的服务器列表
	 */
	@Override
	public String[] getConfiguredServers(Properties prop) {
		// Returns the ServerName of every vMDSConfig5 row. Any failure yields a single entry: the
		// MDSName property, or MDS when that is missing. With an empty table the list is empty, so
		// toArray fills the supplied one-element array and the result is one null entry.
		JdbcSession conn = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection();
			ArrayList servers = new ArrayList();
			pstmt = conn.prepareStatement("SELECT ServerName FROM "
					+ configTableName);
			// 设置查询超时时间
			pstmt.setQueryTimeout(queryTimeoutSeconds);
			rs = conn.executeQueryPrepared(pstmt);
			while (rs.next()) {
				if (usesNonOdbcDriver) {
					servers.add(rs.getString(1));
				} else {
					// With the ODBC path the column arrives as raw bytes and is decoded as
					// UTF-16LE; other drivers return the string directly.
					byte[] bytes = rs.getBytes(1);
					servers.add(new String(bytes, "UTF-16LE"));
				}
			}
			return (String[]) servers.toArray(new String[1]);
		} catch (final Throwable e) {
			return new String[] { prop.getProperty("MDSName", "MDS") };
		} finally {
			closeResources(pstmt, rs, conn);
		}
	}

	/**
	 * Synchronized so two refreshes never interleave on this instance. The proxy seed is loaded
	 * first in every mode; BBIM then loads the IM rows and their extra settings, other types load
	 * the delegation seed and then the MDS row. Only a ServiceException from these steps turns
	 * into false; updateDelegationUsers handles its own errors and cannot make the result false.
	 */
	@Override
	public synchronized boolean checkConfiguration(MDSConfiguration config) {
		SharedLogger.log(LogService.LEVEL_ALL, "About to Update Configuration");
		try {
			updateProxyDecodingSeed(config);
			if (MDSType.isBBIM()) {
				updateImConfiguration(config); // IMConfig
				updateImExtraConfig(config); // IMExtraConfig
			} else {
				updateDecodingSeed(config);
				updateMdsConfiguration(config); // MDSConfig
			}
			// MDSCSASV : AS servers configured against MDSCS
			updateAsClientConfig(config);
			if (MDSType.isMDSCS()) {
				// for the MDSCS case we read the delegation users.
				updateDelegationUsers(config);
			}
		} catch (ServiceException e) {
			SharedLogger.log(LogService.LEVEL_ALL, "Update Configuration exception: ["
					+ e.toString() + "]");
			return false;
		}
		SharedLogger.log(LogService.LEVEL_ALL, "Update Configuration successful");
		return true;
	}

	/**
	 * Reads the vMDSConfig5 rows for this MDSName and copies every mapped non-null column into the
	 * configuration, routing SRP properties per connection. Each row also calls
	 * updateDomainConfiguration for its ConfigurationSetId. After the loop SRP.UID holds the
	 * distinct UIDs in row order and SRP.UidsInetAddrPort every row's server details; with no rows
	 * they become an empty string and null.
	 */
	private void updateMdsConfiguration(MDSConfiguration configuration)
			throws ServiceException {
		SharedLogger.log(LogService.LEVEL_ALL, "About to Update MDS Configuration");
		JdbcSession conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			pstmt = conn.prepareStatement("SELECT * from " + configTableName
					+ " WHERE ServerName = ?");
			pstmt.setString(1, configuration.getMDSProperty("MDSName").getValue());

			// 设置查询超时时间
			pstmt.setQueryTimeout(queryTimeoutSeconds);

			rs = conn.executeQueryPrepared(pstmt);
			LinkedHashSet srpUids = new LinkedHashSet();
			String newSrpUidsInetAddrPort = null;

			while (rs != null && rs.next()) {
				ResultSetMetaData metaData = rs.getMetaData();
				String srpInetAddress = null;
				String srpPort = null;
				String srpConnectionId = null;
				String srpUID = null;
				String serverName = null;
				Integer configSetId = null;
				Map srpMap = new HashMap();

				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					String columnName = metaData.getColumnName(i);
					String propertyName = (String) columnToPropertyMap
							.get(columnName);
					if (propertyName != null) {
						try {
							String propertyValue = rs.getString(i);
							// Non-SRP properties go straight into the shared configuration; SRP
							// ones are only gathered for this row.
							if (!srpPropertyNames.contains(propertyName)) {
								// A null column is skipped and the configuration keeps its current
								// value, except the host name, which is filled from the local
								// machine and flagged for write-back.
								if (propertyValue == null) {
									// if current hostname is null, populate it
									// now!
									if ("CurrentHostName"
											.equals(propertyName)) {
										mdsMachineNameSet = true;
										configuration
												.setPropertyValue(
														propertyName,
														InetAddress
																.getLocalHost()
																.getHostName());
									}
								} else {
									if ("MDSName".equals(propertyName)) {
										serverName = propertyValue;
									} else if ("application.handler.ldap.DEFAULT_AUTH_PASSWORD"
											.equals(propertyName)) {
										// the password for the LDAP
										// connection is base64 encoded in the
										// database
										propertyValue = Base64
												.decode(propertyValue);
									}
									configuration.setPropertyValue(
											propertyName, propertyValue, true);
									// A non-numeric logging or queue-size value throws
									// NumberFormatException, which the inner catch does not
									// handle, so the outer catch ends the whole update.
									if ("application.handler"
											.equals(propertyName)) {
										// apply the logging flags
										AdminService2.setLoggingFlags(
												configuration,
												Integer.parseInt(propertyValue));
									}
									if ("IPPP.Request.queuesize"
											.equals(propertyName)) {
										IPLayerRegistry
												.setRecvQueueLimit(Integer
														.parseInt(propertyValue));
									}
								}
							} else {
								if ("SRP.InetAddress".equals(propertyName)) {
									srpInetAddress = propertyValue;
								}
								if ("SRP.Port".equals(propertyName)) {
									srpPort = propertyValue;
								}
								if ("SRP.ConnectionId".equals(propertyName)) {
									srpConnectionId = propertyValue;
								}
								if ("SRP.UID".equals(propertyName)) {
									srpUID = propertyValue;
									// The LinkedHashSet keeps the first occurrence of each UID in
									// row order, so two rows with UID S1 contribute S1 to SRP.UID
									// only once.
									srpUids.add(srpUID); // to build SRP.UID
								} else {
									// Every SRP property other than the UID, including BesID, goes
									// into srpMap for the MSRP names built below.
									srpMap.put(propertyName, propertyValue);
								}
							}
						} catch (final MDSConfigurationException ex) {
							SharedLogger.log(LogService.LEVEL_DEBUG, ex.getMessage());
						}
					} else if ("ConfigurationSetId".equalsIgnoreCase(columnName)) {
						// ConfigurationSetId is not in the column map and is read separately; when
						// the view lacks it, configSetId stays null and updateDomainConfiguration
						// returns at once.
						configSetId = rs.getInt(i);
					}
				}
				// Runs inside the row loop and opens its own session while this result set is
				// still open, so with two rows the domain configuration is rebuilt twice and the
				// second build is the one that remains.
				updateDomainConfiguration(configuration, configSetId);
				// SRP.UID may have more than one value
				String serverDetails = srpUID + "[" + srpInetAddress + ":"
						+ srpPort + "]";
				SharedLogger
						.log(LogService.LEVEL_DEBUG,
								SharedLogger.getResource("EV_MDS_CONFIG_UPD4")
										+ "[" + serverDetails
										+ "]. Connection Id :["
										+ srpConnectionId + "]");

				// Unlike SRP.UID this list is not deduplicated: rows S1 at host1:3101 and S2 at
				// host2:3101 give S1[host1:3101],S2[host2:3101]. A missing part is concatenated as
				// the text null, as in null[null:null].
				newSrpUidsInetAddrPort = newSrpUidsInetAddrPort == null ? serverDetails : newSrpUidsInetAddrPort + "," + serverDetails;
				
				// create the following MSRP.xxxUid properties for each server.
				srpMap.put("SRP.UidsInetAddrPort", serverDetails);
				// the following property changes are applied for this server
				// only
				for (Object key : srpMap.keySet()) {
					String pName = (String) key;
					String pValue = (String) srpMap.get(key);
					// SRP. is stripped before prefixing, so under S1[host1:3101] SRP.Port becomes
					// MSRP.S1[host1:3101].Port, BesID becomes MSRP.S1[host1:3101].BesID and the
					// details entry becomes MSRP.S1[host1:3101].UidsInetAddrPort.
					if (pName.startsWith("SRP.")) {
						pName = pName.substring("SRP.".length());
					}
					pName = "MSRP." + serverDetails + "." + pName;
					try {
						configuration.setPropertyValue(pName, pValue, true);
					} catch (final MDSConfigurationException ex) {
						SharedLogger.log(LogService.LEVEL_DEBUG, ex.getMessage());
					}
				}
				// Only the first row ever processed does this; the loopback address replaces the
				// shared SRP.InetAddress but not the MSRP entries written above. Setting the
				// system property RemoteSRP or running in relay mode keeps the database address.
				if (firstMdsUpdate) {
					AdminService2.mdsName = serverName;
					if (System.getProperty("RemoteSRP") == null &&  !MDSMode.isRELAY()) {
						configuration.setPropertyValue("SRP.InetAddress",
								"127.0.0.1");
					}
				}
				firstMdsUpdate = false;
			}
			String srpuids = null;
			if (!srpUids.isEmpty()) {
				StringBuilder sb = new StringBuilder ();  
				for(Object uid :srpUids) {  
					sb.append(uid);  
					sb.append(",");  
				}  
				// The loop always leaves a trailing comma, so this drops it: S1 and S2 give S1,S2.
				if(sb.lastIndexOf(",")==sb.length()-1){  
					sb.deleteCharAt(sb.length()-1);  
				} 
				srpuids = sb.toString();
			}
			
			// set SRP.UID
			if (srpuids == null) {
				srpuids = "";
			}
			configuration.setPropertyValue("SRP.UID", srpuids, true);
			SharedLogger.log(LogService.LEVEL_ALL, "Set [SRP.UID] = [" + srpuids + "]");
			configuration.setPropertyValue("SRP.UidsInetAddrPort", newSrpUidsInetAddrPort, true);
			SharedLogger.log(LogService.LEVEL_ALL, "Set [SRP.UidsInetAddrPort] = [" + newSrpUidsInetAddrPort + "]");

		} catch (final Exception e) {
			rethrowConnectionError(e);
			return;
		} finally {
			closeResources(pstmt, rs, conn);
			SharedLogger.log(LogService.LEVEL_ALL,
					"Update MDS Configuration. After releasing JDBC session");
		}
	}

	/**
	 * Closes the result set before its statement and swallows any failure, leaving the session
	 * open; used where several statements run on one session before closeResources releases it.
	 */
	private void closeQuietly(PreparedStatement pstmt, ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (final Exception ex) {
				/* ignored */}
		}
		if (pstmt != null) {
			try {
				pstmt.close();
			} catch (final Exception ex) {
				/* ignored */}
		}
	}

	/**
	 * Rebuilds the per-domain service configs for one configuration set on a single session in
	 * three passes: the set's rows create one AdminConfigEntry per known service and domain, then
	 * each entry gets its property rows, then service-level rows are set on the configuration
	 * itself. A null set id returns before removeDomainConfigs is called.
	 */
	private void updateDomainConfiguration(MDSConfiguration configuration,
			Integer configurationSetId) throws ServiceException {

		if (configurationSetId == null) {
			SharedLogger
					.log(LogService.LEVEL_DEBUG,
							"updateMDSDomainConfiguration: Cannot retreive domain config - MDSService configuration set ID is unavailable");
			return;
		}

		JdbcSession conn = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		configuration.removeDomainConfigs();
		ConnectionConfigPair ccp = null;

		Map domainCache = new HashMap();

		try {
			{
				String query = null;
				try {
					conn = getConnection();
					try {
						pstmt = conn
								.prepareStatement(ConfigurationSetRow
										.configurationSetQuery(configurationSetId));
						// 设置查询超时时间
						pstmt.setQueryTimeout(queryTimeoutSeconds);
						rs = conn.executeQueryPrepared(pstmt);
						ConfigurationSetRow configSetRow = new ConfigurationSetRow(
								rs);
						while (configSetRow.next()) {
							int id = configSetRow.getServiceId();
							ProtocolType svc = (ProtocolType) serviceIdMap
									.get(id);
							// Service ids without a protocol type, such as 7, are skipped before
							// any domain config is created.
							if (svc == null) {
								if (SharedLogger.isLoggingEnabled(LogService.LEVEL_DEBUG)) {
									SharedLogger
											.log(LogService.LEVEL_DEBUG,
													"updateMDSDomainConfiguration: Skipping unknown service "
															+ configSetRow
																	.getServiceId());
								}
								continue;
							}
							int configId = configSetRow.getConfigurationId();

							int precedence = configSetRow.getPrecedenceOrder();

							String domainPattern = configSetRow.getUrl();

							PropertyFilter domain = null;

							if (domainPattern != null) {
								domain = new SimplifiedRE(domainPattern,
										precedence);
							} else {
								// no pattern: global domain
								domain = MDSConfiguration
										.createGlobalDomain(precedence);
							}

							// create a config for the newly found domain
							AdminConfigEntry acfe = configuration
									.createConfig(svc, domain);

							Map pmap = (Map) servicePropertyMaps.get(id);
							// A service with a protocol type but no property map still gets the
							// domain config created above, but it never enters domainCache and so
							// receives no property rows.
							if (pmap == null) {
								SharedLogger
										.log(LogService.LEVEL_DEBUG,
												"DBStorageImpl: property map is not defined for service "
														+ svc.getName());
								continue;
							}

							// Only services whose map has a -1 entry (LDAP, OCSP, CRL and DSML)
							// store the domain pattern as a default server, and only LDAP also has
							// -2 and splits off a port.
							String props = (String) pmap.get(DEFAULT_SERVER_KEY);
							if (props != null) {
								// call this default server
								// split the url into host name and port
								String serverPortProp = (String) pmap
										.get(DEFAULT_PORT_KEY);
								if (serverPortProp != null) {

									// check if the domainPattern is really url
									try {
										URL aUrl = new URL(domainPattern);
										String server = aUrl.getHost();
										int port = aUrl.getPort();
										if (port == -1) {
											acfe.addMDSProperty(props, server);
										} else {
											acfe.addMDSProperty(props, server);
											acfe.addMDSProperty(serverPortProp,
													Integer.toString(port));
										}
									} catch (final MalformedURLException ex) {
										// host:port
										int delim = domainPattern
												.lastIndexOf(':');
										// Splitting at the last colon turns dirhost:389 into
										// dirhost and 389; a pattern without any colon is stored
										// whole as the server.
										if (delim != -1) {
											String server = domainPattern
													.substring(0, delim);
											String port = domainPattern
													.substring(delim + 1);
											acfe.addMDSProperty(props, server);
											acfe.addMDSProperty(serverPortProp,
													port);
										} else {
											acfe.addMDSProperty(props,
													domainPattern);
										}
									}
								} else {
									acfe.addMDSProperty(props, domainPattern);
								}
							}

							// The service id travels with the entry because the property pass
							// hands it to loadMetaDataValues; configId is the cache key, so two
							// rows with the same configuration id keep only the later entry.
							ccp = new ConnectionConfigPair(id, acfe);

							domainCache.put(configId, ccp);

						}
					} finally {
						// The statement and result set are closed and nulled here so the session
						// stays open for the next passes and the final closeResources does not
						// close them a second time.
						closeQuietly(pstmt, rs);
						rs = null;
						pstmt = null;
					}
					// now fill all -acfe- with missing parameters
					if (domainCache.size() > 0) {
						// Decoded once for all entries; it is null when the seed property is
						// missing or empty, and decryptValue then returns null for every encrypted
						// value.
						byte[] seed = decodeSeed("application.handler.delegation.seed");

						for (Map.Entry entry : (Set<Map.Entry>) domainCache
								.entrySet()) {
							int configId = (Integer) entry.getKey();
							query = ConfigPropertyRow.configPropertiesQueryWithEncryption(configId);

							rs = null;
							pstmt = null;
							try {
								boolean useOldParameterRow = false;
								// The first attempt uses the query that also returns the
								// encryption type; if it fails with SQLException the legacy query
								// is used instead and every value is taken as plain text.
								try {
									pstmt = conn.prepareStatement(query);
									rs = conn.executeQueryPrepared(pstmt);
								} catch (final SQLException sqle) {
									// fall back to the legacy parameter query
									useOldParameterRow = true;
									closeQuietly(pstmt, rs);
								}

								if (useOldParameterRow) {
									pstmt = conn
											.prepareStatement(ConfigPropertyRow
													.configPropertiesQuery(configId));
									rs = conn.executeQueryPrepared(pstmt);
									ConfigPropertyRow codeBook = new ConfigPropertyRow(rs);
									codeBook.loadMetaDataValues(((ConnectionConfigPair) entry
											.getValue()).connectionId);
									while (codeBook.next()) {
										String metaDataValue = codeBook
												.getMetaDataValue();
										if (metaDataValue != null) {
											((ConnectionConfigPair) entry
													.getValue()).config
													.addMDSProperty(metaDataValue,
															codeBook.getValue());
										}
									}
								} else {
									ConfigPropertyRow codeBook = new ConfigPropertyRow(rs);
									codeBook.loadMetaDataValues(((ConnectionConfigPair) entry
											.getValue()).connectionId);
									String value;
									while (codeBook.next()) {
										String domConfigItemName = codeBook
												.getMetaDataValue();
										if (domConfigItemName != null) {
											// Encryption type 1 sends the value through
											// decryptValue with the delegation seed, and whatever
											// it returns, null on failure, is stored; any other
											// type is stored as read.
											if (codeBook
													.getDataEncryptionTypeId() == 1) {
												value = decryptValue(codeBook
														.getValue(), seed, true);
												((ConnectionConfigPair) entry
														.getValue()).config
														.addMDSProperty(
																domConfigItemName,
																value);
											} else { // not encrypted
												((ConnectionConfigPair) entry
														.getValue()).config
														.addMDSProperty(
																domConfigItemName,
																codeBook
																		.getValue());
											}
										}
									}
								}
							} catch (final Exception ex) {
								// A failure while loading one entry's properties is handed to
								// rethrowConnectionError; if that returns normally, the loop
								// continues with the next entry.
								rethrowConnectionError(ex);
							} finally {
								closeQuietly(pstmt, rs);
							}
						}

					}

					// 获得服务级别的配置信息
					pstmt = conn
							.prepareStatement(ServicePropertyRow.selectSql());

					// Service-level rows come from ServicePropertyRow.selectSql, which takes no
					// set id, and are written into the configuration itself; rows without a
					// metadata name are skipped.
					rs = conn.executeQueryPrepared(pstmt);

					ServicePropertyRow servicePropRow = new ServicePropertyRow(
							rs);
					while (servicePropRow.next()) {
						String metaDataValue = servicePropRow.getMetaDataValue();
						if (metaDataValue == null) {
							continue;
						}
						configuration.setPropertyValue(metaDataValue,
								servicePropRow.getValue(), true);
					}

				} catch (final Exception ex) {
					rethrowConnectionError(ex);
					return;
				}
			}
		} finally {
			closeResources(pstmt, rs, conn);
		}
	}
	
	
	/**
	 * IM counterpart of updateMdsConfiguration for vIMConfig rows. SRP.UID and
	 * SRP.UidsInetAddrPort are reset first and grown by appending each row's value to the current
	 * property, so duplicates stay: two rows with UID S1 give S1,S1. The improxy host and port
	 * read from RimPublicProperties before the rows are applied serve as the old values for the
	 * logout check.
	 */
	private void updateImConfiguration(MDSConfiguration configuration) throws ServiceException {
		// 首先获取内存中保存的代理主机和端口
		JdbcSession conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			// Captured before any row is applied, then compared with each row's improxy.host and
			// improxy.port.
			String modelHost = RimPublicProperties.getInstance().getProperty("improxy.host");
			int modelPort = RimPublicProperties.getInstance().getIntProperty("improxy.port", -1);

			String query = "SELECT * from vIMConfig WHERE ServerName = ?";
			conn = getConnection();
			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, configuration.getMDSProperty("MDSName").getValue());

			// 设置查询超时时间
			pstmt.setQueryTimeout(queryTimeoutSeconds);

			rs = conn.executeQueryPrepared(pstmt);
					
			// Cleared before the loop so the appends below start from nothing; if no row matches,
			// both stay null.
			configuration.setPropertyValue("SRP.UID", null, true);
			configuration.setPropertyValue("SRP.UidsInetAddrPort", null, true);
			while (rs != null && rs.next()) {
				ResultSetMetaData metaData = rs.getMetaData();
				String srpInetAddress = null;
				String srpPort = null;
				String srpUID = null;
				String serverName = null;
				String imHost = null;
				String imPort = null;
				String srpConnectionId = null;
				Map srpMap = new HashMap();

				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					String columnName = metaData.getColumnName(i);
					String propertyName = (String) imColumnToPropertyMap.get(columnName);

					if (propertyName != null) {
						try {
							String propertyValue = rs.getString(i);
							// In this branch a null host name is filled in and other nulls are
							// skipped; SRP properties are handled in the next block, and the IM
							// host and port are captured further down whatever kind of column they
							// came from.
							if (!srpPropertyNames.contains(propertyName)) {
								if (propertyValue == null && "CurrentHostName".equals(propertyName)) {
									imMachineNameSet = true;
									configuration.setPropertyValue(propertyName, InetAddress.getLocalHost().getHostName());
								} else if (propertyValue != null) {
									if ("MDSName".equals(propertyName)) {
										serverName = propertyValue;
									}
									configuration.setPropertyValue(propertyName, propertyValue, true);
									// BBIM.logging must be an integer; any other text throws
									// NumberFormatException past the inner catch and ends the
									// update.
									if ("BBIM.logging".equals(propertyName)) {
										// apply the logging flags
										AdminService2.setLoggingFlags(configuration, Integer.parseInt(propertyValue));
									}
								}
							}
							if (srpPropertyNames.contains(propertyName)) {
								if ("SRP.InetAddress".equals(propertyName)) {
									srpInetAddress = propertyValue;
								}
								if ("SRP.Port".equals(propertyName)) {
									srpPort = propertyValue;
								}
								
								if ("SRP.ConnectionId".equals(propertyName)) {
									srpConnectionId = propertyValue;
								}
								if ("SRP.UID".equals(propertyName)) {
									srpUID = propertyValue; // to build SRP.UID
									String uids = configuration.getPropertyValue(propertyName);
									// Appends to the value left by earlier rows, starting from the
									// null set before the loop: rows S1 and S2 give S1, then
									// S1,S2.
									uids = uids == null ? srpUID : uids + "," + srpUID;
									configuration.setPropertyValue(propertyName, uids, true);
									SharedLogger.log(LogService.LEVEL_ALL, "Set [SRP.UID] = [" + uids + "]");
								}
								else {
									srpMap.put(propertyName, propertyValue);
								}
							}
							if ("improxy.host".equals(propertyName)) {
								imHost = propertyValue;
							}

							if ("improxy.port".equals(propertyName)) {
								imPort = propertyValue;
							}
						} catch (final MDSConfigurationException ex) {
							SharedLogger.log(LogService.LEVEL_DEBUG, ex.getMessage());
						}
					}
				}

				// SRP.UID may have more than one value
				String serverDetails = srpUID + "[" + srpInetAddress + ":" + srpPort + "]";

				// SRP.UidsInetAddrPort字段也需要支持拼接
				String uidInetAddrPorts = configuration.getPropertyValue("SRP.UidsInetAddrPort");
				// Appended the same way as SRP.UID: rows S1 at host1:3101 and S2 at host2:3101
				// give S1[host1:3101],S2[host2:3101].
				uidInetAddrPorts = uidInetAddrPorts == null ? serverDetails : uidInetAddrPorts + "," + serverDetails;

				configuration.setPropertyValue("SRP.UidsInetAddrPort", uidInetAddrPorts, true);
				SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("EV_IM_CONFIG_UPD4") + "[" + serverDetails
						+ "]. Con Id :[" + srpConnectionId + "]. SRP.UidsInetAddrPort = [" + uidInetAddrPorts  + "]");
				// create the following MSRP.xxxUid properties for each server.
				srpMap.put("SRP.UidsInetAddrPort", serverDetails);
				// Read from the configuration after this row's columns were applied, so the
				// current row's Type column decides which IM service is checked.
				String imType = configuration.getPropertyValue("improxy.type");
				if (imType != null) {
					int backupSubType = RimPublicProperties.getInstance().getIntProperty("improxy.host.subtype", -1);

					ImService imService = ServiceRegistry.getService(imType);

					// log out of the IM service if the host or port changed
					if (imService != null) {
						// Logs out when a model host and port were known and the row names another
						// host or a port with different text: a stored port 5222 and a row port
						// 5223 trigger it, and so does a row without a port, whose text is null. A
						// row without a host never triggers the host comparison.
						if (modelHost != null && modelPort != -1
								&& ((imHost != null && !imHost.equals(modelHost))
										|| !Integer.toString(modelPort).equals(imPort))) {
							imService.serviceLogout();
						} else if (backupSubType < 0) {
							int improxySubtype = RimPublicProperties.getInstance()
									.getIntProperty("improxy.host.subtype", -1);
							if (improxySubtype >= 0) {
								updateImSubtype(improxySubtype);
							}
						}
					}
					
				}

				// Per-connection names are built as in updateMdsConfiguration: under
				// S1[host1:3101] SRP.Port becomes MSRP.S1[host1:3101].Port.
				for (Object key : srpMap.keySet()) {
					String pName = (String) key;

					String pValue = (String) srpMap.get(key);
					if (pName.startsWith("SRP.")) {
						pName = pName.substring("SRP.".length());
					}
					pName = "MSRP." + serverDetails + "." + pName;
					try {
						configuration.setPropertyValue(pName, pValue, true);
					} catch (final MDSConfigurationException ex) {
						SharedLogger.log(LogService.LEVEL_DEBUG, ex.getMessage());
					}
				}

				// Uses the static first-update flag: only the first IM row processed names the
				// server and forces the loopback SRP address.
				if (firstImUpdate) {
					AdminService2.mdsName = serverName;
					if (System.getProperty("RemoteSRP") == null && !MDSMode.isRELAY()) {
						configuration.setPropertyValue("SRP.InetAddress",
								"127.0.0.1");
					}		
				}

				firstImUpdate = false;
			}
		} catch (final Exception e) {
			rethrowConnectionError(e);
			return;
		} finally {
			closeResources(pstmt, rs, conn);
		}
	}

	/**
	 * Returns the IM type name of this server's first vIMConfig row, or null when there is no row
	 * or the query fails; failures are logged at warning level and never thrown.
	 */
	@Override
	public synchronized String describeConfiguration(MDSConfiguration configuration)
	{
		String imType = null;
		ResultSet rs = null;
		JdbcSession conn = null;
		PreparedStatement pstmt = null;
		String query = "";
		SharedLogger.log(LogService.LEVEL_ALL, "Getting the IM type");
		try {
			query = "SELECT Type from vIMConfig WHERE ServerName = ?";
			conn = getConnection();
			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, configuration.getMDSProperty("MDSName").getValue());
			pstmt.setQueryTimeout(queryTimeoutSeconds);
			rs = conn.executeQueryPrepared(pstmt);
			if (rs != null && rs.next()) {
				// The integer Type column is turned into a name by ServiceRegistry.getTypeName.
				imType = ServiceRegistry.getTypeName(rs.getInt("Type"));
			}
			
		} catch (final Exception ex) {
			SharedLogger.log(LogService.LEVEL_WARN, "error returned from query string '" + query + "' exception is: " + ex.getMessage());
		} finally {
			closeResources(pstmt, rs, conn);
		}
		return imType;

	}

	/**
	 * Copies IM type-specific proxy settings from IMExtraConfig. The value bound to IMConfigId is
	 * the configuration's MdsID item; when that item is absent the method logs and returns, and
	 * the finally block closes the statement already prepared.
	 */
	private void updateImExtraConfig(MDSConfiguration configuration) throws ServiceException {
		JdbcSession conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			String query = "SELECT * from IMExtraConfig WHERE IMConfigId = ?";
			conn = getConnection();
			pstmt = conn.prepareStatement(query);
			ConfigItem idItem = configuration.getMDSProperty("MdsID");
			if (idItem == null) {
				SharedLogger.log(LogService.LEVEL_WARN, SharedLogger.getResource("UNKNOWN_IM_CONFIG_ID"));

				return;
			}
			pstmt.setString(1, idItem.getValue());

			// 设置查询超时时间
			pstmt.setQueryTimeout(queryTimeoutSeconds);


			rs = conn.executeQueryPrepared(pstmt);

			while (rs != null && rs.next()) {
				// Only non-null mapped columns enter the row table, so a row whose improxy.type is
				// null is skipped completely.
				Hashtable h = new Hashtable();
				ResultSetMetaData metaData = rs.getMetaData();

				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					String columnName = metaData.getColumnName(i);
					String propertyName = (String) imColumnToPropertyMap.get(columnName);
					if (propertyName != null) {
						String propertyValue = rs.getString(i);
						if (propertyValue != null) {
							h.put(propertyName, propertyValue);
						}
					}
				}

				String imType = (String) h.get("improxy.type");
				if (imType != null) {
					for (Map.Entry e : (Set<Map.Entry>) h.entrySet()) {
						String key = (String) e.getKey();
						if (improxyPropertyNames.contains(key)) {
							// The stored name gets the type as suffix: improxy.host with type
							// value 3 becomes improxy.host.3.
							configuration.setPropertyValue(key + "." + imType, (String) e.getValue());
						}
					}
				}
			}
		} catch (final Exception e) {
			rethrowConnectionError(e);
			return;
		} finally {
			closeResources(pstmt, rs, conn);
		}
	}

	/**
	 * Loads the media type size limits and accept header settings.
	 */
	@Override
	public void unloadMappings() throws ServiceException {
		// Every IPPP.connection.MaxNumberOfKBytesToSend.<media type> property is first set to
		// null, so a media type deleted from MDSMediaManagement loses its limit. Each row then
		// sets its own limit when MaxSize is not null and adds its type to one of two comma lists
		// depending on RemovedFromAccept.
		JdbcSession conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			String query = "SELECT MediaType, MaxSize, RemovedFromAccept FROM MDSMediaManagement";
			conn = getConnection();
			pstmt = conn.prepareStatement(query);

			// 设置查询超时时间
			pstmt.setQueryTimeout(queryTimeoutSeconds);

			rs = conn.executeQueryPrepared(pstmt);

			String unacceptHeader = null;
			String keepAcceptHeader = null;

			if (rs != null) {
				// first we shall clean everything
				RimPublicProperties rimProperties = RimPublicProperties
						.getInstance();
				Enumeration propertyNames = rimProperties.propertyNames();
				while (propertyNames.hasMoreElements()) {
					String propertyName = (String) propertyNames.nextElement();
					if (propertyName
							.startsWith("IPPP.connection.MaxNumberOfKBytesToSend.")) {
						rimProperties.setProperty(propertyName, null);
					}
				}

				while (rs.next()) {
					String mediaType = rs.getString("MediaType");
					Object maxSize = rs.getObject("MaxSize");
					boolean removedFromAccept = rs
							.getInt("RemovedFromAccept") > 0;

					// Rows text/html (0), image/png (1) and image/gif (1) give keepAcceptHeader
					// text/html and unacceptHeader image/png,image/gif; any RemovedFromAccept
					// above 0 counts as removed.
					if (removedFromAccept) { // removed from accept
						if (unacceptHeader == null) {
							unacceptHeader = mediaType;
						} else {
							unacceptHeader += ("," + mediaType);
						}
					} else {// included in accept header
						if (keepAcceptHeader == null) {
							keepAcceptHeader = mediaType;
						} else {
							keepAcceptHeader += ("," + mediaType);
						}
					}

					if (maxSize != null)
					{
						// MaxSize is stored in its toString form under the media type suffix, for
						// example IPPP.connection.MaxNumberOfKBytesToSend.image/png with value
						// 512.
						String property = "IPPP.connection.MaxNumberOfKBytesToSend."
								+ mediaType;
						String sizeAsString = maxSize.toString();
						rimProperties.setProperty(property, sizeAsString);
					}
				}
			}
			// With no rows both header properties are set to null.
			RimPublicProperties.getInstance().setProperty(
					"application.handler.http.unacceptHeader",
					unacceptHeader);
			RimPublicProperties.getInstance().setProperty(
					"application.handler.http.keepAcceptHeader",
					keepAcceptHeader);

		} catch (final Exception ex) {
			rethrowConnectionError(ex);
			return;
		} finally {
			closeResources(pstmt, rs, conn);
		}
	}

	/**
	 * Refreshes the registry of MDS server connections.
	 */
	@Override
	public void loadMappings() throws ServiceException {
		// Only MDSCS rebuilds the registry; for every other type the method opens a session and
		// does nothing more.
		SharedLogger.log(LogService.LEVEL_ALL, "Refreshing Server Proxies");
		JdbcSession conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			StringBuilder query = new StringBuilder("SELECT ");
			if (MDSType.isMDSCS()){
				// Property names are mapped back to view columns here, so MDSName yields
				// ServerName and so on; when the rows are read, those columns resolve to the same
				// property names again.
				query.append((String) columnToPropertyMap.get("MDSName"));
				query.append(", ");
				query.append((String) columnToPropertyMap.get("SRP.UID"));
				query.append(", ");
				query.append((String) columnToPropertyMap.get("SRP.InetAddress"));
				query.append(", ");
				query.append((String) columnToPropertyMap.get("SRP.Port"));
				query.append(", ");
				query.append((String) columnToPropertyMap.get("SRP.ConnectionId"));
				query.append(", ");
	
				query.append((String) columnToPropertyMap.get("WebServer.listen.host"));
				query.append(", ");
				query.append((String) columnToPropertyMap.get("WebServer.listen.port")); 
				query.append(", ");
				query.append((String) columnToPropertyMap.get("WebServer.listen.sslport")); 
				query.append(", ");
				query.append((String) columnToPropertyMap.get("ACL.Mask"));		
				query.append(", "); 
				query.append((String) columnToPropertyMap.get("SRP.MdsVer"));
				query.append(", ");
				query.append((String) columnToPropertyMap.get("WebServer.PushServerEnabled"));
				
				query.append(" FROM ");
				query.append(configTableName);
				pstmt = conn.prepareStatement(query.toString());
				// 设置查询超时时间
				pstmt.setQueryTimeout(queryTimeoutSeconds);
				rs = conn.executeQueryPrepared(pstmt);

				if (rs != null) {
					MdsConnectionRegistry registry = MdsConnectionRegistry
							.getInstance();
					// Clear and refill happen while the registry's monitor is held, so code that
					// also synchronizes on the registry never sees it half built.
					synchronized (registry) {
						registry.clear();
						while (rs.next()) {
							ResultSetMetaData metaData = rs.getMetaData();
							String serverName = null;
							String srpUID = null;
							String srpInetAddress = null;
							int srpPort = 0;
							int srpConnectionId = 0;
							String mdsHost = null;
							String mdsListenPort = null;
							String mdsSSLPort = null;
							int aclMask = 0;
							String srpVersion = null;
							boolean isPushServer = false;
							for (int i = 1; i <= metaData.getColumnCount(); i++) {
								String columnName = metaData.getColumnName(i);

								String propertyName = (String) columnToPropertyMap
										.get(columnName);
								if (propertyName != null) {
									String propertyValue = rs.getString(i);
									if ("MDSName".equals(propertyName)) {
										serverName = propertyValue;
									} else if ("SRP.UID".equals(propertyName)) {
										srpUID = propertyValue;
									} else if ("SRP.InetAddress"
											.equals(propertyName)) {
										srpInetAddress = propertyValue;
									} else if ("SRP.Port".equals(propertyName)) {
										// These parseInt calls sit outside the inner try, so a
										// null or non-numeric SRP port, connection id or ACL mask
										// aborts the refresh, leaving the registry with only the
										// rows added so far.
										srpPort = Integer.parseInt(propertyValue);
									} else if ("SRP.ConnectionId"
											.equals(propertyName)) {
										srpConnectionId = Integer
												.parseInt(propertyValue);
									} 									
									else if ("WebServer.listen.host".equals(propertyName)) {
										mdsHost = propertyValue;
									} else if ("WebServer.listen.port".equals(propertyName)) {
										mdsListenPort = propertyValue;
									} else if ("WebServer.listen.sslport".equals(propertyName)) {
										mdsSSLPort = propertyValue;
									} 
									else if ("ACL.Mask".equals(propertyName)) {
										aclMask = Integer.parseInt(propertyValue);
									} else if ("SRP.MdsVer".equals(propertyName))
									{
										srpVersion = propertyValue;
									} else if ("WebServer.PushServerEnabled"
											.equals(propertyName)) {
										// Only the exact text 1 marks a push server.
										isPushServer = "1".equals(propertyValue);
									} 
								}
								
							}
							try {
								// the ACL mask bit 0x40 selects the SSL port
								if ((aclMask & 64) != 0) {
									int sslPort = Integer.parseInt(mdsSSLPort);
									if (sslPort > 0) {
										registry.addConnection(srpUID,
												srpConnectionId, serverName,
												mdsHost, sslPort, true,
												srpVersion, isPushServer,
												srpInetAddress, srpPort);
									}

								} else {
									int listenPort = Integer
											.parseInt(mdsListenPort);
									if (listenPort > 0) {
										registry.addConnection(srpUID,
												srpConnectionId, serverName,
												mdsHost, listenPort, false,
												srpVersion, isPushServer,
												srpInetAddress, srpPort);
									}
								}
							} catch (NumberFormatException e) {
								/* ignored */
								
							}
						}
					}
				}
			} else if (MDSType.isBBIM()) {
			}
		} catch (final Exception ex) {
			rethrowConnectionError(ex);
			return;
		} finally {
			closeResources(pstmt, rs, conn);
		}

	}

	/**
	 * Writes the changed, column-mapped items back to MDSConfig and then marks the configuration
	 * as no longer new; when nothing changed no statement runs but the mark is still set. A
	 * failure goes to rethrowConnectionError and the mark is not set.
	 */
	@Override
	public void applyConfiguration(MDSConfiguration configuration) throws ServiceException {
		JdbcSession conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection();
			pstmt = buildUpdateStatement(conn, configuration);
			if (pstmt != null) {
				// 设置查询超时时间
				pstmt.setQueryTimeout(queryTimeoutSeconds);
				conn.executeUpdatePrepared(pstmt);
			}
			configuration.setIsNew(false);
		} catch (Throwable ex) {
			rethrowConnectionError(ex);
		} finally {
			closeResources(pstmt, null, conn);
		}
	}

	/**
	 * Builds an SQL update statement using the given configuration
	 * @param conn the database connection
	 * @param configuration the configuration to be used for preparing the statement
	 * @return a new instance of a prepared statement or null if nothing to update
	 */
	private PreparedStatement buildUpdateStatement(JdbcSession conn, MDSConfiguration configuration) throws SQLException {
		// Only items whose value history reports changes are considered; items without a column
		// mapping are then dropped, and when none remain the method returns null.
		List changed = new ArrayList();
		for (ConfigItem item : (Iterable<ConfigItem>) configuration) {
			ValueHistory history = item.getValueHistory();
			if (history != null && history.hasChanges()) {
				changed.add(item);
			}
		}

		StringBuilder sql = new StringBuilder("UPDATE MDSConfig SET ");
		List values = new ArrayList();
		boolean changesFound = false;
		for (int i = 0; i < changed.size(); i++) {
			ConfigItem item = (ConfigItem) changed.get(i);
			String itemName = item.getName();
			String dbProperty = (String) columnToPropertyMap.get(itemName);
			if (dbProperty != null) {
				Object value = null;
				value = item.getRawValue();
				changesFound = true;
				// Changes to SRP.Port and ACL.Mask give UPDATE MDSConfig SET SRPPort = ?,ACLMask =
				// ? before the trailing comma is cut and the WHERE clause added; values keep the
				// placeholder order, with the server name last.
				sql.append(dbProperty + " = ?,");
				values.add(value);
			}
		}
		// no changes for this config
		if (!changesFound) {
			return null;
		}
		sql.setLength(sql.length() - 1);
		sql.append(" WHERE ServerName = ?");
		// The row is chosen by configuration.getName(), not by the MDSName property.
		values.add(configuration.getName());
		if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
			SharedLogger.log(LogService.LEVEL_DEBUG, sql.toString());
		}
		PreparedStatement pstmt = conn.prepareStatement(sql.toString());
		for (int i = 0; i < values.size(); i++) {
			Object value = values.get(i);
			if (value instanceof String) {
				// 12 is java.sql.Types.VARCHAR, so strings are bound explicitly as VARCHAR; other
				// values use the driver's default mapping.
				pstmt.setObject(i + 1, value, 12);
			} else {
				pstmt.setObject(i + 1, value);
			}
		}
		return pstmt;
	}

	/**
	 * List proxies for the given server name.
	 * @param principal
	 * @return a list of proxy mappings for the given server
	 * @see ProxyMapping
	 */
	@Override
	public List listRecordsFor(String principal) throws ServiceException {
		// Returns null for a null principal, otherwise the proxy mappings for that server in
		// ascending Priority. vProxyConfig is queried by ServerName first; if that throws
		// SQLException, vMDSProxyMap is queried by BESName on the same session. Idle selectors are
		// then evicted after twice the DB cycle: the default of 5 minutes gives 5 × 60000 × 2 =
		// 600000 ms.
		if (principal == null) {
			return null;
		}
		JdbcSession conn = null;
		ResultSet rs = null;
		List records = new ArrayList();
		PreparedStatement pstmt = null;
		try {
			conn = getConnection();
			
			pstmt = conn.prepareStatement(proxyConfigQuery);
			
			pstmt.setString(1, principal);
			// 设置查询超时时间
			pstmt.setQueryTimeout(queryTimeoutSeconds);
			try {
				rs = conn.executeQueryPrepared(pstmt);
			} catch (SQLException ex) {
				closeQuietly(pstmt, rs);
				pstmt = conn.prepareStatement(besProxyMapQuery);
				pstmt.setString(1, principal);
				// 设置查询超时时间
				pstmt.setQueryTimeout(queryTimeoutSeconds);
				rs = conn.executeQueryPrepared(pstmt);				
			}
			boolean autoDetectDefined = false;
			boolean pacDefined = false;
			// 使用密钥解密代理用户名和密码
			updateProxyDecodingSeed(RimPublicProperties.getInstance().getMDSConfiguration());
			byte[] proxySeed = decodeSeed("application.handler.proxy.seed");
			while(rs.next())
			{
				String urlRegExpr = rs.getString("URLRegExpr");	
				String proxyString = rs.getString("ProxyString");
				String proxyUser = rs.getString("ProxyUser");
				String prev = proxyUser;
				// Decryption is silent here and falls back to the stored text, so a value that is
				// empty, not hex, or fails to decrypt with the seed is used as stored.
				proxyUser = decryptValue(proxyUser,  proxySeed, false);
				if (proxyUser == null) {
					proxyUser = prev;
				}				
				String proxyPassword = rs.getString("ProxyPassword");
				prev = proxyPassword;
				proxyPassword = decryptValue(proxyPassword,  proxySeed, false);
				if (proxyPassword == null) {
					proxyPassword = prev;
				}				
				int priority = rs.getInt("Priority");
				
				if (proxyString != null) {
					// AUTO and PAC entries exclude each other: rows arrive by ascending Priority,
					// the first of either kind wins and a later row of the other kind is logged
					// and skipped. Several rows of the same kind are all kept.
					if (proxyString.equalsIgnoreCase("AUTO")) {
						if (pacDefined) {
							SharedLogger.log(LogService.LEVEL_WARN, SharedLogger.getResource("PROXY_MAPPING_ERROR_LOAD_FROM_DB") 
									+ " PAC URL has been defined already");
							continue;
						}
						autoDetectDefined = true;
					} else if (proxyString.startsWith("PAC ")) {						
						if (autoDetectDefined) {
							SharedLogger.log(LogService.LEVEL_WARN, SharedLogger.getResource("PROXY_MAPPING_ERROR_LOAD_FROM_DB") 
									+ " Proxy auto detect file has been defined already");
							continue;
						}
						pacDefined = true;
					}
				}				
				
				try {
					ProxyMapping pm = new ProxyMapping(urlRegExpr,
						proxyString, proxyUser, proxyPassword);
					records.add(pm);
				} catch (final Exception ex) {
					// Failures raised through reflection arrive as an InvocationTargetException
					// cause; its target's message is logged, and nothing is logged when the target
					// is null.
					Throwable cause = ex.getCause();
					if (cause instanceof InvocationTargetException) {
						InvocationTargetException ite = (InvocationTargetException) cause;
						Throwable exx = ite.getTargetException();
						if (exx != null) {
							String txt = exx.getMessage();
							SharedLogger.log(LogService.LEVEL_WARN, SharedLogger.getResource("PROXY_MAPPING_ERROR_LOAD_FROM_DB") + " " + txt);
						}
					} else {
						SharedLogger.log(LogService.LEVEL_WARN, SharedLogger.getResource("PROXY_MAPPING_ERROR_LOAD_FROM_DB") + " " + ex.getMessage());
					}
				}
			}
			// evict idle selectors after twice the db cycle time
			ProxyMapping.evictIdleSelectors(
	 				RimPublicProperties.getInstance().getIntProperty("Database.DBCycleTimer", 5) * 60000 * 2);
			
		} catch (final Throwable e) {
			rethrowConnectionError(e);
		} finally {
			closeResources(pstmt, rs, conn);
			rs = null;
			pstmt = null;
		}
		return records;
	}

	//####################################################################################################################
	// 主机名和版本信息回写数据库
	//####################################################################################################################
	/**
	 * 根据本机主机名更新数据库中的主机信息
	 */
	@Override
	public void loadProperties(Properties configs) {
		// Writes host information for the row with id MdsID (default -1). For MDSCS, when the
		// local host name differs from WebServer.listen.host, the canonical host name is stored as
		// MDSHost. The machine-name updates run only after a config load filled a null machine
		// name, and their WHERE clause leaves names already present alone. A missing session ends
		// the method and skips the remaining updates.
		StringBuilder sb = new StringBuilder();
		int l = 0;
		String mdsHost = "localhost";
		String canonicalHostname = "localhost";
		try {
			// If the local host cannot be resolved, both names stay localhost.
			mdsHost = InetAddress.getLocalHost().getHostName();
			canonicalHostname = InetAddress.getLocalHost().getCanonicalHostName();
		} catch (final UnknownHostException ex) {
			SharedLogger.log(LogService.LEVEL_DEBUG, ex.getMessage());
		}
		// equalsIgnoreCase returns false for null, so a missing WebServer.listen.host also counts
		// as different.
		if (!mdsHost.equalsIgnoreCase(configs
				.getProperty("WebServer.listen.host"))) {
			l = 1;
		}
		int mdsId = RimPublicProperties.getInstance().getIntProperty("MdsID", -1);
		if (MDSType.isMDSCS() && l == 1) {
			JdbcSession conn = null;
			PreparedStatement pstmt = null;
			try {
				// update this host name in database
				conn = getConnection();
				if (conn == null) {
					SharedLogger.log(LogService.LEVEL_WARN, SharedLogger
							.getResource("EV_JDBC_CONF_RETRIEVAL"));
					return;
				}

				sb.setLength(0);
				sb.append("UPDATE MDSConfig SET MDSHost = ? ");
				sb.append("WHERE Id = ?");
				pstmt = conn.prepareStatement(sb.toString());
				// The canonical host name is stored, while the comparison above used the plain
				// host name.
				pstmt.setObject(1, canonicalHostname, java.sql.Types.VARCHAR);
				pstmt.setObject(2, mdsId, java.sql.Types.INTEGER);
				// 设置查询超时时间
				pstmt.setQueryTimeout(queryTimeoutSeconds);

				conn.executeUpdatePrepared(pstmt);
			} catch (final Throwable ex) {
				SharedLogger
						.log(LogService.LEVEL_WARN, SharedLogger.getResource("EV_JDBC_CONF_UPDATE")
								+ " " + ex);
			} finally {
				closeResources(pstmt, null, conn);
			}
		}

		if (mdsMachineNameSet) {
			JdbcSession conn = null;
			PreparedStatement pstmt = null;
			try {
				// store the machine name if it is not set yet
				conn = getConnection();
				if (conn == null) {
					SharedLogger.log(LogService.LEVEL_WARN, SharedLogger
							.getResource("EV_JDBC_CONF_RETRIEVAL"));
					return;
				}
				sb.setLength(0);
				sb
						.append("UPDATE MDSConfig SET MachineName = ? ");
				sb
						.append("WHERE MDSConfig.MachineName is null and Id = ?");
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setObject(1, mdsHost, java.sql.Types.VARCHAR);
				pstmt.setObject(2, mdsId, java.sql.Types.INTEGER);

				conn.executeUpdatePrepared(pstmt);
			} catch (final Throwable ex) {
				SharedLogger
						.log(LogService.LEVEL_WARN, SharedLogger.getResource(
								"EV_JDBC_CONF_UPDATE")
								+ " " + ex);
			} finally {
				closeResources(pstmt, null, conn);
			}
		}

		if (imMachineNameSet) {
			JdbcSession conn = null;
			PreparedStatement pstmt = null;
			try {
				// store the machine name if it is not set yet
				conn = getConnection();
				if (conn == null) {
					SharedLogger.log(LogService.LEVEL_WARN, SharedLogger
							.getResource("EV_JDBC_CONF_RETRIEVAL"));
					return;
				}
				sb.setLength(0);
				sb
						.append("UPDATE IMConfig SET MachineName = ? ");
				sb
						.append("WHERE IMConfig.MachineName is null and Id = ?");
				pstmt = conn.prepareStatement(sb.toString());
				pstmt.setObject(1, mdsHost, java.sql.Types.VARCHAR);
				pstmt.setObject(2, mdsId, java.sql.Types.INTEGER);

				conn.executeUpdatePrepared(pstmt);
			} catch (final Throwable ex) {
				SharedLogger.log(LogService.LEVEL_WARN, SharedLogger
						.getResource("EV_JDBC_CONF_UPDATE")
						+ " " + ex);
			} finally {
				closeResources(pstmt, null, conn);
			}
		}
	}

	//####################################################################################################################
	// 其它静态或数据库更新函数
	//####################################################################################################################
	/**
	 * 更新数据库中保存的版本号
	 */
	@Override
	public void clearState() {
		// Records the running version in the MdsID row of IMConfig for BBIM and of MDSConfig
		// otherwise; Version <> ? makes the update touch nothing when the stored version already
		// matches. Errors are logged, not thrown.
		StringBuilder sb = new StringBuilder();
		JdbcSession conn = null;
		int mdsId = RimPublicProperties.getInstance().getIntProperty("MdsID", -1);
		PreparedStatement pstmt = null;
		try {
			conn = getConnection();
			if (conn == null) {
				SharedLogger.log(LogService.LEVEL_WARN, SharedLogger
						.getResource("EV_JDBC_CONF_RETRIEVAL"));
				return;
			}
			sb.setLength(0);
			sb.append("UPDATE ");
			if (MDSType.isBBIM()) {
				sb.append("IMConfig");
			} else {
				sb.append("MDSConfig");
			}
			sb.append(" SET Version = ? WHERE Id = ? AND Version <> ?");
			pstmt = conn.prepareStatement(sb.toString());
			String version = Version.getVersionString();
			pstmt.setObject(1, version, java.sql.Types.VARCHAR);
			pstmt.setObject(2, mdsId, java.sql.Types.INTEGER);
			pstmt.setObject(3, version, java.sql.Types.VARCHAR);
			// 设置查询超时时间
			pstmt.setQueryTimeout(queryTimeoutSeconds);


			conn.executeUpdatePrepared(pstmt);
		} catch (final Throwable ex) {
			SharedLogger.log(LogService.LEVEL_WARN, SharedLogger
					.getResource("EV_JDBC_CONF_UPDATE")
					+ " " + ex);
		} finally {
			closeResources(pstmt, null, conn);
		}
	}

	/**
	 * Only in BBIM mode: stores the IM subtype in the IMConfig row with id MdsID; failures are
	 * logged at debug level only.
	 */
	public void updateImSubtype(int imSubtype) {
		if (!MDSType.isBBIM()) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		JdbcSession conn = null;
		int mdsId = RimPublicProperties.getInstance().getIntProperty("MdsID", -1);
		PreparedStatement pstmt = null;
		try {
			conn = getConnection();
			if (conn == null) {
				SharedLogger.log(LogService.LEVEL_WARN, SharedLogger
						.getResource("EV_JDBC_CONF_RETRIEVAL"));
				return;
			}
			sb.setLength(0);
			sb.append("UPDATE IMConfig");
			sb.append(" SET Subtype = ? WHERE Id = ?");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setObject(1, imSubtype, java.sql.Types.VARCHAR);
			pstmt.setObject(2, mdsId, java.sql.Types.INTEGER);
			// 设置查询超时时间
			pstmt.setQueryTimeout(queryTimeoutSeconds);
			conn.executeUpdatePrepared(pstmt);
		} catch (final Throwable ex) {
			SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger
					.getResource("EV_JDBC_CONF_UPDATE")
					+ " " + ex);
		} finally {
			closeResources(pstmt, null, conn);
		}
	}

	/**
	 * Skipped when no JDBC service is available; otherwise HttpProxySelector is asked to refresh.
	 */
	@Override
	public void syncMappings() {
		if (!hasJdbcService()) {
			return;
		}
		HttpProxySelector.getInstance().refresh();
	}

	/**
	 * Returns one record of the key lookup, or null when nothing matched or no session was
	 * available. Hashtable key order is unspecified, so if several rows match, which record comes
	 * back is not defined.
	 */
	@Override
	public MappingRecord findMapping(String key) {
		Hashtable m = queryMappingRecords(key);
		return (m == null || m.isEmpty()) ? null : 
			((MappingRecord) m.get(m.keys().nextElement()));
	}

	/**
	 * Incremental: only mappings with a Lurnum above the watermark are returned, so each call gets
	 * the changes since the previous read. Key lookups through findMapping also return the Lurnum
	 * column and move the same watermark.
	 */
	@Override
	public Hashtable getTable() {
		return queryMappingRecords(null);
	}

	/**
	 * Synchronized because it reads and advances lastLurnum. A key with @ is matched on Email, a
	 * key that parses as hex on Pin in upper case, and anything else is taken as u followed by the
	 * hex user id. A null key reads the rows above lastLurnum in Lurnum order, limited to this
	 * server's SRP UIDs unless it is a push server.
	 */
	private synchronized Hashtable queryMappingRecords(String appliance) {
		JdbcSession conn = null;
		ResultSet rs = null;
		Hashtable table = null;
		PreparedStatement pstmt = null;
		int n = 0;
		try {
			conn = getConnection();
			if (conn == null) {
				return null;
			}
			if (appliance != null) {
				if (appliance.indexOf('@') != -1) {
					pstmt = conn.prepareStatement("SELECT * from vMDSMap5"
							+ " WHERE Email = ?");
					pstmt.setString(1, appliance);
				} else {
					try {
						// Long.parseLong fails on the u prefix, so an id key such as u1a always
						// falls through to the Id query.
						Long.parseLong(appliance, 16);
						pstmt = conn.prepareStatement("SELECT * from vMDSMap5"
								+ " WHERE Pin = ?");
						pstmt.setString(1, appliance.toUpperCase());
					} catch (final NumberFormatException ex) {
						if (pstmt != null) {
							try {
								pstmt.close();
							} catch (final Exception ex2) {/* ignored */}
						}
						pstmt = conn.prepareStatement("SELECT * from vMDSMap5"
								+ " WHERE Id = ?");
						// Drops the first character and parses the rest as hex: u1a gives Id 26,
						// the inverse of the u-prefixed ids built below.
						pstmt.setInt(1, Integer
								.parseInt(appliance.substring(1), 16));
					}
				}
			}
			else {
				StringBuilder query = new StringBuilder(allMappingsQuery);
				query.append(" WHERE Lurnum > ?");
				RimPublicProperties configProperties = RimPublicProperties
						.getInstance();
				String srpUIDs = configProperties.getProperty("SRP.UID");
				String[] uids = null;
				if (!configProperties.getBooleanProperty(
						"WebServer.PushServerEnabled", false)) {
					query.append(" AND (");
					// SRP.UID S1,S2 yields (SRPid = ? OR SRPid = ?), bound to S1 and S2 as
					// parameters 2 and 3 after the Lurnum bound as parameter 1.
					uids = srpUIDs.split(",");
					for (int i = 0; i < uids.length; i++) {
						query.append("SRPid = ?");
						if (i < uids.length - 1) {
							query.append(" OR ");
						}
					}
					query.append(")");
				}
				query.append(" ORDER By Lurnum");

				pstmt = conn.prepareStatement(query.toString());
				// Lurnum is compared as an 8-byte binary value, so the BigInteger bytes are
				// right-aligned in a zeroed array: 300 gives bytes 01 2C, copied into the last two
				// positions, and the starting zero gives eight zero bytes.
				byte[] num = lastLurnum.toByteArray();
				byte[] lurnum = new byte[8];
				System.arraycopy(num, 0, lurnum, 8 - num.length, num.length); // Lurnum
																				// is
																				// 8
																				// bytes
				pstmt.setBytes(1, lurnum);
				if (uids != null) {
					for (int i = 0; i < uids.length; i++) {
						pstmt.setString(i + 2, uids[i]);
					}
				}
			}

			// 设置查询超时时间
			pstmt.setQueryTimeout(queryTimeoutSeconds);


			rs = conn.executeQueryPrepared(pstmt);
			if (rs == null) {
				return null;
			}
			table = new Hashtable();
			ResultSetMetaData metaData = rs.getMetaData();
			int columnCount = metaData.getColumnCount();
			String[] columns = new String[columnCount];
			for (int i = 1; i <= columnCount; i++) {
				columns[i - 1] = metaData.getColumnName(i);
			}
			while (rs.next()) {
				n++;
				String pin = null;
				String email = null;
				long userIdNum = 0L;
				boolean extServicesState = false;
				String srpid = null;
				int itPolicy2Id = 0;
				byte[] clientCertificateInfo = null;
				String version = null;
				String mailboxDN = null;
				String guid = null;

				for (int i = 1; i <= columnCount; i++) {
					String column = columns[i - 1];

					if (Text.equalsIgnoreCase(column, "Pin")) {
						pin = rs.getString(i);
						if (pin != null) {
							pin = pin.toLowerCase().trim();
						}
					} else if (Text.equalsIgnoreCase(column, "Email")) {
						email = rs.getString(i);
						if (email != null) {
							email = email.toLowerCase().trim();
						}
					} else if (Text.equalsIgnoreCase(column, "Id")) {
						userIdNum = rs.getLong(i);
					} else if (Text.equalsIgnoreCase(column, "Lurnum")) {
						// On the incremental query rows arrive in ascending Lurnum order, so after
						// the loop this holds the largest value read.
						lastLurnum = new BigInteger(rs.getBytes(i));
					} else if (Text
							.equalsIgnoreCase(column, "ExtServicesState")) {
						extServicesState = rs.getInt(i) != 0;
					} else if (Text.equalsIgnoreCase(column, "SRPid")) {
						srpid = rs.getString(i);
					} else if (Text.equalsIgnoreCase(column, "ITPolicy2Id")) {
						itPolicy2Id = rs.getInt(i);
					} else if (Text.equalsIgnoreCase(column,
							"ClientCertificateInfo")) {
						clientCertificateInfo = rs.getBytes(i);
					} else if (Text.equalsIgnoreCase(column, "AppsVer")) {
						version = rs.getString(i);
					} else if (Text.equalsIgnoreCase(column, "MailboxDN")) {
						mailboxDN = rs.getString(i);
					} else if (Text.equalsIgnoreCase(column, "guid")) {
						guid = rs.getString(i);
					} else {
						try {
							rs.getString(i);
						} catch (final Throwable ex) {/* ignored */}
					}
				}
				// PIN和邮箱都必须存在
				if (pin != null && !pin.isEmpty()
						&& email != null && !email.isEmpty())
				{
					// Rows missing a PIN or email are left out; the rest are keyed by the numeric
					// Id, and the record id is u plus lower-case hex, so Id 26 becomes u1a.
					table
							.put(
									userIdNum,
									new MappingRecord(
											"u" + Long.toHexString(userIdNum)
													.toLowerCase(), pin, email,
											srpid, extServicesState,
											itPolicy2Id, clientCertificateInfo,
											version, mailboxDN, guid));
				}
				// Every row read, stored or not, re-arms error logging; the flag is shared with
				// syncDevices, syncServices, listAll and flush, so after one logged failure
				// further failures in any of them stay silent until some row is read again.
				mappingErrorLogged = false;
			}
		} catch (Exception ex) {
			if (!mappingErrorLogged) {
				SharedLogger.log(LogService.LEVEL_DEBUG,
						"Device PIN-Email mapping error: " + ex.getMessage());
				mappingErrorLogged = true;
			}
			// Returns what was collected before the failure, which is null when the error came
			// before the table was created.
			return table; // we may have at least something useful
		} finally {
			closeResources(pstmt, rs, conn);
			pstmt = null;
			rs = null;
		}
		return table;
	}
	
	/**
	 * Returns every principal's URL pattern rows, keyed by trimmed, lower-cased principal name.
	 */
	@Override
	public Hashtable getAllMappings() throws ServiceException {
		return queryUrlPatterns(null, false);
	}

	/**
	 * The table keys are trimmed and lower-cased while principalName is used as given; a missing
	 * entry yields an empty list, never null.
	 */
	@Override
	public List findMappingsFor(String principalName) throws ServiceException {
		List l = (List) queryUrlPatterns(principalName, true).get(principalName);
		if (l == null) {
			l = new ArrayList();
		}
		return l;
	}

	/**
	 * Joins URL patterns, their role policies and principal roles, optionally for one principal,
	 * and groups the rows per principal. Ordering by policy descending means each principal's list
	 * starts with the highest policy value.
	 */
	private Hashtable queryUrlPatterns(String principalName, boolean singleResultMode)
			throws ServiceException {
			
		StringBuilder query = new StringBuilder(principalPatternsQuery);
		if (principalName != null) {
			query.append(" AND vMDSPrincipalRoles.principalName = ?");
		}
		
		query.append(" ORDER BY vMDSUrlPatternRoles.policy DESC");

		JdbcSession conn = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		Hashtable urlPermissions = new Hashtable();
		try {
			conn = getConnection();
			pstmt = conn.prepareStatement(query.toString());
			if (principalName != null) {
				pstmt.setObject(1, principalName, java.sql.Types.VARCHAR);
			}
			// 设置查询超时时间
			pstmt.setQueryTimeout(queryTimeoutSeconds);

			rs = conn.executeQueryPrepared(pstmt);
			while (rs.next()) {
				String adminAccount = rs.getString(1).trim().toLowerCase();
				String serviceName = rs.getString(2).trim();
				String urlPattern = rs.getString(3).trim();
				int securityPolicy = rs.getInt(4);
				int authenticationFlags = rs.getInt(5);

				JoinSelectResult row = new JoinSelectResult();
				row.setPrincipal(adminAccount);
				row.setService(serviceName);
				row.setPattern(urlPattern);
				// Column 4, the policy, is stored as flags and column 5, AuthenticationFlags, as
				// status.
				row.setFlags(securityPolicy);
				row.setStatus(authenticationFlags);

				List l;
				if (urlPermissions.containsKey(adminAccount)) {
					l = (List) urlPermissions.get(adminAccount);
				} else {
					l = (List) new ArrayList();
					urlPermissions.put(adminAccount, l);
				}
				l.add(row);
			}
		} catch (final Throwable e) {
			rethrowConnectionError(e);
		} finally {
			closeResources(pstmt, rs, conn);
			pstmt = null;
			rs = null;
		}
		return urlPermissions;
	}

	/**
	 * Builds the AS server list for this MDS from BASMDSCSASV, one candidate server per row. Each
	 * row starts from the TranscodeCodes defaults, which stay only for columns absent from the
	 * result. The retry and wait settings of every complete row are applied in turn, so the last
	 * complete row decides them, and a server is added only when it has an address. The
	 * configuration gets the cache only when at least one row came back.
	 */
	public void updateAsClientConfig(MDSConfiguration configuration)
			throws ServiceException {
		JdbcSession conn = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection();
			pstmt = conn.prepareStatement(mdscsAsvQuery);
			pstmt.setString(1, configuration.getMDSProperty("MDSName").getValue());
			// 设置查询超时时间
			pstmt.setQueryTimeout(queryTimeoutSeconds);
			rs = conn.executeQueryPrepared(pstmt);
			ServerCache asClientConfig = new ServerCache();
			boolean hasApplicableRow = false;
			while (rs.next()) {
				hasApplicableRow = true;
				ResultSetMetaData metaData = rs.getMetaData();
				int maxNoOfRetries = TranscodeCodes.maxRetries;
				int minWaitBetweenRetriesOnSameServer = TranscodeCodes.msPerSecond;
				int minWaitBetweenRetriesToRestoreLostCon = TranscodeCodes.sizeLimitSmall;
				String attachServerFQAddress = null;
				int attachServerAdminPort = TranscodeCodes.lastYear;
				int attachServerSubmitPort = TranscodeCodes.maxYear;
				int attachServerResultPort = TranscodeCodes.baseYear;
				int attachServerResultPortWaitTimeout = TranscodeCodes.sizeLimit;
				boolean isDedicated = false;
				boolean missingColumn = false;
				boolean isServiceConfigured = false;
				int connectorConnectionId = -1;

				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					String columnName = metaData.getColumnName(i);
					String propertyName = (String) asClientColumnMap
							.get(columnName);
					if ("AsClientConfig.MaxNoOfRetries".equals(propertyName)) {
						maxNoOfRetries = rs.getInt(i);
					} else if ("AsClientConfig.MinWaitBetweenRetriesOnSameServer"
							.equals(propertyName)) {
						minWaitBetweenRetriesOnSameServer = rs.getInt(i);
					} else if ("AsClientConfig.MinWaitBetweenRetriesToRestoreLostCon"
							.equals(propertyName)) {
						minWaitBetweenRetriesToRestoreLostCon = rs.getInt(i);
					} else if ("AsClientConfig.AttachServerFQAddress"
							.equals(propertyName)) {
						attachServerFQAddress = rs.getString(i);
					} else if ("AsClientConfig.AttachServerAdminPort"
							.equals(propertyName)) {
						attachServerAdminPort = rs.getInt(i);
					} else if ("AsClientConfig.AttachServerSubmitPort"
							.equals(propertyName)) {
						attachServerSubmitPort = rs.getInt(i);
					} else if ("AsClientConfig.AttachServerResultPort"
							.equals(propertyName)) {
						attachServerResultPort = rs.getInt(i);
					} else if ("AsClientConfig.AttachServerResultPortWaitTimeout"
							.equals(propertyName)) {
						attachServerResultPortWaitTimeout = rs.getInt(i);
					} else if ("AsClientConfig.ASServerConfiguration"
							.equals(propertyName)) {
						// Only the text 1 counts as configured; other numbers mean false and
						// non-numeric text is ignored, leaving false. The dedicated flag below
						// follows the same rule.
						String str = rs.getString(i);
						if (str != null) {
							try {
								isServiceConfigured = (Integer.parseInt(str) == 1);
							} catch (final NumberFormatException nfex) {
								/* ignored */
							}
						}
					} else if ("AsClientConfig.isDedicated"
							.equals(propertyName)) {
						String str = rs.getString(i);
						if (str != null) {
							try {
								isDedicated = (Integer.parseInt(str) == 1);
							} catch (final NumberFormatException nfex) {
								/* ignored */
							}
						}
					} else if ("AsClientConfig.ConnectorConnectionId"
							.equals(propertyName)) {
						connectorConnectionId = rs.getInt(i);
					}
					// wasNull refers to the most recent getter call; a SQL null there marks the
					// row incomplete, stops the column scan and keeps the row out of the cache.
					if (rs.wasNull()) {
						missingColumn = true;
						// break as we contain null values
						break;
					}
				}
				if (!missingColumn) {
					asClientConfig.setSubmitTimeout(maxNoOfRetries);
					asClientConfig
							.setResultTimeout(minWaitBetweenRetriesOnSameServer);
					asClientConfig
							.setFailureTimeout(minWaitBetweenRetriesToRestoreLostCon);
					if (attachServerFQAddress != null) {
						AsServer server = new AsServer(isServiceConfigured,
								isDedicated);
						server.host = attachServerFQAddress;
						server.adminPort = attachServerAdminPort;
						server.submitPort = attachServerSubmitPort;
						server.resultPort = attachServerResultPort;
						server.weight = attachServerResultPortWaitTimeout;
						if (isDedicated) {
							// Dedicated servers also get the connector's extensions, fetched on a
							// second session while this one is still open, trimmed, lower-cased
							// and stripped of one leading dot: .PDF with surrounding spaces
							// becomes pdf, while a lone dot stays a dot.
							for (Object ex : (Iterable<String>)getConnectorExtensions(connectorConnectionId)) {
								String aName = ((String) ex).trim()
										.toLowerCase();
								if (aName.startsWith(".") && aName.length() > 1) {
									aName = aName.substring(1);
								}
								server.names.add(aName);
							}
						}
						asClientConfig.addServer(server);
					}
				}
			}
			if (hasApplicableRow) {
				configuration.setASClientConfig(asClientConfig);
			}
		} catch (final Throwable e) {
			rethrowConnectionError(e);
		} finally {
			closeResources(pstmt, rs, conn);
			pstmt = null;
			rs = null;
		}
	}

	/**
	 * Reads the delegation settings of component 106 (DELEGATION_METADATA_ID) and rebuilds the
	 * delegation user registry. Rows are grouped by Sequence; each group collects user, password
	 * and domain into one ServerCredentials, while the enabled row sets its flag directly. Only
	 * complete groups are published, keyed by domain; on any read error the feature is switched
	 * off and the registry keeps its previous entries.
	 */
	public void updateDelegationUsers(MDSConfiguration config) {
		SharedLogger.log(LogService.LEVEL_ALL, "About to Update Delegation Users");
		ResultSet rs = null;
		JdbcSession conn = null;
		PreparedStatement pstmt = null;
		Map seqMap = new HashMap();
		boolean foundErrors = false;
		try {
			conn = getConnection();
			pstmt = conn.prepareStatement(componentInfoQuery);
			pstmt.setString(1, "106");
			rs = conn.executeQueryPrepared(pstmt);
			if (rs != null) {
				while (rs.next()) {
					int metaDefId = rs.getInt("MetaDataDefinitionId");
					// A null Sequence reads as 0 and becomes key 0; sequenceIsNull then keeps
					// user, password and domain out of that group.
					String sequence = "" + rs.getInt("Sequence");
					boolean sequenceIsNull = rs.wasNull();
					ServerCredentials credentials = (ServerCredentials) seqMap.get(sequence);
					if (credentials == null) {
						seqMap.put(sequence, new ServerCredentials());
						credentials = (ServerCredentials) seqMap.get(sequence);
					}

					String value = rs.getString("Value");
					boolean valueIsNull = rs.wasNull();
					if (value == null) {
						value = "";
					}

					switch (metaDefId) {
					case DELEGATION_ENABLED_DEF_ID: {
						// Only the text 1 enables delegation; a null value was turned into the
						// empty string above and disables it.
						boolean delegationEnabled = value.equals("1");
						config
								.setPropertyValue(
										"application.handler.delegation.enabled",
										delegationEnabled ? "1" : "0",
										false
										);
						break;
					}

					case DELEGATION_USER_DEF_ID: {
						if (!sequenceIsNull && !valueIsNull) {
							credentials.setUser(value);
						}
						break;
					}
					case DELEGATION_PASSWORD_DEF_ID: {
						if (!sequenceIsNull && !valueIsNull) {
							credentials.setPassword(value);
						}
						break;
					}
					case DELEGATION_DOMAIN_DEF_ID: {
						if (!sequenceIsNull && !valueIsNull) {
							credentials.setDomain(value);
						}
						break;
					}
					// ignore any unknown metadata values
					default: {
						break;
					}
					}
				}
			}
		} catch (final Exception e) {
			SharedLogger.log(LogService.LEVEL_WARN,
					"Delegation user mapping error: " + e.getMessage());
			foundErrors = true;
		} finally {
			closeResources(pstmt, rs, conn);
			SharedLogger.log(LogService.LEVEL_ALL,
					"Updating Delegation Users. After releasing JDBC session");
		}
		if (foundErrors) {
			// disable the feature entirely.
			try {
				int enabled = 0;
				config.setPropertyValue(
						"application.handler.delegation.enabled", "" + enabled,
						false);
			} catch (final MDSConfigurationException e) {
				SharedLogger.log(LogService.LEVEL_INFO, "Error in setting property, error: " + e.getMessage());
			}
			return;
		}
		Map finished = new Hashtable();
		for (String seq : (Set<String>) seqMap.keySet()) {
			ServerCredentials credentials = (ServerCredentials) seqMap.get(seq);
			// only the complete delegation users are added into the list
			if (credentials.isComplete()) {
				// Two complete groups with the same domain leave one entry, and which one survives
				// depends on HashMap iteration order.
				finished.put(credentials.getDomain(), credentials);
			} else {
				if (!credentials.isEmpty()) {
					SharedLogger.log(LogService.LEVEL_INFO, "The database contains incomplete delegation user information");
				}
			}
		}
		// add new finished delegation user list to registry
		EntryRegistry.getInstance().setEntries(finished);
	}

	/**
	 * Loads the Value of the BASTraits row with PluginId 106 and TraitId 1 into
	 * application.handler.delegation.seed. Because of the static flag, later calls return at once,
	 * even if the first found no row.
	 */
	private void updateDecodingSeed(MDSConfiguration configuration) throws ServiceException {
		if (decodingSeedLoaded) {
			return;
		}
		SharedLogger.log(LogService.LEVEL_ALL, "About to Update Decoding Seed");
		ResultSet rs = null;
		JdbcSession conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection();
			pstmt = conn.prepareStatement(traitQuery);
			pstmt.setString(1, "106");
			pstmt.setString(2, "1");
			rs = conn.executeQueryPrepared(pstmt);
			if (rs != null && rs.next()) {
				configuration.setPropertyValue(
						"application.handler.delegation.seed",
						rs.getString("Value"),
						false
						);
			}

			decodingSeedLoaded = true;
		} catch (final Exception e) {
			rethrowConnectionError(e);
			return;
		} finally {
			closeResources(pstmt, rs, conn);
			SharedLogger.log(LogService.LEVEL_ALL,
					"Updated Decoding Seed, after releasing JDBC session");
		}
	}

	/**
	 * Same as updateDecodingSeed for the proxy seed: PluginId 0 and TraitId 91, stored in
	 * application.handler.proxy.seed and guarded by its own flag.
	 */
	private void updateProxyDecodingSeed(MDSConfiguration configuration) throws ServiceException {
		if (proxySeedLoaded)
		{
			return;
		}
		SharedLogger.log(LogService.LEVEL_ALL, "About to Update Proxy Decoding Seed");
		ResultSet rs = null;
		JdbcSession conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection();
			pstmt = conn.prepareStatement(traitQuery);
			pstmt.setString(1, "0");
			pstmt.setString(2, "91");
			rs = conn.executeQueryPrepared(pstmt);
			if (rs != null && rs.next()) {
				configuration.setPropertyValue(
						"application.handler.proxy.seed",
						rs.getString("Value"),
						false
						);
			}
			proxySeedLoaded = true;
		} catch (final Exception e) {
			rethrowConnectionError(e);
			return;
		} finally {
			closeResources(pstmt, rs, conn);
			SharedLogger.log(LogService.LEVEL_ALL,
					"Updated Proxy Decoding Seed, after releasing JDBC session");
		}
	}

	/**
	 * Returns the raw Extension values of one connector connection; duplicates collapse in the
	 * set, and if rethrowConnectionError returns normally the set filled so far is returned.
	 */
	private Set getConnectorExtensions(int connectorConnectionId) throws ServiceException {
		JdbcSession conn = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;

		Set extensions = new HashSet();
		try {
			conn = getConnection();
			pstmt = conn.prepareStatement(connectionExtensionsQuery);
			pstmt.setInt(1, connectorConnectionId);
			// 设置查询超时时间
			pstmt.setQueryTimeout(queryTimeoutSeconds);

			rs = conn.executeQueryPrepared(pstmt);
			while (rs.next()) {
				String ext = rs.getString("Extension");
				extensions.add(ext);
			}
		} catch (final Throwable e) {
			rethrowConnectionError(e);
		} finally {
			closeResources(pstmt, rs, conn);
			pstmt = null;
			rs = null;
		}
		return extensions;
	}

	/**
	 * A non-positive id returns null without touching the database; if several rows matched, the
	 * last one read wins.
	 */
	private byte[] getItPolicyBlob(int itPolicyId) throws ServiceException {
		ResultSet rs = null;
		JdbcSession conn = null;
		PreparedStatement pstmt = null;
		if (itPolicyId <= 0) {
			return null;
		}
		byte[] itPolicy = null;
		try {
			conn = getConnection();
			if (conn == null) {
				SharedLogger.log(LogService.LEVEL_WARN, SharedLogger
						.getResource("EV_JDBC_CONF_RETRIEVAL"));
				return null;
			}
			String query = "SELECT HandheldBlob from ITPolicy2 WHERE Id = ?";
			pstmt = conn.prepareStatement(query);
			pstmt.setInt(1, itPolicyId);
			// 设置查询超时时间
			pstmt.setQueryTimeout(queryTimeoutSeconds);


			rs = conn.executeQueryPrepared(pstmt);
			while (rs.next()) {
				itPolicy = rs.getBytes("HandheldBlob");
			}
		} catch (final Throwable e) {
			rethrowConnectionError(e);
		} finally {
			closeResources(pstmt, rs, conn);
			pstmt = null;
			rs = null;
		}
		return itPolicy;
	}

	// the blob is a sequence of tag, compressed length and data entries
	private byte[] extractHandheldGroupData(int parametersId,
			byte[] handheldBlob) throws IOException {
		// The blob is read as a run of entries, each a tag byte, a compressed-int length and that
		// many data bytes, and the first entry whose tag equals parametersId is returned.
		// remainingLength drops by data length plus encoded length size plus 1 for the tag, so a
		// 10-byte group whose length takes k bytes costs 10 + k + 1. A negative id, a null or
		// empty blob, or no matching tag give null.
		if (parametersId > -1 && handheldBlob != null && handheldBlob.length > 0) {
			ByteArrayInputStream byteStream = new ByteArrayInputStream(handheldBlob);
			DataInputStream dataStream = new DataInputStream(byteStream);
			int totalLength = handheldBlob.length;
			int remainingLength = totalLength;

			while (remainingLength > 0) {
				// readByte is signed, so the tag compared below lies in -128..127.
				int tag = dataStream.readByte();
				int groupLength = TLEUtilities.readCompressedInt(dataStream);
				remainingLength -= groupLength
						+ MoreEncoding.getCompressedInt(groupLength).length + 1;

				if (tag == parametersId) {
					byte[] groupData = new byte[groupLength];
					dataStream.readFully(groupData);
					return groupData;
				}
				dataStream.skipBytes(groupLength);

			}
		}
		return null;
	}

	/**
	 * The userId argument is passed on as the ITPolicy2 row id, and groupId selects the tagged
	 * group inside that row's HandheldBlob.
	 */
	@Override
	public byte[] readChunk(int groupId, String callType, int userId) throws IOException, ServiceException {
		SharedLogger.log(LogService.LEVEL_ALL, "About to get ITPolicy Handheld group data");
		byte[] blob = getItPolicyBlob(userId);
		byte[] data = extractHandheldGroupData(groupId, blob);
		return data;
	}

	/**
	 * Returns the certificate blob of the user that the device mapping gives for this email, or
	 * null when the email is empty, no record or session exists, the user id is negative, or the
	 * row's Email differs from the argument ignoring case.
	 */
	@Override
	public byte[] loadBlob(String email) throws ServiceException {
		SharedLogger.log(LogService.LEVEL_ALL, "About to get ClientCertificateInfo");
		ResultSet rs = null;
		JdbcSession conn = null;
		PreparedStatement pstmt = null;
		byte[] certInfo = null;
		if (email == null || email.length() <= 0) {
			return null;
		}
		MappingRecord mappingRecord = DeviceMappings.getInstance().getRecord(
				email);
		if (mappingRecord == null) {
			return null;
		}

		long userId = mappingRecord.getUserIdNum();
		if (userId < 0) {
			return null;
		}
		try {
			conn = getConnection();
			if (conn == null) {
				SharedLogger.log(LogService.LEVEL_WARN, SharedLogger
						.getResource("EV_JDBC_CONF_RETRIEVAL"));
				return null;
			}
			String query = "SELECT ClientCertificateInfo, Email from vMDSMap5 WHERE Id = ?";
			pstmt = conn.prepareStatement(query);
			pstmt.setInt(1, (int) userId);
			// 设置查询超时时间
			pstmt.setQueryTimeout(queryTimeoutSeconds);


			rs = conn.executeQueryPrepared(pstmt);
			while (rs.next()) {
				certInfo = rs.getBytes("ClientCertificateInfo");
				if (!rs.getString("Email").equalsIgnoreCase(email)) {
					certInfo = null;
				}
			}
		} catch (final Throwable e) {
			rethrowConnectionError(e);
		} finally {
			closeResources(pstmt, rs, conn);
			pstmt = null;
			rs = null;
		}
		return certInfo;

	}

	/**
	 * Stores the blob in UserConfig for the user that the device mapping gives for this email;
	 * null or empty input, an unknown email or an id of 0 or below make it return silently, and
	 * database errors are only logged.
	 */
	@Override
	public void storeBlob(String email, byte[] blob) {
		SharedLogger.log(LogService.LEVEL_ALL, "About to update ClientCertificateInfo");
		JdbcSession conn = null;
		PreparedStatement pstmt = null;
		StringBuilder sb = new StringBuilder();
		if (blob == null || blob.length <= 0 || email == null
				|| email.length() <= 0) {
			return;
		}
		MappingRecord mappingRecord = DeviceMappings.getInstance().getRecord(
				email);
		if (mappingRecord == null) {
			return;
		}
		long userId = mappingRecord.getUserIdNum();
		if (userId <= 0) {
			return;
		}
		try {
			conn = getConnection();
			if (conn == null) {
				SharedLogger.log(LogService.LEVEL_WARN, SharedLogger
						.getResource("EV_JDBC_CONF_RETRIEVAL"));
				return;
			}
			sb.setLength(0);
			sb
					.append("UPDATE UserConfig SET ClientCertificateInfo = ? ");
			sb.append("WHERE Id = ?");
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setObject(1, blob, java.sql.Types.BINARY);
			pstmt.setObject(2, userId, java.sql.Types.INTEGER);
			// 设置查询超时时间
			pstmt.setQueryTimeout(queryTimeoutSeconds);

			conn.executeUpdatePrepared(pstmt);
		} catch (final Throwable ex) {
			SharedLogger
					.log(LogService.LEVEL_WARN, SharedLogger.getResource("EV_JDBC_CONF_UPDATE")
							+ " " + ex);
		} finally {
			closeResources(pstmt, null, conn);
		}
	}


	//####################################################################################################################
	// 配置项解密功能实现
	//####################################################################################################################
	/**
	 * 对解码种子进行解码
	 * @param seedkey
	 * @return
	 */
	private byte[] decodeSeed(String seedkey)
	{
		// Turns the stored seed text into key bytes: each character is lowered by its index plus
		// 128, the result is reversed, and the characters are encoded with the platform default
		// charset. Codes 228 and 230 become 100 and 101, the text de, which is reversed to ed. A
		// missing or empty property gives null, which decryptValue treats as no key.
		byte[] seedBin = null;
		String seed = RimPublicProperties.getInstance().getProperty(seedkey);
		if (seed != null && !seed.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for(int n = 0; n < seed.length(); n++) {
				sb.append((char) (seed.charAt(n) - (n + 128)));
			}
			seed = sb.toString();
			sb.setLength(0);
			for(int n = seed.length(); n > 0; n--) {
				sb.append(seed.charAt(n - 1));
			}
			seed = sb.toString();
			seedBin = seed.getBytes();
		}
		return seedBin;
	}
	
	/**
	 * 使用提供的密钥解密配置值
	 * @param encodedValue 要解密的值
	 * @return 解密后的字符串，解密失败返回null
	 */
	private String decryptValue(String encodedValue, byte[] seedBin, boolean isLogged) {
		// Decrypts hex ciphertext with AES using seedBin as key, returning null for a null or
		// empty value, a null key or any failure, logged only when isLogged is true. The hex
		// becomes bytes through BigInteger, so 7f01 gives 7F 01, 8001 gives 00 80 01 with a sign
		// byte in front, and 0001 gives just 01. A leading z or m is removed first and the first
		// byte is then overwritten with 00 or FF. Keys must be 16, 24 or 32 bytes long or init
		// fails and null is returned.
		String password = null;
		if (encodedValue != null && !encodedValue.isEmpty() && seedBin != null) {
			try {
				SecretKeySpec sks = new SecretKeySpec(seedBin, "AES");
				Byte b = null;
				String value = encodedValue;
				// the prefix gives the value of the first byte
				if (encodedValue.startsWith("z")) {
					value = encodedValue.substring("z".length());
					b = 0;
				} else if (encodedValue.startsWith("m")) {
					value = encodedValue.substring("m".length());
					b = (byte)255;
				}
				// get whatever is the original encoded bytes.
				byte[] original = new BigInteger(value, 16).toByteArray();
				
				if (b != null) {
					original[0] = b.byteValue();
				}

				// 进行解密
				Cipher cipher = Cipher.getInstance("AES");
				cipher.init(Cipher.DECRYPT_MODE, sks);
				byte[] decipheredData = cipher.doFinal(original);
				password = new String(decipheredData);
			} catch (final Exception e) {
				if (isLogged) {
					SharedLogger.log(LogService.LEVEL_WARN, "Could not get parameter"
							+ "; Exception="
							+ e.toString());
				}
			}
		}
		return password;
	}



	//####################################################################################################################
	// 静态辅助功能函数
	//####################################################################################################################
	private static int getServiceId(ProtocolType proto) {
		// Reverse lookup from protocol type to service id; a type without an id throws
		// IllegalArgumentException, and since only the static initializer calls this, such a
		// failure stops the class from initializing.
		Object id = serviceIdMap.get(proto);
		if (id == null) {
			throw new IllegalArgumentException("No service ID mapping for "
					+ proto.getName());
		}
		return (Integer) id;
	}

	//####################################################################################################################
	// 设备+组+设备-组关系周期性加载主函数
	//####################################################################################################################
	@Override
	public void syncDevices() {
		// Rebuilds the group-name index from BASGroupNamesV. Rows arrive ordered by GroupId and
		// consecutive rows with one id form one list, so (1,A), (1,B), (2,C) give {1=[A,B],
		// 2=[C]}; the last group is stored after the loop. The index is rebuilt only after every
		// row was read, so on an error it is not touched and the error is logged once.
		ResultSet rs = null;
		JdbcSession conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection();
			if (conn == null) {
				return;
			}
			pstmt = conn.prepareStatement(groupNamesQuery);

			// 设置查询超时时间
			pstmt.setQueryTimeout(queryTimeoutSeconds);


			rs = conn.executeQueryPrepared(pstmt);
			if (rs == null) {
				return;
			}
			MappingIndex index = MappingIndex.getInstance();
			int curGroupId = -1;
			List groupNames = null;
			Map groupMap = new HashMap();
			while (rs.next()) {
				int groupId = rs.getInt(1);
				String groupName = rs.getString(2);
				// curGroupId starts at -1, meaning no group has been seen yet, so nothing is
				// stored before the first real group.
				if (curGroupId != groupId) {
					if (curGroupId != -1) {
						groupMap.put(Integer.valueOf(curGroupId), groupNames);
					}
					groupNames = new ArrayList();
					curGroupId = groupId;
				}
				groupNames.add(groupName);
				mappingErrorLogged = false;
			}
			if (curGroupId != -1) {
				groupMap.put(Integer.valueOf(curGroupId), groupNames);
			}

			index.rebuildIndex(groupMap);
		} catch (Exception ex) {
			if (!mappingErrorLogged) {
				SharedLogger.log(LogService.LEVEL_DEBUG, "Group mapping error: " + ex.getMessage());
				mappingErrorLogged = true;
			}
		} finally {
			closeResources(pstmt, rs, conn);
		}
	}

	/**
	 * Same grouping over BASUserGroupMembershipV, turning each user id into u plus lower-case hex,
	 * so 255 becomes uff, the same form queryMappingRecords gives record ids; the finished map
	 * goes to setMappingTable only after every row was read.
	 */
	@Override
	public void syncServices() {
		ResultSet rs = null;
		JdbcSession conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection();
			if (conn == null) {
				return;
			}
			pstmt = conn.prepareStatement(groupMembershipQuery);
			// 设置查询超时时间
			pstmt.setQueryTimeout(queryTimeoutSeconds);


			rs = conn.executeQueryPrepared(pstmt);
			if (rs == null) {
				return;
			}
			MappingIndex index = MappingIndex.getInstance();
			int curGroupId = -1;
			List userIds = null;
			Map groupMap = new HashMap();
			while (rs.next()) {
				int groupId = rs.getInt(1);
				int userId = rs.getInt(2);
				if (curGroupId != groupId) {
					if (curGroupId != -1) {
						groupMap.put(Integer.valueOf(curGroupId), userIds);
					}
					userIds = new ArrayList();
					curGroupId = groupId;
				}
				if (userIds != null) {
					userIds.add("u" + Long.toHexString(userId).toLowerCase()); 
				}
	
				mappingErrorLogged = false;
			}
			if (curGroupId != -1) {
				groupMap.put(Integer.valueOf(curGroupId), userIds);
			}

			index.setMappingTable(groupMap);
		} catch (Exception ex) {
			if (!mappingErrorLogged) {
				SharedLogger.log(LogService.LEVEL_DEBUG, "Group mapping error: " + ex.getMessage());
				mappingErrorLogged = true;
			}
		} finally {
			closeResources(pstmt, rs, conn);
		}
	}

	/**
	 * Returns every Id in vMDSMap5 as a Long, null without a session or result set, and the ids
	 * read so far when a later row fails.
	 */
	@Override
	public List listAll() {
		ResultSet rs = null;
		JdbcSession conn = null;
		PreparedStatement pstmt = null;
		List uids = null;
		try {
			// Returns all userids stored in database.
			conn = getConnection();
			if (conn == null) {
				return null;
			}
			pstmt = conn.prepareStatement(mappingIdsQuery);
			// 设置查询超时时间
			pstmt.setQueryTimeout(queryTimeoutSeconds);

			rs = conn.executeQueryPrepared(pstmt);
			if (rs == null) {
				return null;
			}
			uids = new ArrayList();
			while (rs.next()) {
				uids.add(Long.valueOf(rs.getLong(1)));
				mappingErrorLogged = false;
			}
		} catch (Exception ex) {
			if (!mappingErrorLogged) {
				SharedLogger.log(LogService.LEVEL_DEBUG, "Group mapping error: " + ex.getMessage());
				mappingErrorLogged = true;
			}
			return uids; // we may have at least something useful
		} finally {
			closeResources(pstmt, rs, conn);
		}
		return uids;
	}

	/**
	 * Reloads the whole ITPolicy2 table into BlobCache, one ConfigBlob per Id; setEntries runs
	 * only after every row was read, so a failure leaves the cache as it was.
	 */
	@Override
	public void flush() {
		ResultSet rs = null;
		JdbcSession conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection();
			if (conn == null) {
				return;
			}
			pstmt = conn.prepareStatement(itPolicyQuery);
	
			// 设置查询超时时间
			pstmt.setQueryTimeout(queryTimeoutSeconds);


			rs = conn.executeQueryPrepared(pstmt);
			if (rs == null) {
				return;
			}
			Map groupMap = new Hashtable();
			while (rs.next()) {
				int groupId = rs.getInt(1);
				byte[] config = rs.getBytes(2);
				groupMap.put(
						Integer.valueOf(groupId),
						new ConfigBlob(config)
					 );
				mappingErrorLogged = false;
			}
	
			// the whole IT policy table is replaced each time
			BlobCache groups = BlobCache.getInstance();
			groups.setEntries(groupMap);
		} catch (Exception ex) {
			if (!mappingErrorLogged) {
				SharedLogger.log(LogService.LEVEL_DEBUG, "Group mapping error: " + ex.getMessage());
				mappingErrorLogged = true;
			}
		} finally {
			closeResources(pstmt, rs, conn);
		}
	}


}
