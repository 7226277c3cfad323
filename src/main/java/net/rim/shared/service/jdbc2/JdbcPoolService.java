/*
 * Serves JDBC sessions from pools keyed by data source name, on top of Oracle connection caches.
 * The methods must run in order: initialize reads the settings, validates the default
 * DataSourceConfig and creates its pool, and start then registers the cached OracleDataSource for
 * that name and sets the running flag that acquireSession requires. acquireSessionFromProps adds
 * further names when they are first used, each with its own pool and data source. Sessions go back
 * through releaseSession to the pool of the name they report. suspend, resume and the count
 * methods reach the Oracle caches through the shared cache manager under that same name.
 */
package net.rim.shared.service.jdbc2;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.sql.DataSource;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.core.ObjectPoolException;
import net.rim.shared.service.ServiceBroker;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.admin.PropertyReader;
import net.rim.shared.service.jdbc.JdbcService;
import net.rim.shared.service.jdbc.JdbcSession;

import oracle.jdbc.pool.OracleConnectionCacheManager;
import oracle.jdbc.pool.OracleDataSource;

/**
 * Pooled JDBC service on top of Oracle connection caching. Each data source name maps to one
 * JdbcConnectionPool and one OracleDataSource. The default name comes from the properties given to
 * initialize.
 */
public class JdbcPoolService implements JdbcService {

	private ServiceBroker serviceBroker;
	/**
	 * Only stored and returned; createDataSource builds an OracleDataSource whatever class this
	 * names.
	 */
	private String driverName;
	/**
	 * The latest properties given to initialize or updateProperties. start rebuilds the default
	 * config from them, and createDataSource reads its cache settings from them, so new cache
	 * settings reach only data sources created afterwards.
	 */
	private Properties properties;

	/**
	 * Set once in initialize. It keys the default entry in all three maps and is also the Oracle
	 * cache name that the count, suspend and resume methods use.
	 */
	private String dataSourceName;

	/**
	 * Null until initialize; while null, the count methods return 0 and suspend and resume skip
	 * all cache calls.
	 */
	private OracleConnectionCacheManager cacheManager;
	/**
	 * The maps are synchronized wrappers. Check-then-create sequences on them rely on the
	 * synchronized getOrCreatePool and createDataSource instead.
	 */
	private Map dataSources = null;
	/**
	 * In the shown code only initialize stores here, so it holds just the default config; configs
	 * built by acquireSessionFromProps are not kept.
	 */
	private Map dataSourceConfigs = null;
	/**
	 * One factory shared by every pool this service creates.
	 */
	private JdbcConnectionFactory sessionPoolManager;
	private Map pools = null;
	/**
	 * Gates acquireSession. It is set by start and resume and cleared by stop and suspend.
	 */
	private final AtomicBoolean running = new AtomicBoolean();

	private boolean recovering = false;
	private boolean mirrored = false;
	private boolean logging = false;

	/**
	 * Read once in initialize and handed to each new pool. Pools that already exist keep the value
	 * they were built with.
	 */
	private long timeout = MAX_TIMEOUT;

	protected static final long MAX_TIMEOUT = 30000;

	/**
	 * The maps exist from construction, so lookups made before initialize return null instead of
	 * failing.
	 */
	public JdbcPoolService() {
		dataSources = Collections.synchronizedMap(new HashMap());
		dataSourceConfigs = Collections.synchronizedMap(new HashMap());
		pools = Collections.synchronizedMap(new HashMap());
	}

