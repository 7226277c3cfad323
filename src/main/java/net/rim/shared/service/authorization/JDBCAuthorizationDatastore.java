/*
 * Reads and writes authorization data (principals, roles, services, URL patterns and the link rows
 * between them) through prepared statements on a JdbcSession that is passed as an Object to each
 * data method. Every SELECT reads a v-prefixed view, while inserts, updates and deletes target the
 * MDS base tables. Lookups build model objects and then fill in related rows with follow-up
 * queries; for example, a service's patterns are read first and then each pattern's role links.
 * Each method prepares, runs and closes its own statements through closeQuietly and keeps no state
 * between calls. Multi-step deletes remove link rows before the rows they point to.
 */
package net.rim.shared.service.authorization;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.jdbc.JdbcSession;

public class JDBCAuthorizationDatastore implements AuthorizationDatastoreBase
{
	// get a principal; its role set is loaded separately
	protected final static String SELECT_PRINCIPAL = "SELECT cred, description, IsPush FROM vMDSPrincipals " + "WHERE  principalName = ?";

	protected final static String INSERT_PRINCIPAL = "INSERT INTO MDSPrincipals (principalName,cred,description,IsPush) " + "VALUES (?, ?, ?, ?)";
	protected final static String SELECT_PRINCIPALS_BY_PUSH = "SELECT principalName, cred, description FROM vMDSPrincipals " + "WHERE IsPush = ?";
	protected final static String UPDATE_PRINCIPAL = "UPDATE MDSPrincipals SET description = ?, cred = ? WHERE principalName = ?";
	protected final static String DELETE_PRINCIPAL = "DELETE FROM MDSPrincipals WHERE principalName = ?";
	protected final static String DELETE_PRINCIPAL_ROLES_BY_PRINCIPAL = "DELETE FROM MDSPrincipalRoles WHERE principalName = ?";
	/**
	 * The push_initiator role is filtered out here, in SELECT_PRINCIPAL_ROLE and in
	 * SELECT_ROLES_BY_PUSH, so it never appears in role lists loaded through these queries.
	 */
	protected final static String SELECT_PRINCIPAL_ROLES = "SELECT roleName FROM vMDSPrincipalRoles WHERE roleName <> 'push_initiator' AND principalName = ?";

	protected final static String SELECT_PRINCIPAL_ROLE = "SELECT principalName, roleName FROM vMDSPrincipalRoles " + "WHERE principalName = ? AND roleName <> 'push_initiator'" + " AND roleName = ?";
	protected final static String INSERT_PRINCIPAL_ROLE = "INSERT INTO MDSPrincipalRoles (principalName,roleName) " + "VALUES (?, ?)";

	protected final static String DELETE_PRINCIPAL_ROLE = "DELETE FROM MDSPrincipalRoles WHERE principalName = ? " + "AND roleName = ?";

	// get a role; its pattern-policy set is loaded separately
	protected final static String SELECT_ROLE = "SELECT description, IsPush FROM vMDSRoles WHERE name = ?";

	protected final static String SELECT_ROLES_BY_PUSH = "SELECT name, description FROM vMDSRoles " + "WHERE name <> 'push_initiator' AND IsPush = ?";
	protected final static String DELETE_PRINCIPAL_ROLES_BY_ROLE = "DELETE FROM MDSPrincipalRoles WHERE roleName = ?";
	/**
	 * Ends before the value list; deleteService appends "(?, ?, ...)" with one placeholder per
	 * pattern id.
	 */
	protected final static String DELETE_URL_PATTERNS_IN = "DELETE FROM MDSUrlPatterns WHERE patternID IN ";
	protected final static String DELETE_URL_PATTERN_ROLES_BY_ROLE = "DELETE FROM MDSUrlPatternRoles WHERE roleName = ?";
	protected final static String DELETE_ROLE = "DELETE FROM MDSRoles WHERE name = ?";
	protected final static String INSERT_ROLE = "INSERT INTO MDSRoles (name,description,IsPush) " + "VALUES (?, ?, ?)";
	protected final static String UPDATE_ROLE = "UPDATE MDSRoles SET description = ? WHERE name = ?";
	protected final static String SELECT_SERVICES = "SELECT name, description FROM vMDSServices";

	// get a service; its pattern-policy set is loaded separately
	protected final static String SELECT_SERVICE = "SELECT description FROM vMDSServices WHERE name = ?";

	protected final static String SELECT_URL_PATTERNS_BY_SERVICE = "SELECT  patternID, pattern, description FROM    vMDSUrlPatterns " + "WHERE   serviceName = ?";
	protected final static String SELECT_URL_PATTERN = "SELECT  serviceName, pattern, description FROM    vMDSUrlPatterns " + "WHERE   patternID = ?";
	/**
	 * Returns one row whose id is NULL when the view is empty; nextPatternId turns that case into
	 * 1.
	 */
	protected final static String SELECT_NEXT_PATTERN_ID = "SELECT MAX(patternID + 1) AS id FROM vMDSUrlPatterns";
	protected final static String INSERT_URL_PATTERN = "INSERT INTO MDSUrlPatterns (patternID,serviceName,pattern) " + "VALUES (?, ?, ?)";
	protected final static String DELETE_URL_PATTERN = "DELETE FROM MDSUrlPatterns WHERE patternID = ?";