	@Override
	public void initialize(Properties properties) {
		try {
			// Thrown inside the try, so the catch below rewraps it as a new ObjectPoolException
			// built from its message.
			if (properties == null) {
				throw new ObjectPoolException(SharedLogger
						.getResource("JDBC_CONN"));
			}
			this.properties = properties;
			driverName = properties.getProperty(
					"Database.Oracle.datasource.class",
					"oracle.jdbc.pool.OracleDataSource");

			// RimPublicProperties has its own typed getters. Any other Properties is read through
			// an adapter with the same keys and defaults.
			if (properties instanceof RimPublicProperties) {

				RimPublicProperties props = (RimPublicProperties) properties;
				logging = props.getBooleanProperty("Database.logging", false);
				timeout = props.getLongProperty("Database.timeout", MAX_TIMEOUT);
			} else {
				PropertyReader propertyReader = new ServiceConfigAdapter(this,
						properties);
				logging = propertyReader.getBooleanProperty("Database.logging",
						false);
				timeout = propertyReader.getLongProperty("Database.timeout",
						MAX_TIMEOUT);
			}
			cacheManager = OracleConnectionCacheManager
					.getConnectionCacheManagerInstance();
			// Must exist before getDefaultPool, because getOrCreatePool hands it to the new pool.
			sessionPoolManager = new JdbcConnectionFactory(this);
			sessionPoolManager.setProperties(this.properties);
			// A failover host only sets the mirrored flag and is logged.
			if (properties.getProperty("Database.FailoverServerMachineName") != null) {
				mirrored = true;
				SharedLogger
						.log(LogService.LEVEL_DEBUG, "Using Mirrored database: ["
								+ properties
										.getProperty("Database.FailoverServerMachineName")
								+ "]");
			}
			// A missing or empty required setting throws IllegalArgumentException here. Fields set
			// above keep their new values, and the caller gets an ObjectPoolException built from
			// the same message, such as "Database URL is empty".
			DataSourceConfig dataSourceConfig = new DataSourceConfig(
					this.properties);
			dataSourceName = dataSourceConfig.getDataSourceName();
			// dataSourceName and its config must be stored before getDefaultPool, which looks the
			// config up by that name.
			dataSourceConfigs.put(dataSourceName, dataSourceConfig);
			// Creates the default pool now, sized from the config (10 when the max-connections key
			// is absent); the OracleDataSource is created only later, by start.
			getDefaultPool();
		} catch (Exception e) {
			// Only the message is carried over, not the cause; sneakyThrow lets the checked
			// exception leave a method that declares none.
			throw sneakyThrow(new ObjectPoolException(e.getMessage()));
		}
	}

	private JdbcConnectionPool getDefaultPool() {
		DataSourceConfig dataSourceConfig = (DataSourceConfig) dataSourceConfigs
				.get(dataSourceName);
		return (getOrCreatePool(dataSourceConfig));
	}

	/**
	 * Synchronized so two callers cannot both create a pool for one name. The first call fixes the
	 * pool size; later changes to the config's maxConnections do not resize an existing pool.
	 */
	private synchronized JdbcConnectionPool getOrCreatePool(
			DataSourceConfig dataSourceConfig) {
		String dataSourceName = dataSourceConfig.getDataSourceName();
		JdbcConnectionPool pool = (JdbcConnectionPool) pools
				.get(dataSourceName);
		if (pool != null) {
			return pool;
		}
		// Example: a config with max connections 4 gets a pool of 4, with the timeout read in
		// initialize.
		int maxPoolSize = dataSourceConfig.getMaxConnections();
		pool = new JdbcConnectionPool(maxPoolSize, timeout);
		pool.setFactory(sessionPoolManager);
		pools.put(dataSourceName, pool);
		return pool;
	}

	@Override
	public void updateProperties(Properties properties) {
		// Requires initialize to have run, since getDefaultConfig below needs the stored default
		// config; timeout is not re-read here.
		this.properties = properties;
		if (properties instanceof RimPublicProperties) {

			RimPublicProperties props = (RimPublicProperties) properties;
			// The default here is 2, not the 10 that DataSourceConfig uses, so dropping the key at
			// runtime sets the config to 2; the existing pool keeps its size either way.
			int maxConnections = props.getIntProperty(
					"Database.Oracle.datasource.max.connections", 2);
			getDefaultConfig().setMaxConnections(maxConnections);
			logging = props.getBooleanProperty("Database.logging", false);
			// Returns the stored default pool, so this creates one only if none exists yet.
			getDefaultPool();
		} else {
			// Other Properties are read through ServiceSettingsAdapter, and this branch never
			// touches the pool.
			PropertyReader propertyReader = new ServiceSettingsAdapter(this,
					properties);
			int maxConnections = propertyReader.getIntProperty(
					"Database.Oracle.datasource.max.connections", 2);
			getDefaultConfig().setMaxConnections(maxConnections);
			logging = propertyReader.getBooleanProperty("Database.logging",
					false);
		}
	}

	@Override
	public void reconfigure(Properties properties) {
		updateProperties(properties);
	}

	@Override
	public Properties getProperties() {
		return (properties);
	}

	private DataSourceConfig getDefaultConfig() {
		return ((DataSourceConfig) (dataSourceConfigs.get(dataSourceName)));
	}

	@Override
	public void setServiceBroker(ServiceBroker serviceBroker) {
		this.serviceBroker = serviceBroker;
	}