	/**
	 * clearRolePatterns binds a prefix followed by %, so rows match on the start of the pattern
	 * text.
	 */
	protected final static String SELECT_PATTERN_IDS_LIKE = "SELECT patternID FROM vMDSUrlPatterns WHERE pattern LIKE ?";
	protected final static String SELECT_URL_PATTERN_ROLES_BY_PATTERN = "SELECT roleName, policy FROM vMDSUrlPatternRoles " + "WHERE  patternID = ?";
	protected final static String SELECT_URL_PATTERN_ROLES_BY_ROLE = "SELECT patternID, policy FROM vMDSUrlPatternRoles " + "WHERE  roleName = ?";
	protected final static String INSERT_URL_PATTERN_ROLE = "INSERT INTO MDSUrlPatternRoles " + "(patternID,roleName,policy) VALUES (?, ?, ?)";
	protected final static String DELETE_URL_PATTERN_ROLES_BY_PATTERN = "DELETE FROM MDSUrlPatternRoles WHERE patternID = ?";

	/**
	 * Joins a principal's roles to their pattern links and then to the patterns of one service,
	 * with the highest policy values first.
	 */
	protected final static String SELECT_PATTERN_POLICIES = "SELECT vMDSUrlPatterns.pattern, vMDSUrlPatternRoles.policy " + "FROM   vMDSUrlPatterns, vMDSUrlPatternRoles, vMDSPrincipalRoles " + "WHERE  vMDSPrincipalRoles.principalName = ? " + "AND vMDSPrincipalRoles.roleName = vMDSUrlPatternRoles.roleName "
			+ "AND vMDSUrlPatterns.patternID = vMDSUrlPatternRoles.patternID " + "AND vMDSUrlPatterns.serviceName = ? " + "ORDER BY vMDSUrlPatternRoles.policy DESC";

	/**
	 * Nothing is configured; all database access goes through the session argument of each data
	 * method.
	 */
	@Override
	public void configure(Properties properties)
	{

	}

	/**
	 * No connection or statement is held between calls, so there is nothing to release.
	 */
	@Override
	public void close()
	{

	}