	@Override
	public JdbcSession acquireSession() throws ObjectPoolException {
		JdbcSession session;
		// Only start and resume set this flag, so calls made before start, or after stop or
		// suspend, fail here.
		if (!running.get()) {
			SharedLogger.log(LogService.LEVEL_INFO, "JDBC has been stopped. No available session");
			throw new ObjectPoolException("JDBC service is not running");
		}
		JdbcConnectionPool pool = (JdbcConnectionPool) pools
				.get(dataSourceName);
		// initialize normally creates this pool; if the entry is missing, it is built here from
		// the default config.
		if (pool == null) {
			pool = getDefaultPool();
		}
		if (logging) {
			SharedLogger.log(LogService.LEVEL_DEBUG,
					SharedLogger.getResource("JDBC_ACQUIRE_FROM_CONN_POOL"));
		}
		// A null result turns into the "No available JDBC sessions" exception below.
		session = (JdbcSession) pool.acquire();
		if (session != null) {
			session.setPooled(true);
			session.setService(this);
			return (session);
		}
		throw new ObjectPoolException("No available JDBC sessions");
	}

	@Override
	public JdbcSession acquireSessionFromProps(Properties properties)
			throws ObjectPoolException {
		try {
			// Each call builds and validates a config from the caller's properties; unlike
			// acquireSession, this path does not check the running flag.
			DataSourceConfig dataSourceConfig = new DataSourceConfig(properties);

			String dataSourceName = dataSourceConfig.getDataSourceName();
			if (logging) {
				SharedLogger.log(LogService.LEVEL_DEBUG,
						SharedLogger.getResource("JDBC_ACQUIRE_FROM_CONN_POOL"));
			}
			JdbcConnectionPool pool = (JdbcConnectionPool) pools
					.get(dataSourceName);
			// The first call for a name fixes that pool's size from this call's config.
			if (pool == null) {
				pool = getOrCreatePool(dataSourceConfig);
			}
			OracleDataSource dataSource = (OracleDataSource) dataSources
					.get(dataSourceName);
			// Registers an OracleDataSource under this name before the pool is asked for a
			// session.
			if (dataSource == null) {
				// Built with the caller's URL, user and password but with cache settings from the
				// service's own properties; later calls for the same name reuse it even if their
				// credentials differ.
				dataSource = createDataSource(dataSourceConfig);
			}
			JdbcSession session = (JdbcSession) pool.acquire(dataSourceConfig);
			if (session == null) {
				throw new ObjectPoolException("No available JDBC sessions");
			}

			session.setPooled(true);
			session.setService(this);
			return (session);
		} catch (Exception e) {
			// Every failure, from validation to a null session, reaches the caller as an
			// ObjectPoolException built from the message alone.
			throw new ObjectPoolException(e.getMessage());
		}
	}

	@Override
	public synchronized void releaseSession(JdbcSession session)
			throws ObjectPoolException {
		// Null is ignored, so callers may release without checking.
		if (session == null) {
			return;
		}
		if (logging) {
			SharedLogger.log(LogService.LEVEL_DEBUG,
					SharedLogger.getResource("JDBC_RELEASE_TO_CONN_POOL"));
		}
		try {
			// Flush failures are swallowed, so the session still goes back to its pool.
			session.flush();
		} catch (Throwable local) {
		}
		if (session != null) {
			JdbcConnection con = (JdbcConnection) session;
			// The session must be a JdbcConnection. Its reported name picks the pool, and a
			// session whose name has no pool is not released anywhere.
			String dataSourceName = con.getDataSourceName();
			if (pools.get(dataSourceName) != null)
				((JdbcConnectionPool) pools.get(dataSourceName))
						.release(session);
		}
	}

	@Override
	public String getServiceName() {
		return "JDBC";
	}

	@Override
	public String getDriverName() {
		return (driverName);
	}

	@Override
	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	/**
	 * Called from start. The config is rebuilt from the current properties, so required settings
	 * are checked again here.
	 */
	private void initPools() throws SQLException {
		// Example: if updateProperties replaced the properties with ones lacking
		// Database.Password, start fails here and running stays false.
		DataSourceConfig dataSourceConfig = new DataSourceConfig(properties);
		registerDataSource(dataSourceConfig);
	}

	private void registerDataSource(DataSourceConfig dataSourceConfig)
			throws SQLException {
		if (pools.get(dataSourceConfig.getDataSourceName()) == null) {
			getDefaultPool();
		}
		// Reuses any data source already stored under this name, so a start after suspend, with no
		// stop between, keeps the existing one.
		createDataSource(dataSourceConfig);
	}