	/**
	 * Returns the principal with its role names, or throws when no row matches. Both the not-found
	 * Exception and any SQLException leave through rethrow unchanged, even though neither is
	 * declared.
	 */
	@Override
	public MDSPrincipal findPrincipal(Object session, String name)
	{

		ResultSet rs = null;
		PreparedStatement statement = null;
		try
		{
			// The session must be a JdbcSession; any other object fails this cast, and that error
			// is rethrown like the others.
			statement = ((JdbcSession) session).prepareStatement(SELECT_PRINCIPAL);
			statement.setString(1, name);

			rs = ((JdbcSession) session).executeQueryPrepared(statement);

			// A missing principal is reported as a checked Exception built from logger resource
			// strings, and the catch below passes it on as is.
			if (!rs.next())
			{
				throw new Exception(SharedLogger.getResource("PRINCIPAL") + " " + name + " " + SharedLogger.getResource("DOES_NOT_EXIST"));
			}

			String cred = rs.getString("cred");
			String desc = rs.getString("description");
			boolean isPush = false;
			// Only the value 1 marks a push principal; 0 or any other number gives false.
			if (rs.getInt("IsPush") == 1)
			{
				isPush = true;
			}

			MDSPrincipal principal = new MDSPrincipal(name, cred, desc, isPush);

			// get all roles of this user
			MDSPrincipalRole[] roles = getPrincipalRoles(session, name);

			// add the roles to the User
			for (int i = 0; i < roles.length; i++)
			{
				// These roles are stubs that carry only the name; the null description and -1 mark
				// fields that are not loaded here.
				MDSRole role = new MDSRole(roles[i].getRoleName(), null, -1);
				principal.addRole(role);
			}

			return principal;
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
		finally
		{
			closeQuietly((JdbcSession) session, statement, rs);
		}
	}

	/**
	 * Loads the service row, then all of its URL patterns with their role links. A missing service
	 * or an SQL error propagates unchanged through rethrow.
	 */
	@Override
	public MDSService findService(Object session, String serviceName)
	{

		ResultSet rs = null;
		PreparedStatement statement = null;

		try
		{
			statement = ((JdbcSession) session).prepareStatement(SELECT_SERVICE);

			statement.setString(1, serviceName);

			// execute the statement

			rs = ((JdbcSession) session).executeQueryPrepared(statement);

			if (!rs.next())
			{
				throw new Exception(SharedLogger.getResource("SERVICE") + " " + serviceName + " " + SharedLogger.getResource("DOES_NOT_EXIST"));
			}

			String desc = rs.getString("description");

			MDSService service = new MDSService(serviceName, desc);

			// Each pattern already carries its primary and secondary roles, filled in by
			// getUrlPatterns.
			MDSUrlPattern patterns[] = getUrlPatterns(session, serviceName);

			for (int i = 0; i < patterns.length; i++)
			{
				service.addPattern(patterns[i]);
			}

			return service;
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
		finally
		{
			closeQuietly((JdbcSession) session, statement, rs);
		}
	}

	/**
	 * Reads every pattern of the service first, then runs one role-link query per pattern, so a
	 * service with n patterns costs n + 1 queries.
	 */
	protected MDSUrlPattern[] getUrlPatterns(Object session, String serviceName) throws SQLException
	{
		ResultSet rs = null;
		PreparedStatement statement = null;

		try
		{
			// get the patterns from the UrlPatterns table
			statement = ((JdbcSession) session).prepareStatement(SELECT_URL_PATTERNS_BY_SERVICE);
			statement.setString(1, serviceName);

			rs = ((JdbcSession) session).executeQueryPrepared(statement);

			// add all patterns to the Vector (patterns)
			Vector patterns = new Vector();

			while (rs.next())
			{
				int id = rs.getInt("patternID");
				String s = rs.getString("pattern");
				String desc = rs.getString("description");
				MDSUrlPattern urlPattern = new MDSUrlPattern(id, serviceName, s, desc);
				patterns.add(urlPattern);
			}

			MDSUrlPatternRole[] roles;

			// move the roles from the PatternRoles table into each pattern

			for (int i = 0; i < patterns.size(); i++)
			{
				MDSUrlPattern urlPattern = (MDSUrlPattern) patterns.elementAt(i);

				// get all roles for this pattern id
				roles = getPatternRoles(session, urlPattern.getId());

				// Policy 0 goes to the primary role set and any other value to the secondary set;
				// for example, policies 0 and 1 on roles a and b make a a role and b a secondary
				// role.
				for (int j = 0; j < roles.length; j++)
				{
					// distinguish between permit and deny

					if (roles[j].getType() == 0)
					{
						urlPattern.addRole(new MDSRole(roles[j].getRoleName(), null, -1));
					}
					else
					{
						urlPattern.addSecondaryRole(new MDSRole(roles[j].getRoleName(), null, -1));
					}
				}
			}

			// An empty result gives a zero-length array, never null.
			return (MDSUrlPattern[]) patterns.toArray(new MDSUrlPattern[0]);
		}
		finally
		{
			closeQuietly((JdbcSession) session, statement, rs);
		}
	}

	/**
	 * Returns one entry per link row of the given pattern id, each built from the pattern id, the
	 * role name and the policy; the array is empty when there are no links.
	 */
	protected MDSUrlPatternRole[] getPatternRoles(Object session, int patternid) throws SQLException
	{
		ResultSet rs = null;
		PreparedStatement statement = null;

		try
		{
			statement = ((JdbcSession) session).prepareStatement(SELECT_URL_PATTERN_ROLES_BY_PATTERN);
			statement.setInt(1, patternid);
			rs = ((JdbcSession) session).executeQueryPrepared(statement);

			// collect the pattern roles
			Vector patternroles = new Vector();

			while (rs.next())
			{
				MDSUrlPatternRole r = new MDSUrlPatternRole(patternid, rs.getString("roleName"), rs.getInt("policy"));
				patternroles.add(r);
			}

			return (MDSUrlPatternRole[]) patternroles.toArray(new MDSUrlPatternRole[0]);
		}
		finally
		{
			closeQuietly((JdbcSession) session, statement, rs);
		}
	}

	/**
	 * Works like getPatternRoles but is keyed by role name: one entry per pattern the role is
	 * linked to, carrying that link's policy.
	 */
	protected MDSUrlPatternRole[] getRolePatternRoles(Object session, String role) throws SQLException
	{
		ResultSet rs = null;
		PreparedStatement statement = null;

		try
		{
			statement = ((JdbcSession) session).prepareStatement(SELECT_URL_PATTERN_ROLES_BY_ROLE);
			statement.setString(1, role);
			rs = ((JdbcSession) session).executeQueryPrepared(statement);

			// collect the pattern roles
			Vector patternroles = new Vector();

			while (rs.next())
			{
				MDSUrlPatternRole r = new MDSUrlPatternRole(rs.getInt("patternID"), role, rs.getInt("policy"));
				patternroles.add(r);
			}

			return (MDSUrlPatternRole[]) patternroles.toArray(new MDSUrlPatternRole[0]);
		}
		finally
		{
			closeQuietly((JdbcSession) session, statement, rs);
		}
	}

	/**
	 * Lists the principal's role names, without push_initiator, as MDSPrincipalRole objects. The
	 * array is zero-length when the principal has no roles or does not exist.
	 */
	protected MDSPrincipalRole[] getPrincipalRoles(Object session, String principalName) throws SQLException
	{
		ResultSet rs = null;
		PreparedStatement statement = null;
		try
		{

			statement = ((JdbcSession) session).prepareStatement(SELECT_PRINCIPAL_ROLES);
			statement.setString(1, principalName);

			// execute the statement
			rs = ((JdbcSession) session).executeQueryPrepared(statement);

			Vector roles = new Vector();

			while (rs.next())
			{
				roles.add(new MDSPrincipalRole(principalName, rs.getString("roleName")));
			}

			// convert the vector to an array
			return (MDSPrincipalRole[]) roles.toArray(new MDSPrincipalRole[0]);
		}
		finally
		{
			closeQuietly((JdbcSession) session, statement, rs);
		}
	}

	/**
	 * Loads the role row and attaches every pattern link of the role; the raw IsPush value is
	 * passed as the role's third constructor argument.
	 */
	@Override
	public MDSRole findRole(Object session, String roleName)
	{

		ResultSet rs = null;
		PreparedStatement statement = null;
		try
		{
			statement = ((JdbcSession) session).prepareStatement(SELECT_ROLE);

			statement.setString(1, roleName);

			// execute the statement

			rs = ((JdbcSession) session).executeQueryPrepared(statement);

			if (!rs.next())
			{
				throw new Exception(SharedLogger.getResource("ROLE") + " " + roleName + " " + SharedLogger.getResource("DOES_NOT_EXIST"));
			}

			String desc = rs.getString("description");
			// Kept as a raw int, unlike findPrincipal, which maps this column to a boolean.
			int isPushId = rs.getInt("IsPush");

			MDSRole role = new MDSRole(roleName, desc, isPushId);

			MDSUrlPatternRole patternRoles[] = getRolePatternRoles(session, roleName);

			for (int i = 0; i < patternRoles.length; i++)
			{
				role.addUrlPatternRole(patternRoles[i]);
			}

			return role;
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
		finally
		{
			closeQuietly((JdbcSession) session, statement, rs);
		}
	}

	/**
	 * Returns the bare pattern row without role links, unlike getUrlPatterns.
	 */
	@Override
	public MDSUrlPattern findUrlPattern(Object session, int patternId)
	{

		ResultSet rs = null;
		PreparedStatement statement = null;

		try
		{
			statement = ((JdbcSession) session).prepareStatement(SELECT_URL_PATTERN);
			statement.setInt(1, patternId);

			rs = ((JdbcSession) session).executeQueryPrepared(statement);

			if (!rs.next())
			{
				throw new Exception(SharedLogger.getResource("PATTERN") + " " + patternId + " " + SharedLogger.getResource("DOES_NOT_EXIST"));
			}

			String serviceName = rs.getString("serviceName");
			String pattern = rs.getString("pattern");
			String desc = rs.getString("description");

			return new MDSUrlPattern(patternId, serviceName, pattern, desc);
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
		finally
		{
			closeQuietly((JdbcSession) session, statement, rs);
		}
	}

	/**
	 * Lists roles, not principals: true selects IsPush = 1 and false selects IsPush = 0, so a
	 * single call never returns both sets. push_initiator is excluded.
	 */
	@Override
	public List listPrincipals(Object session, boolean enabledOnly) throws SQLException
	{

		// set isPush id based on enabledOnly
		int isPushId = 0;

		if (enabledOnly)
		{
			isPushId = 1;
		}

		ResultSet rs = null;
		PreparedStatement statement = null;
		try
		{
			statement = ((JdbcSession) session).prepareStatement(SELECT_ROLES_BY_PUSH);
			statement.setInt(1, isPushId);
			rs = ((JdbcSession) session).executeQueryPrepared(statement);

			List roles = new ArrayList();

			while (rs.next())
			{
				// create a new Role for each role in result set
				roles.add(new MDSRole(rs.getString("name"), rs.getString("description"), isPushId));
			}

			return roles;
		}
		finally
		{
			closeQuietly((JdbcSession) session, statement, rs);
		}
	}

	/**
	 * Lists every service with name and description only; patterns are not loaded here, unlike in
	 * findService.
	 */
	@Override
	public List listRoles(Object session) throws SQLException
	{
		ResultSet rs = null;
		PreparedStatement statement = null;
		try
		{
			statement = ((JdbcSession) session).prepareStatement(SELECT_SERVICES);

			rs = ((JdbcSession) session).executeQueryPrepared(statement);

			// collect the services
			List services = new ArrayList();

			while (rs.next())
			{
				// read the next entry and create a new Service object with its contents
				services.add(new MDSService(rs.getString("name"), rs.getString("description")));
			}

			return services;
		}
		finally
		{
			closeQuietly((JdbcSession) session, statement, rs);
		}
	}

	/**
	 * Closes the statement and hands the result set to the session for closing; either argument
	 * may be null, so update paths pass null. Every exception from statement.close is ignored, but
	 * only SQLException is ignored from closeResultSet.
	 */
	private void closeQuietly(JdbcSession jdbcSession, PreparedStatement statement, ResultSet rs)
	{
		if (statement != null)
		{
			try
			{
				statement.close();
			}
			catch (Exception e)
			{
			}
		}

		if (rs != null)
		{
			try
			{
				jdbcSession.closeResultSet(rs);
			}
			catch (SQLException e)
			{
			}
		}
	}

	/**
	 * Treats the name as a role name. It first removes principal links to that role, then the
	 * role's URL pattern links and patterns via deleteService, and finally the MDSRoles row, so no
	 * link row is left pointing at a removed role.
	 */
	@Override
	public void deletePrincipal(Object session, String principalName) throws SQLException
	{

		JdbcSession jdbcSession = (JdbcSession) session;
		PreparedStatement statement = null;

		try
		{
			statement = jdbcSession.prepareStatement(DELETE_PRINCIPAL_ROLES_BY_ROLE);
			statement.setString(1, principalName);
			jdbcSession.executeUpdatePrepared(statement);
		}
		finally
		{
			closeQuietly((JdbcSession) session, statement, null);
		}

		// Cleared so that the next block's finally never closes the first statement a second time.
		statement = null;

		// delete the role's url patterns
		deleteService(session, principalName);

		try
		{
			statement = jdbcSession.prepareStatement(DELETE_ROLE);
			statement.setString(1, principalName);
			jdbcSession.executeUpdatePrepared(statement);
		}
		finally
		{
			closeQuietly((JdbcSession) session, statement, null);
		}
	}

	/**
	 * Inserts one role row, storing the role's id value in the IsPush column.
	 */
	@Override
	public void addRole(Object session, MDSRole role) throws SQLException
	{

		JdbcSession jdbcSession = (JdbcSession) session;
		PreparedStatement statement = null;

		try
		{
			statement = jdbcSession.prepareStatement(INSERT_ROLE);
			statement.setObject(1, role.getName(), java.sql.Types.VARCHAR);
			statement.setObject(2, role.getDesc(), java.sql.Types.VARCHAR);
			statement.setInt(3, role.getId());
			jdbcSession.executeUpdatePrepared(statement);
		}
		finally
		{
			closeQuietly(jdbcSession, statement, null);
		}
	}

	/**
	 * Updates only the description of the role with the given name; no row is removed.
	 */
	@Override
	public void deleteRole(Object session, MDSRole role) throws SQLException
	{

		JdbcSession jdbcSession = (JdbcSession) session;
		PreparedStatement statement = null;
		try
		{
			statement = jdbcSession.prepareStatement(UPDATE_ROLE);
			statement.setObject(1, role.getDesc(), java.sql.Types.VARCHAR);
			statement.setObject(2, role.getName(), java.sql.Types.VARCHAR);
			jdbcSession.executeUpdatePrepared(statement);
		}
		finally
		{
			closeQuietly(jdbcSession, statement, null);
		}
	}

	/**
	 * Creates a new pattern row for the service and links it to the role, using the role's type as
	 * the policy. Each call makes a fresh pattern even when the same text already exists, and the
	 * pattern's description is not written.
	 */
	@Override
	public void addUrlPatternRole(Object session, MDSUrlPattern pattern, MDSUrlPatternRole role) throws SQLException
	{

		JdbcSession jdbcSession = (JdbcSession) session;

		// add the pattern to the table
		int patternID = nextPatternId(jdbcSession);
		PreparedStatement statement = null;

		try
		{
			// add the pattern
			statement = jdbcSession.prepareStatement(INSERT_URL_PATTERN);
			statement.setInt(1, patternID);
			statement.setObject(2, pattern.getServiceName(), java.sql.Types.VARCHAR);
			statement.setObject(3, pattern.getPattern(), java.sql.Types.VARCHAR);
			jdbcSession.executeUpdatePrepared(statement);
		}
		finally
		{
			closeQuietly(jdbcSession, statement, null);
		}

		// Cleared so that the second finally block does not close the insert statement again.
		statement = null;

		try
		{
			// add the role - allow or deny
			statement = jdbcSession.prepareStatement(INSERT_URL_PATTERN_ROLE);
			statement.setInt(1, patternID);
			statement.setObject(2, role.getRoleName(), java.sql.Types.VARCHAR);
			statement.setInt(3, role.getType());
			jdbcSession.executeUpdatePrepared(statement);
		}
		finally
		{
			closeQuietly(jdbcSession, statement, null);
		}

		// store the generated pattern id in the role
		role.setId(patternID);
	}

	/**
	 * Returns one more than the highest pattern id; for example, ids 3 and 7 give 8. On an empty
	 * view MAX yields NULL, getString returns null and Integer.parseInt throws
	 * NumberFormatException, which is mapped to 1.
	 */
	private int nextPatternId(JdbcSession jdbcSession) throws SQLException
	{
		ResultSet rs = null;
		PreparedStatement statement = null;
		try
		{
			// get the id of the next entry
			statement = jdbcSession.prepareStatement(SELECT_NEXT_PATTERN_ID);
			rs = jdbcSession.executeQueryPrepared(statement);
			// An aggregate query returns exactly one row, so the result of next() is not checked.
			rs.next();
			return Integer.parseInt(rs.getString("id"));
		}
		catch (NumberFormatException e2)
		{
			// no patterns yet, so start with 1 as first pattern id
			return 1;
		}
		finally
		{
			closeQuietly(jdbcSession, statement, rs);
		}
	}

	/**
	 * Deletes the pattern's role links before the pattern row itself.
	 */
	@Override
	public void deleteUrlPattern(Object session, int patternID) throws SQLException
	{

		JdbcSession jdbcSession = (JdbcSession) session;
		PreparedStatement statement = null;
		try
		{
			statement = jdbcSession.prepareStatement(DELETE_URL_PATTERN_ROLES_BY_PATTERN);
			statement.setInt(1, patternID);
			jdbcSession.executeUpdatePrepared(statement);
		}
		finally
		{
			closeQuietly(jdbcSession, statement, null);
		}

		// Cleared so that the second finally block does not close the first delete statement
		// again.
		statement = null;

		try
		{
			statement = jdbcSession.prepareStatement(DELETE_URL_PATTERN);
			statement.setInt(1, patternID);
			jdbcSession.executeUpdatePrepared(statement);
		}
		finally
		{
			closeQuietly(jdbcSession, statement, null);
		}
	}

	/**
	 * Treats the name as a role name. It collects the ids of the patterns linked to that role,
	 * deletes those links, then deletes the patterns with a single IN statement.
	 */
	@Override
	public void deleteService(Object session, String serviceName) throws SQLException
	{

		JdbcSession jdbcSession = (JdbcSession) session;
		ResultSet rs = null;
		PreparedStatement statement = null;

		try
		{
			// find all patterns of this role
			statement = jdbcSession.prepareStatement(SELECT_URL_PATTERN_ROLES_BY_ROLE);
			statement.setString(1, serviceName);
			rs = jdbcSession.executeQueryPrepared(statement);

			StringBuilder query = new StringBuilder(DELETE_URL_PATTERNS_IN);
			query.append('(');

			List patterns = new ArrayList();

			while (rs.next())
			{
				// Ids are read as strings and parsed back to int when they are bound below.
				patterns.add(rs.getString("patternID"));
				// one placeholder per pattern id
				query.append("?, ");
			}

			// Closed and nulled before the next statement so that the finally block does not close
			// them twice.
			closeQuietly(jdbcSession, statement, rs);

			rs = null;
			statement = null;

			// delete the pattern roles of this role
			statement = jdbcSession.prepareStatement(DELETE_URL_PATTERN_ROLES_BY_ROLE);
			statement.setString(1, serviceName);
			jdbcSession.executeUpdatePrepared(statement);

			closeQuietly(jdbcSession, statement, null);

			statement = null;

			// delete the url patterns themselves
			if (patterns.size() > 0)
			{
				// Drops the trailing ", " and closes the list; for example, two ids give "(?, ?, "
				// which becomes "(?, ?)". The whole step is skipped when no ids were found.
				query.setLength(query.length() - 2);
				query.append(')');

				statement = jdbcSession.prepareStatement(query.toString());

				for (int i = 0; i < patterns.size(); i++)
				{
					statement.setInt(i + 1, Integer.parseInt((String) patterns.get(i)));
				}

				jdbcSession.executeUpdatePrepared(statement);
			}
		}
		finally
		{
			closeQuietly(jdbcSession, statement, rs);
		}
	}

	/**
	 * Inserts the principal with its type value in the cred column, and IsPush set to 1 when the
	 * principal is enabled, else 0.
	 */
	@Override
	public void addPrincipal(Object session, MDSPrincipal principal) throws SQLException
	{

		JdbcSession jdbcSession = (JdbcSession) session;
		// add the MDSPrincipal to the table
		int isPushId = 0;

		if (principal.isEnabled())
		{
			isPushId = 1;
		}

		PreparedStatement statement = null;

		try
		{

			statement = jdbcSession.prepareStatement(INSERT_PRINCIPAL);
			statement.setObject(1, principal.getName(), java.sql.Types.VARCHAR);
			statement.setObject(2, principal.getType(), java.sql.Types.VARCHAR);
			statement.setObject(3, principal.getDesc(), java.sql.Types.VARCHAR);
			statement.setInt(4, isPushId);
			jdbcSession.executeUpdatePrepared(statement);
		}
		finally
		{
			closeQuietly(jdbcSession, statement, null);
		}
	}

	/**
	 * Lists principals filtered on IsPush (1 when enabledOnly, else 0). With loadRoles, each
	 * principal gets role-name stubs through one extra query per principal.
	 */
	@Override
	public List listServices(Object session, boolean enabledOnly, boolean loadRoles) throws SQLException
	{
		// set isPush id based on enabledOnly
		int isPushId = 0;

		if (enabledOnly)
		{
			isPushId = 1;
		}

		JdbcSession jdbcSession = (JdbcSession) session;
		PreparedStatement statement = null;
		ResultSet rs = null;

		try
		{

			statement = jdbcSession.prepareStatement(SELECT_PRINCIPALS_BY_PUSH);
			statement.setInt(1, isPushId);
			rs = jdbcSession.executeQueryPrepared(statement);
			List principals = new ArrayList();

			boolean isEnabled = isPushId == 1;

			while (rs.next())
			{
				// create a new MDSPrincipal object from the result set
				principals.add(new MDSPrincipal(rs.getString("principalName"), rs.getString("cred"), rs.getString("description"), isEnabled));
			}

			// Closed before the role lookups, so at most one result set of this method is open at
			// a time.
			closeQuietly(jdbcSession, statement, rs);

			rs = null;
			statement = null;

			// now add each MDSPrincipal's roles
			if (loadRoles)
			{
				for (int i = 0; i < principals.size(); i++)
				{
					// get a MDSPrincipal
					MDSPrincipal principal = (MDSPrincipal) principals.get(i);
					// get all roles of this user
					MDSPrincipalRole[] roles = getPrincipalRoles(session, principal.getName());
					// add the roles to the MDSPrincipal
					for (int j = 0; j < roles.length; j++)
					{
						// These role stubs take the IsPush filter value as their third argument,
						// whereas findPrincipal passes -1.
						principal.addRole(new MDSRole(roles[j].getRoleName(), null, isPushId));
					}
				}
			}

			return principals;
		}
		finally
		{
			closeQuietly(jdbcSession, statement, rs);
		}
	}

	/**
	 * Updates the description and cred of the named principal from getDesc and getType; no row is
	 * deleted.
	 */
	@Override
	public void deletePrincipal(Object session, MDSPrincipal principal) throws SQLException
	{

		JdbcSession jdbcSession = (JdbcSession) session;
		PreparedStatement statement = null;
		try
		{

			statement = jdbcSession.prepareStatement(UPDATE_PRINCIPAL);
			statement.setObject(1, principal.getDesc(), java.sql.Types.VARCHAR);
			statement.setObject(2, principal.getType(), java.sql.Types.VARCHAR);
			statement.setObject(3, principal.getName(), java.sql.Types.VARCHAR);
			jdbcSession.executeUpdatePrepared(statement);
		}
		finally
		{
			closeQuietly(jdbcSession, statement, null);
		}
	}

	/**
	 * Treats the name as a principal name: deletes its role links first, then the principal row.
	 */
	@Override
	public void deleteRoleNamed(Object session, String roleName) throws SQLException
	{

		JdbcSession jdbcSession = (JdbcSession) session;
		PreparedStatement statement = null;

		try
		{
			statement = jdbcSession.prepareStatement(DELETE_PRINCIPAL_ROLES_BY_PRINCIPAL);
			statement.setString(1, roleName);
			jdbcSession.executeUpdatePrepared(statement);
		}
		finally
		{
			closeQuietly(jdbcSession, statement, null);
		}

		// Cleared so that the second finally block does not close the first delete statement
		// again.
		statement = null;

		try
		{
			statement = jdbcSession.prepareStatement(DELETE_PRINCIPAL);
			statement.setString(1, roleName);
			jdbcSession.executeUpdatePrepared(statement);
		}
		finally
		{
			closeQuietly(jdbcSession, statement, null);
		}
	}

	/**
	 * Grants roleName to principalName, optionally creating the principal first. The grant is
	 * inserted only when the pair is not already present, so repeated calls add no duplicate.
	 */
	@Override
	public void addUrlPattern(Object session, String principalName, String roleName, boolean createIfNotExist) throws SQLException
	{
		JdbcSession jdbcSession = (JdbcSession) session;
		ResultSet rs = null;
		PreparedStatement statement = null;

		try
		{
			// if we want to add the MDSPrincipal as well if it does not exist, add the MDSPrincipal
			if (createIfNotExist)
			{
				boolean principalExist = false;
				// first, test if the MDSPrincipal aready exists
				statement = jdbcSession.prepareStatement(SELECT_PRINCIPAL);
				statement.setString(1, principalName);
				rs = jdbcSession.executeQueryPrepared(statement);
				principalExist = rs.next();

				closeQuietly(jdbcSession, statement, rs);

				rs = null;
				statement = null;

				// if the MDSPrincipal does not exist, add it
				if (!principalExist)
				{
					// add the new MDSPrincipal
					statement = jdbcSession.prepareStatement(INSERT_PRINCIPAL);
					statement.setObject(1, principalName, java.sql.Types.VARCHAR);
					// A principal created here has a null cred, a null description and IsPush 0.
					statement.setNull(2, java.sql.Types.VARCHAR);
					statement.setNull(3, java.sql.Types.VARCHAR);
					statement.setInt(4, 0);
					jdbcSession.executeUpdatePrepared(statement);

					closeQuietly(jdbcSession, statement, null);

					statement = null;
				}
			}

			// check if it exists
			statement = jdbcSession.prepareStatement(SELECT_PRINCIPAL_ROLE);
			statement.setString(1, principalName);
			statement.setString(2, roleName);
			rs = jdbcSession.executeQueryPrepared(statement);

			// The lookup is closed before the insert; when a row is found instead, the finally
			// block closes it.
			if (!rs.next())
			{
				// it does not exist, so add it

				closeQuietly(jdbcSession, statement, rs);

				rs = null;
				statement = null;

				// finally add the role to the user

				statement = jdbcSession.prepareStatement(INSERT_PRINCIPAL_ROLE);
				statement.setObject(1, principalName, java.sql.Types.VARCHAR);
				statement.setObject(2, roleName, java.sql.Types.VARCHAR);
				jdbcSession.executeUpdatePrepared(statement);
			}
		}
		finally
		{
			closeQuietly(jdbcSession, statement, rs);
		}
	}

	/**
	 * Removes the single link between the principal and the role. The affected row count is not
	 * checked, so a missing link is not an error.
	 */
	@Override
	public void addService(Object session, String principalName, String roleName) throws SQLException
	{

		JdbcSession jdbcSession = (JdbcSession) session;
		PreparedStatement statement = null;

		try
		{
			statement = jdbcSession.prepareStatement(DELETE_PRINCIPAL_ROLE);
			statement.setString(1, principalName);
			statement.setString(2, roleName);
			jdbcSession.executeUpdatePrepared(statement);
		}
		finally
		{
			closeQuietly(jdbcSession, statement, null);
		}
	}

	@Override
	public void clearRolePatterns(Object session, String roleName) throws SQLException
	{

		JdbcSession jdbcSession = (JdbcSession) session;
		ResultSet rs = null;
		PreparedStatement statement = null;

		try
		{
			// find all patterns starting with the given prefix
			statement = jdbcSession.prepareStatement(SELECT_PATTERN_IDS_LIKE);
			statement.setObject(1, roleName + "%", java.sql.Types.VARCHAR);
			rs = jdbcSession.executeQueryPrepared(statement);

			List patterns = new ArrayList();

			while (rs.next())
			{
				patterns.add(new Integer(rs.getInt("patternID")));
			}

			// Ids are collected and the query is closed before deleting, so the deletes do not run
			// while its result set is open.
			closeQuietly(jdbcSession, statement, rs);

			rs = null;
			statement = null;

			// Each id goes through deleteUrlPattern, which removes its role links before the
			// pattern.
			for (int i = 0; i < patterns.size(); i++)
			{
				// remove pattern
				deleteUrlPattern(session, ((Integer) patterns.get(i)).intValue());
			}
		}
		finally
		{
			closeQuietly(jdbcSession, statement, rs);
		}
	}

	/**
	 * Returns one JoinSelectResult per pattern of the service that the principal reaches through
	 * its roles, holding the pattern text and the policy as flags, highest policy first. A pattern
	 * linked through several of the principal's roles appears once per role.
	 */
	@Override
	public List listPrincipalRoles(Object session, String name, String serviceName) throws SQLException
	{
		JdbcSession jdbcSession = (JdbcSession) session;
		ResultSet rs = null;
		PreparedStatement statement = null;

		try
		{
			statement = ((JdbcSession) session).prepareStatement(SELECT_PATTERN_POLICIES);
			statement.setString(1, name);
			statement.setString(2, serviceName);
			rs = ((JdbcSession) session).executeQueryPrepared(statement);

			List patterns = new ArrayList();

			while (rs.next())
			{
				String pattern = rs.getString("pattern");
				int policy = rs.getInt("policy");

				JoinSelectResult jsr = new JoinSelectResult();
				jsr.setPattern(pattern);
				jsr.setFlags(policy);

				patterns.add(jsr);
			}

			return patterns;
		}
		finally
		{
			closeQuietly(jdbcSession, statement, rs);
		}
	}

	// rethrows any throwable, checked or not, without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased, so the original throwable leaves unchanged. The
		// RuntimeException return type only lets callers write throw rethrow(t); the method never
		// returns.
		throw (T) thrown;
	}
}