	/**
	 * Synchronized so each name gets one OracleDataSource, and the first config wins. Cache
	 * properties come from the service's properties, not from dataSourceConfig. The cache name
	 * equals the data source name, which is the key used for counts, suspend and resume.
	 */
	private synchronized OracleDataSource createDataSource(
			DataSourceConfig dataSourceConfig) throws SQLException {
		String dataSourceName = dataSourceConfig.getDataSourceName();
		OracleDataSource dataSource = (OracleDataSource) dataSources
				.get(dataSourceName);
		if (dataSource != null) {
			return dataSource;
		}

		SharedLogger.log(LogService.LEVEL_INFO, "Setting up JDBC Connection Pool");
		dataSource = new OracleDataSource();
		dataSource.setURL(dataSourceConfig.getUrl());
		dataSource.setUser(dataSourceConfig.getUserId());
		dataSource.setPassword(dataSourceConfig.getPassword());
		dataSource.setDataSourceName(dataSourceName);
		// Example: with Database.Oracle.datasource.min.connections absent, MinLimit is "5"; the
		// URL, user and password are set only on the data source, not in cp.
		Properties cp = DataSourceConfig.buildConnectionCacheProperties(properties);
		if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
			SharedLogger.log(LogService.LEVEL_ALL, "DataSource Connection Property: " + cp);
		}
		dataSource.setConnectionCachingEnabled(true);
		dataSource.setConnectionCacheProperties(cp);
		// The count, suspend and resume methods pass this same name to cacheManager.
		dataSource.setConnectionCacheName(dataSourceName);
		dataSources.put(dataSourceName, dataSource);
		SharedLogger.log(LogService.LEVEL_INFO, dataSource + " is avaliable");
		return dataSource;
	}

	@Override
	public synchronized void start() throws ServiceException2 {
		if (!running.get()) {
			try {
				initPools();
				// Set only after the data source is in place, so a failed start leaves the service
				// stopped.
				running.set(true);
			} catch (Exception e) {
				SharedLogger.log(LogService.LEVEL_INFO, "Got " + e
						+ " while starting jdbc pool service ["
						+ dataSourceName + "]");
				SharedLogger.log(LogService.LEVEL_INFO, e);
				// The full exception is logged above; the caller gets only its message.
				throw new ServiceException2(e.getMessage());
			}
		}
	}

	@Override
	public synchronized void stop() {
		// compareAndSet lets exactly one caller clean up and clears running first, so a failure
		// below still leaves the service stopped.
		if (running.compareAndSet(true, false)) {
			try {
				StatisticsLogger.logEvent("EV_MDS_DISC_DB", new String[0]);
				// Only the default name is cleaned up: its pool disposes its available sessions,
				// and its data source is removed and closed, so the next start builds a fresh one.
				// Data sources added by acquireSessionFromProps stay registered.
				if (pools.get(dataSourceName) != null) {
					((JdbcConnectionPool) pools.get(dataSourceName))
							.disposeAvailable();
				}
				((OracleDataSource) dataSources.remove(dataSourceName)).close();
			} catch (Exception e) {
				throw sneakyThrow(new ServiceException2(e.getMessage()));
			}
		}
	}

	@Override
	public synchronized boolean started() {
		return running.get();
	}

	@Override
	public void dispose() throws ObjectPoolException {
		try {
			// Any failure from stop reaches the caller as an ObjectPoolException.
			stop();
		} catch (Exception e) {
			throw new ObjectPoolException(e);
		}
	}

	@Override
	public ServiceBroker getServiceBroker() {
		return serviceBroker;
	}

	public boolean getRecovering() {
		return (recovering);
	}

	public void setRecovering(boolean recovering) {
		this.recovering = recovering;
	}

	@Override
	public boolean isMirrored() {
		return mirrored;
	}

	public DataSource getDataSource() {
		return (DataSource) dataSources.get(dataSourceName);
	}

	public DataSource getDataSourceByName(String dataSourceName) {
		return (DataSource) dataSources.get(dataSourceName);
	}

	/**
	 * Goes around the pool and the running flag. An SQLException propagates undeclared.
	 */
	public Connection getConnection() {
		try {
			// Before start or after stop, no data source is stored under the default name, and the
			// NullPointerException this causes is rethrown unchanged.
			return ((OracleDataSource) dataSources.get(dataSourceName))
					.getConnection();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Override
	public int decrementActiveCount() {
		return 0;
	}

	@Override
	public int getAvailableCount() {
		if (cacheManager != null) {
			try {
				// Queries the cache that createDataSource named; any failure is logged and
				// reported as 0.
				return (cacheManager
						.getNumberOfAvailableConnections(dataSourceName));
			} catch (Exception ex) {
				SharedLogger
						.log(LogService.LEVEL_INFO,
								"Failed to get number of active jdbc connection pool for ["
										+ dataSourceName + "] e=" + ex);
			}
		}
		return (0);
	}

	@Override
	public int getActiveCount() {
		if (cacheManager != null) {
			try {
				return (cacheManager.getNumberOfActiveConnections(dataSourceName));
			} catch (Exception ex) {
				SharedLogger
						.log(LogService.LEVEL_INFO,
								"Failed to get number of active jdbc connection pool for ["
										+ dataSourceName + "] e=" + ex);
			}
		}
		return (0);
	}

	@Override
	public int incrementActiveCount() {
		return 0;
	}

	@Override
	public synchronized void suspend(String dataSourceName) {

		// "all", in any letter case, selects every registered data source. Any other name must
		// already be registered, or ObjectPoolException is thrown, undeclared, before anything
		// changes.
		if (!dataSourceName.equalsIgnoreCase("all")
				&& !dataSources.containsKey(dataSourceName)) {
			throw sneakyThrow(new ObjectPoolException("No data source name: \""
					+ dataSourceName + "\" found"));
		}
		// Clears running for the whole service even when only one name is given, so acquireSession
		// fails for the default pool too.
		running.set(false);
		boolean error = false;
		String[] dataSourceNames = new String[0];
		// Example: with sources "A" and "B", suspend("ALL") purges and disables both. If purging A
		// fails, disabling A and both steps for B still run, and a single exception is thrown at
		// the end.
		if (dataSourceName.equalsIgnoreCase("all")) {
			dataSourceNames = (String[]) dataSources.keySet().toArray(
					new String[dataSources.size()]);
		} else if (dataSources.containsKey(dataSourceName)) {
			dataSourceNames = new String[] { dataSourceName };
		}
		if (cacheManager != null) {
			for (String name : dataSourceNames) {
				SharedLogger.log(LogService.LEVEL_INFO, "Purging connection - data source name: "
						+ name);
				try {
					cacheManager.purgeCache(name, true);
				} catch (Exception ex) {
					SharedLogger.log(LogService.LEVEL_INFO, "Got " + ex
							+ " while disabling DataSource");
					SharedLogger.log(LogService.LEVEL_DEBUG, ex);
					error = true;
				}
				SharedLogger.log(LogService.LEVEL_INFO, "Disabling connection - data source name: "
						+ name);
				try {
					cacheManager.disableCache(name);
				} catch (Exception ex) {
					SharedLogger.log(LogService.LEVEL_INFO, "Got " + ex
							+ " while disabling DataSource");
					SharedLogger.log(LogService.LEVEL_DEBUG, ex);
					error = true;
				}
			}
		}
		// Failures are collected per step, so one failing cache does not stop the remaining caches
		// from being handled.
		if (error)
			throw sneakyThrow(new ObjectPoolException("Exception occured, please check logs"));
	}

	@Override
	public synchronized void resume(String dataSourceName) {

		if (!dataSourceName.equalsIgnoreCase("all")
				&& !dataSources.containsKey(dataSourceName)) {
			throw sneakyThrow(new ObjectPoolException("No data source name: \""
					+ dataSourceName + "\" found"));
		}
		// Sets running for the whole service even when only one name is given, and even if start
		// never ran.
		running.set(true);
		boolean error = false;
		String[] dataSourceNames = new String[0];
		if (dataSourceName.equalsIgnoreCase("all")) {
			dataSourceNames = (String[]) dataSources.keySet().toArray(
					new String[dataSources.size()]);
		} else if (dataSources.containsKey(dataSourceName)) {
			dataSourceNames = new String[] { dataSourceName };
		}
		if (cacheManager != null) {
			for (String name : dataSourceNames) {

				SharedLogger.log(LogService.LEVEL_INFO, "Enabling connection - data source name: "
						+ name);
				try {
					// Failures are logged and collected as in suspend, and one exception is thrown
					// after every name has been tried.
					cacheManager.enableCache(name);
				} catch (Exception ex) {
					SharedLogger.log(LogService.LEVEL_INFO, "Got " + ex
							+ " while enabling DataSource");
					SharedLogger.log(LogService.LEVEL_DEBUG, ex);
					error = true;
				}
			}
		}
		if (error)
			throw sneakyThrow(new ObjectPoolException("Exception occured, please check logs"));
	}

	// Rethrows a checked exception from a method whose signature does not declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the original Throwable is thrown unchanged; the
		// RuntimeException return type only lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
