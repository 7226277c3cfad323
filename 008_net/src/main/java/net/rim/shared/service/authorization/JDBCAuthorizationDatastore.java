/*
 * Reads and writes authorization data (principals, roles, services, URL patterns and the links
 * between them) over a database connection passed in as a plain Object and cast to DbConnection.
 * Reads query views whose names start with "v", while writes change the MDS tables directly.
 * Getters for a principal, service or role run one query, close its result set, then call the
 * other getters on the same connection to fill in linked roles or patterns. Deletes remove link
 * rows before the rows they point to, and some role and pattern queries leave out the role named
 * push_initiator.
 */
package net.rim.shared.service.authorization;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import net.rim.ippp.jdbc.DbConnection;
import net.rim.shared.SharedLogger;

/**
 * Holds no state of its own, so each call depends only on the connection it is given; a connection
 * that is not a DbConnection fails with ClassCastException at the cast.
 */
public class JDBCAuthorizationDatastore implements AuthorizationDatastoreBase {
	public static final String PRINCIPAL_SELECT_SQL = "SELECT cred, description, IsPush FROM vMDSPrincipals WHERE  principalName = ?";
	public static final String PRINCIPAL_INSERT_SQL = "INSERT INTO MDSPrincipals (principalName,cred,description,IsPush) VALUES (?, ?, ?, ?)";
	public static final String PRINCIPALS_BY_PUSH_SQL = "SELECT principalName, cred, description FROM vMDSPrincipals WHERE IsPush = ?";
	public static final String PRINCIPAL_UPDATE_SQL = "UPDATE MDSPrincipals SET description = ?, cred = ? WHERE principalName = ?";
	public static final String PRINCIPAL_DELETE_SQL = "DELETE FROM MDSPrincipals WHERE principalName = ?";
	public static final String PRINCIPAL_ROLES_DELETE_SQL = "DELETE FROM MDSPrincipalRoles WHERE principalName = ?";
	/**
	 * The push_initiator role is filtered out here, so role lists built from this query never
	 * contain it.
	 */
	public static final String PRINCIPAL_ROLE_NAMES_SELECT_SQL = "SELECT roleName FROM vMDSPrincipalRoles WHERE roleName <> 'push_initiator' AND principalName = ?";
	public static final String PRINCIPAL_ROLE_SELECT_SQL = "SELECT principalName, roleName FROM vMDSPrincipalRoles WHERE principalName = ? AND roleName <> 'push_initiator' AND roleName = ?";
	public static final String PRINCIPAL_ROLE_INSERT_SQL = "INSERT INTO MDSPrincipalRoles (principalName,roleName) VALUES (?, ?)";
	public static final String PRINCIPAL_ROLE_DELETE_SQL = "DELETE FROM MDSPrincipalRoles WHERE principalName = ? AND roleName = ?";
	public static final String ROLE_SELECT_SQL = "SELECT description, IsPush FROM vMDSRoles WHERE name = ?";
	/**
	 * Besides the IsPush filter, push_initiator is left out, so listRoles never returns it.
	 */
	public static final String ROLES_BY_PUSH_SQL = "SELECT name, description FROM vMDSRoles WHERE name <> 'push_initiator' AND IsPush = ?";
	public static final String PRINCIPAL_ROLES_DELETE_BY_ROLE_SQL = "DELETE FROM MDSPrincipalRoles WHERE roleName = ?";
	/**
	 * Ends right after IN; deleteUrlPatternRolesByRole appends a parenthesised list with one
	 * placeholder per pattern ID.
	 */
	public static final String URL_PATTERNS_DELETE_IN_SQL = "DELETE FROM MDSUrlPatterns WHERE patternID IN ";
	public static final String URL_PATTERN_ROLES_DELETE_BY_ROLE_SQL = "DELETE FROM MDSUrlPatternRoles WHERE roleName = ?";
	public static final String ROLE_DELETE_SQL = "DELETE FROM MDSRoles WHERE name = ?";
	public static final String ROLE_INSERT_SQL = "INSERT INTO MDSRoles (name,description,IsPush) VALUES (?, ?, ?)";
	public static final String ROLE_UPDATE_SQL = "UPDATE MDSRoles SET description = ? WHERE name = ?";
	public static final String SERVICES_SELECT_SQL = "SELECT name, description FROM vMDSServices";
	public static final String SERVICE_SELECT_SQL = "SELECT description FROM vMDSServices WHERE name = ?";
	public static final String URL_PATTERNS_BY_SERVICE_SQL = "SELECT  patternID, pattern, description FROM    vMDSUrlPatterns WHERE   serviceName = ?";
	public static final String URL_PATTERN_SELECT_BY_ID_SQL = "SELECT  serviceName, pattern, description FROM    vMDSUrlPatterns WHERE   patternID = ?";
	/**
	 * Gives the largest existing patternID plus one, or NULL when the view has no rows.
	 */
	public static final String URL_PATTERN_NEXT_ID_SQL = "SELECT MAX(patternID + 1) AS id FROM vMDSUrlPatterns";
	public static final String URL_PATTERN_INSERT_SQL = "INSERT INTO MDSUrlPatterns (patternID,serviceName,pattern) VALUES (?, ?, ?)";
	public static final String URL_PATTERN_DELETE_SQL = "DELETE FROM MDSUrlPatterns WHERE patternID = ?";
	public static final String URL_PATTERN_ID_BY_PATTERN_SQL = "SELECT patternID FROM vMDSUrlPatterns WHERE pattern LIKE ?";
	public static final String URL_PATTERN_ROLES_BY_PATTERN_SQL = "SELECT roleName, policy FROM vMDSUrlPatternRoles WHERE  patternID = ?";
	public static final String URL_PATTERN_ROLES_BY_ROLE_SQL = "SELECT patternID, policy FROM vMDSUrlPatternRoles WHERE  roleName = ?";
	public static final String URL_PATTERN_ROLE_INSERT_SQL = "INSERT INTO MDSUrlPatternRoles (patternID,roleName,policy) VALUES (?, ?, ?)";
	public static final String URL_PATTERN_ROLES_DELETE_SQL = "DELETE FROM MDSUrlPatternRoles WHERE patternID = ?";
	/**
	 * Returns one row for each pair of the principal's role and a pattern of the service linked to
	 * that role, highest policy value first; a pattern linked to several of the principal's roles
	 * appears once per role.
	 */
	public static final String PATTERN_POLICY_JOIN_SQL = "SELECT vMDSUrlPatterns.pattern, vMDSUrlPatternRoles.policy FROM   vMDSUrlPatterns, vMDSUrlPatternRoles, vMDSPrincipalRoles WHERE  vMDSPrincipalRoles.principalName = ? AND vMDSPrincipalRoles.roleName = vMDSUrlPatternRoles.roleName AND vMDSUrlPatterns.patternID = vMDSUrlPatternRoles.patternID AND vMDSUrlPatterns.serviceName = ? ORDER BY vMDSUrlPatternRoles.policy DESC";

	/**
	 * Does nothing; this datastore takes no settings from the properties.
	 */
	public void configure(Properties p) throws Exception {
	}

	/**
	 * Does nothing; no setup is needed before the other methods are used.
	 */
	public void initialize() throws Exception {
	}

	/**
	 * Returns the principal with its role names; throws an Exception with a localized "does not
	 * exist" message when no row matches.
	 */
	public MDSPrincipal getPrincipal(Object o, String principalName)
			throws Exception {
		MDSPrincipal p = null;
		ResultSet res = null;
		try {
			DbConnection con = (DbConnection) o;
			PreparedStatement st = con
					.prepareStatement(PRINCIPAL_SELECT_SQL);
			st.setString(1, principalName);
			res = con.executeQuery(st);
			if (res.next()) {
				String cred = res.getString("cred");
				String description = res.getString("description");
				// IsPush is stored as an integer, and only the value 1 means push; 0 or any other
				// value gives false.
				boolean isPush = false;
				if (res.getInt("IsPush") == 1) {
					isPush = true;
				}
				// The result set is closed and cleared before the role lookup, so the finally
				// block only closes it when an exception is thrown before this point.
				try {
					con.closeResultSet(res);
				} catch (SQLException ex) {
				}
				res = null;
				p = new MDSPrincipal(principalName, cred, description, isPush);
				MDSPrincipalRole roles[] = getPrincipalRoles(o, principalName);
				for (int i = 0; i < roles.length; i++) {
					// Roles carry only their name here: description null and push flag -1, unlike
					// listPrincipals, which passes 0 or 1.
					p.addRole(new MDSRole(roles[i].getRoleName(), null, -1));
				}
				return p;
			} else {
				throw new Exception(SharedLogger.getResource("PRINCIPAL")
						+ " " + principalName + " "
						+ SharedLogger.getResource("DOES_NOT_EXIST"));
			}
		} finally {
			if (res != null) {
				try {
					((DbConnection) o).closeResultSet(res);
				} catch (SQLException ex) {
				}
			}
		}
	}

	/**
	 * Returns the service with all its URL patterns, each already holding its allowed and denied
	 * roles; throws if the service name has no row.
	 */
	public MDSService getService(Object o, String serviceName) throws Exception {
		MDSService s = null;
		ResultSet res = null;
		try {
			DbConnection con = (DbConnection) o;
			PreparedStatement st = con.prepareStatement(SERVICE_SELECT_SQL);
			st.setString(1, serviceName);
			res = con.executeQuery(st);
			if (res.next()) {
				s = new MDSService(serviceName, res.getString("description"));
				try {
					con.closeResultSet(res);
				} catch (SQLException ex) {
				}
				res = null;
				MDSUrlPattern patterns[] = getUrlPatterns(o, serviceName);
				for (int i = 0; i < patterns.length; i++) {
					s.addUrlPattern(patterns[i]);
				}
				return s;
			} else {
				throw new Exception(SharedLogger.getResource("SERVICE") + " "
						+ serviceName + " "
						+ SharedLogger.getResource("DOES_NOT_EXIST"));
			}
		} finally {
			if (res != null) {
				try {
					((DbConnection) o).closeResultSet(res);
				} catch (SQLException ex) {
				}
			}
		}
	}

	/**
	 * Builds the patterns first and closes the result set, then runs one role query per pattern,
	 * so a service with n patterns issues n + 1 queries.
	 */
	public MDSUrlPattern[] getUrlPatterns(Object o, String serviceName)
			throws Exception {
		ResultSet res = null;
		try {
			DbConnection con = (DbConnection) o;
			PreparedStatement st = con
					.prepareStatement(URL_PATTERNS_BY_SERVICE_SQL);
			st.setString(1, serviceName);
			res = con.executeQuery(st);
			Vector v = new Vector();
			while (res.next()) {
				v.add(new MDSUrlPattern(res.getInt("patternID"), serviceName,
						res.getString("pattern"), res.getString("description")));
			}
			try {
				con.closeResultSet(res);
			} catch (SQLException ex) {
			}
			res = null;
			for (int i = 0; i < v.size(); i++) {
				MDSUrlPattern p = (MDSUrlPattern) v.elementAt(i);
				MDSUrlPatternRole roles[] = getPatternRoles(o, p.getId());
				for (int j = 0; j < roles.length; j++) {
					// Policy 0 means allow; every other value, not just 1, puts the role on the
					// denied list.
					if (roles[j].getPolicy() == 0) {
						p.addAllowedRole(new MDSRole(roles[j].getRoleName(), null, -1));
					} else {
						p.addDeniedRole(new MDSRole(roles[j].getRoleName(), null, -1));
					}
				}
			}
			return (MDSUrlPattern[]) v.toArray(new MDSUrlPattern[0]);
		} finally {
			if (res != null) {
				try {
					((DbConnection) o).closeResultSet(res);
				} catch (SQLException ex) {
				}
			}
		}
	}

	/**
	 * Returns an empty array when the pattern has no role links; the policy values are passed on
	 * unchanged.
	 */
	public MDSUrlPatternRole[] getPatternRoles(Object o, int patternID)
			throws Exception {
		ResultSet res = null;
		try {
			DbConnection con = (DbConnection) o;
			PreparedStatement st = con
					.prepareStatement(URL_PATTERN_ROLES_BY_PATTERN_SQL);
			st.setInt(1, patternID);
			res = con.executeQuery(st);
			Vector v = new Vector();
			while (res.next()) {
				v.add(new MDSUrlPatternRole(patternID, res.getString("roleName"), res.getInt("policy")));
			}
			try {
				con.closeResultSet(res);
			} catch (SQLException ex) {
			}
			res = null;
			return (MDSUrlPatternRole[]) v.toArray(new MDSUrlPatternRole[0]);
		} finally {
			if (res != null) {
				try {
					((DbConnection) o).closeResultSet(res);
				} catch (SQLException ex) {
				}
			}
		}
	}

	/**
	 * The reverse lookup of getPatternRoles: every pattern link held by one role, with its policy.
	 */
	public MDSUrlPatternRole[] getUrlPatternRolesByRole(Object o, String roleName)
			throws Exception {
		ResultSet res = null;
		try {
			DbConnection con = (DbConnection) o;
			PreparedStatement st = con
					.prepareStatement(URL_PATTERN_ROLES_BY_ROLE_SQL);
			st.setString(1, roleName);
			res = con.executeQuery(st);
			Vector v = new Vector();
			while (res.next()) {
				v.add(new MDSUrlPatternRole(res.getInt("patternID"), roleName, res.getInt("policy")));
			}
			try {
				con.closeResultSet(res);
			} catch (SQLException ex) {
			}
			res = null;
			return (MDSUrlPatternRole[]) v.toArray(new MDSUrlPatternRole[0]);
		} finally {
			if (res != null) {
				try {
					((DbConnection) o).closeResultSet(res);
				} catch (SQLException ex) {
				}
			}
		}
	}

	/**
	 * Returns the principal's role links without push_initiator; an unknown principal gives an
	 * empty array, not an exception.
	 */
	public MDSPrincipalRole[] getPrincipalRoles(Object o, String principalName)
			throws Exception {
		ResultSet res = null;
		try {
			DbConnection con = (DbConnection) o;
			PreparedStatement st = con
					.prepareStatement(PRINCIPAL_ROLE_NAMES_SELECT_SQL);
			st.setString(1, principalName);
			res = con.executeQuery(st);
			Vector v = new Vector();
			while (res.next()) {
				v.add(new MDSPrincipalRole(principalName, res
						.getString("roleName")));
			}
			try {
				con.closeResultSet(res);
			} catch (SQLException ex) {
			}
			res = null;
			return (MDSPrincipalRole[]) v.toArray(new MDSPrincipalRole[0]);
		} finally {
			if (res != null) {
				try {
					((DbConnection) o).closeResultSet(res);
				} catch (SQLException ex) {
				}
			}
		}
	}

	/**
	 * Returns the role with all its pattern links attached; the push flag is the raw IsPush
	 * integer, not turned into a boolean.
	 */
	public MDSRole getRole(Object o, String roleName) throws Exception {
		ResultSet res = null;
		try {
			DbConnection con = (DbConnection) o;
			PreparedStatement st = con.prepareStatement(ROLE_SELECT_SQL);
			st.setString(1, roleName);
			res = con.executeQuery(st);
			if (res.next()) {
				MDSRole r = new MDSRole(roleName, res.getString("description"),
						res.getInt("IsPush"));
				try {
					con.closeResultSet(res);
				} catch (SQLException ex) {
				}
				res = null;
				MDSUrlPatternRole patternRoles[] = getUrlPatternRolesByRole(o,
						roleName);
				for (int i = 0; i < patternRoles.length; i++) {
					r.addUrlPatternRole(patternRoles[i]);
				}
				return r;
			} else {
				throw new Exception(SharedLogger.getResource("ROLE") + " "
						+ roleName + " "
						+ SharedLogger.getResource("DOES_NOT_EXIST"));
			}
		} finally {
			if (res != null) {
				try {
					((DbConnection) o).closeResultSet(res);
				} catch (SQLException ex) {
				}
			}
		}
	}

	/**
	 * Unlike getUrlPatterns, the returned pattern has no allowed or denied roles filled in.
	 */
	public MDSUrlPattern getUrlPattern(Object o, int id) throws Exception {
		ResultSet res = null;
		try {
			DbConnection con = (DbConnection) o;
			PreparedStatement st = con
					.prepareStatement(URL_PATTERN_SELECT_BY_ID_SQL);
			st.setInt(1, id);
			res = con.executeQuery(st);
			if (res.next()) {
				MDSUrlPattern p = new MDSUrlPattern(id, res.getString("serviceName"),
						res.getString("pattern"), res.getString("description"));
				try {
					con.closeResultSet(res);
				} catch (SQLException ex) {
				}
				res = null;
				return p;
			} else {
				throw new Exception(SharedLogger.getResource("PATTERN") + " "
						+ id + " " + SharedLogger.getResource("DOES_NOT_EXIST"));
			}
		} finally {
			if (res != null) {
				try {
					((DbConnection) o).closeResultSet(res);
				} catch (SQLException ex) {
				}
			}
		}
	}

	/**
	 * The boolean is turned into the 0 or 1 stored in IsPush, and that same value becomes each
	 * returned role's push flag.
	 */
	public List listRoles(Object o, boolean isPush) throws Exception {
		int ip = 0;
		if (isPush) {
			ip = 1;
		}
		ResultSet res = null;
		try {
			DbConnection con = (DbConnection) o;
			PreparedStatement st = con.prepareStatement(ROLES_BY_PUSH_SQL);
			st.setInt(1, ip);
			res = con.executeQuery(st);
			List roles = new ArrayList();
			while (res.next()) {
				roles.add(new MDSRole(res.getString("name"), res
						.getString("description"), ip));
			}
			try {
				con.closeResultSet(res);
			} catch (SQLException ex) {
			}
			res = null;
			return roles;
		} finally {
			if (res != null) {
				try {
					((DbConnection) o).closeResultSet(res);
				} catch (SQLException ex) {
				}
			}
		}
	}

	/**
	 * Lists every service with name and description only, without URL patterns.
	 */
	public List listServices(Object o) throws Exception {
		ResultSet res = null;
		try {
			DbConnection con = (DbConnection) o;
			PreparedStatement st = con.prepareStatement(SERVICES_SELECT_SQL);
			res = con.executeQuery(st);
			List services = new ArrayList();
			while (res.next()) {
				services.add(new MDSService(res.getString("name"), res
						.getString("description")));
			}
			try {
				con.closeResultSet(res);
			} catch (SQLException ex) {
			}
			res = null;
			return services;
		} finally {
			if (res != null) {
				try {
					((DbConnection) o).closeResultSet(res);
				} catch (SQLException ex) {
				}
			}
		}
	}

	/**
	 * Order matters: principal links to the role go first, then its pattern links and the patterns
	 * they point to, and the role row last, so no link row is left pointing at a missing role.
	 */
	public void deleteRole(Object o, String roleName) throws Exception {
		DbConnection con = (DbConnection) o;
		PreparedStatement st = con.prepareStatement(PRINCIPAL_ROLES_DELETE_BY_ROLE_SQL);
		st.setString(1, roleName);
		con.executeUpdate(st);
		deleteUrlPatternRolesByRole(o, roleName);
		st = con.prepareStatement(ROLE_DELETE_SQL);
		st.setString(1, roleName);
		con.executeUpdate(st);
	}

	/**
	 * setObject with Types.VARCHAR lets a null name or description be bound as SQL NULL.
	 */
	public void addRole(Object o, MDSRole r) throws Exception {
		DbConnection con = (DbConnection) o;
		PreparedStatement st = con
				.prepareStatement(ROLE_INSERT_SQL);
		st.setObject(1, r.getName(), Types.VARCHAR);
		st.setObject(2, r.getDescription(), Types.VARCHAR);
		st.setInt(3, r.getPushFlag());
		con.executeUpdate(st);
	}

	/**
	 * Only the description changes; the name is the key and the push flag is left as it is.
	 */
	public void updateRole(Object o, MDSRole r) throws Exception {
		DbConnection con = (DbConnection) o;
		PreparedStatement st = con
				.prepareStatement(ROLE_UPDATE_SQL);
		st.setObject(1, r.getDescription(), Types.VARCHAR);
		st.setObject(2, r.getName(), Types.VARCHAR);
		con.executeUpdate(st);
	}

	/**
	 * Inserts the pattern under a new ID and links it to one role in a single call; the pattern's
	 * description is not written by this insert.
	 */
	public void addUrlPattern(Object o, MDSUrlPattern p, MDSUrlPatternRole pr)
			throws Exception {
		DbConnection con = (DbConnection) o;
		int patternID;
		// The ID comes from a separate MAX query just before the insert, so two callers running at
		// the same time can read the same value.
		patternID = nextPatternId(con);
		PreparedStatement st = con
				.prepareStatement(URL_PATTERN_INSERT_SQL);
		st.setInt(1, patternID);
		st.setObject(2, p.getServiceName(), Types.VARCHAR);
		st.setObject(3, p.getPattern(), Types.VARCHAR);
		con.executeUpdate(st);
		st = con.prepareStatement(URL_PATTERN_ROLE_INSERT_SQL);
		st.setInt(1, patternID);
		st.setObject(2, pr.getRoleName(), Types.VARCHAR);
		st.setInt(3, pr.getPolicy());
		con.executeUpdate(st);
		// The new ID is written back to pr only; p keeps whatever ID it had.
		pr.setPatternId(patternID);
	}

	/**
	 * Example: with patternIDs 3 and 7 in the view the query yields 8, which is returned.
	 */
	private int nextPatternId(DbConnection con) throws Exception {
		ResultSet res = null;
		try {
			PreparedStatement st = con
					.prepareStatement(URL_PATTERN_NEXT_ID_SQL);
			res = con.executeQuery(st);
			// The boolean from next() is not checked; an aggregate query without GROUP BY still
			// yields one row.
			res.next();
			String r = res.getString("id");
			try {
				con.closeResultSet(res);
			} catch (SQLException ex) {
			}
			res = null;
			return Integer.parseInt(r);
		} catch (NumberFormatException nfex) {
			// an empty table yields a NULL id, so numbering starts at 1
			return 1;
		} finally {
			if (res != null) {
				try {
					con.closeResultSet(res);
				} catch (SQLException ex) {
				}
			}
		}
	}

	/**
	 * Role links are deleted before the pattern row that they point to.
	 */
	public void deleteUrlPattern(Object o, int id) throws Exception {
		DbConnection con = (DbConnection) o;
		PreparedStatement st = con
				.prepareStatement(URL_PATTERN_ROLES_DELETE_SQL);
		st.setInt(1, id);
		con.executeUpdate(st);
		st = con.prepareStatement(URL_PATTERN_DELETE_SQL);
		st.setInt(1, id);
		con.executeUpdate(st);
	}

	/**
	 * Removes every pattern the role is linked to, not just the role's links: those patterns lose
	 * their links to all roles and are then deleted.
	 */
	public void deleteUrlPatternRolesByRole(Object o, String roleName)
			throws Exception {
		DbConnection con = (DbConnection) o;
		ResultSet res = null;
		try {
			PreparedStatement st = con
					.prepareStatement(URL_PATTERN_ROLES_BY_ROLE_SQL);
			st.setString(1, roleName);
			res = con.executeQuery(st);
			StringBuffer buffer = new StringBuffer(URL_PATTERNS_DELETE_IN_SQL);
			buffer.append('(');
			List patternIDs = new ArrayList();
			while (res.next()) {
				// Each ID found adds one "?, " to the IN list. Example: IDs 4, 9 give "(?, ?, " at
				// this point.
				patternIDs.add(res.getString("patternID"));
				buffer.append("?, ");
			}
			try {
				con.closeResultSet(res);
			} catch (SQLException ex) {
			}
			res = null;
			// The role's own links are removed before the patterns are processed; when it had
			// none, this is the only delete that runs.
			st = con.prepareStatement(URL_PATTERN_ROLES_DELETE_BY_ROLE_SQL);
			st.setString(1, roleName);
			con.executeUpdate(st);
			if (patternIDs.size() > 0) {
				// Drops the trailing ", " and closes the list, so "(?, ?, " becomes "(?, ?)"; this
				// is skipped for an empty list, which would give invalid SQL.
				buffer.setLength(buffer.length() - 2);
				buffer.append(')');
				// Links from other roles to the same patterns are deleted pattern by pattern
				// before the IN delete removes the patterns.
				for (int i = 0; i < patternIDs.size(); i++) {
					st = con.prepareStatement(URL_PATTERN_ROLES_DELETE_SQL);
					st.setInt(1, Integer.parseInt((String) patternIDs.get(i)));
					con.executeUpdate(st);
				}
				st = con.prepareStatement(buffer.toString());
				// Placeholders are 1-based, so the i-th ID binds to parameter i + 1 in the same
				// order they were appended.
				for (int i = 0; i < patternIDs.size(); i++) {
					st.setInt(i + 1, Integer.parseInt((String) patternIDs
							.get(i)));
				}
				con.executeUpdate(st);
			}
		} finally {
			if (res != null) {
				try {
					((DbConnection) o).closeResultSet(res);
				} catch (SQLException ex) {
				}
			}
		}
	}

	/**
	 * Push is stored as 1 and non-push as 0, the same values getPrincipal and listPrincipals read
	 * back.
	 */
	public void addPrincipal(Object o, MDSPrincipal p) throws Exception {
		DbConnection con = (DbConnection) o;
		int isPush = 0;
		if (p.isPush()) {
			isPush = 1;
		}
		PreparedStatement st = con
				.prepareStatement(PRINCIPAL_INSERT_SQL);
		st.setObject(1, p.getName(), Types.VARCHAR);
		st.setObject(2, p.getCredential(), Types.VARCHAR);
		st.setObject(3, p.getDescription(), Types.VARCHAR);
		st.setInt(4, isPush);
		con.executeUpdate(st);
	}

	/**
	 * Every returned principal gets the requested push flag, since the query only returns rows
	 * that match it.
	 */
	public List listPrincipals(Object o, boolean isPush, boolean populateRoles)
			throws Exception {
		int ip = 0;
		if (isPush) {
			ip = 1;
		}
		ResultSet res = null;
		try {
			DbConnection con = (DbConnection) o;
			PreparedStatement st = con.prepareStatement(PRINCIPALS_BY_PUSH_SQL);
			st.setInt(1, ip);
			res = con.executeQuery(st);
			List principals = new ArrayList();
			boolean pushFlag = ip == 1;
			while (res.next()) {
				principals.add(new MDSPrincipal(res.getString("principalName"),
						res.getString("cred"), res.getString("description"),
						pushFlag));
			}
			try {
				con.closeResultSet(res);
			} catch (SQLException ex) {
			}
			res = null;
			// With populateRoles, one more query runs per principal; each role gets description
			// null and the same 0 or 1 push flag as the list.
			if (populateRoles) {
				for (int i = 0; i < principals.size(); i++) {
					MDSPrincipal p = (MDSPrincipal) principals.get(i);
					MDSPrincipalRole roles[] = getPrincipalRoles(o, p.getName());
					for (int j = 0; j < roles.length; j++) {
						p.addRole(new MDSRole(roles[j].getRoleName(), null, ip));
					}
				}
			}
			return principals;
		} finally {
			if (res != null) {
				try {
					((DbConnection) o).closeResultSet(res);
				} catch (SQLException ex) {
				}
			}
		}
	}

	/**
	 * Only description and credential are written, keyed by name; IsPush and role links stay as
	 * they are.
	 */
	public void updatePrincipal(Object o, MDSPrincipal p) throws Exception {
		DbConnection con = (DbConnection) o;
		PreparedStatement st = con
				.prepareStatement(PRINCIPAL_UPDATE_SQL);
		st.setObject(1, p.getDescription(), Types.VARCHAR);
		st.setObject(2, p.getCredential(), Types.VARCHAR);
		st.setObject(3, p.getName(), Types.VARCHAR);
		con.executeUpdate(st);
	}

	/**
	 * Role links are deleted first, so none are left behind for a principal that no longer exists.
	 */
	public void deletePrincipal(Object o, String principalName) throws Exception {
		DbConnection con = (DbConnection) o;
		PreparedStatement st = con
				.prepareStatement(PRINCIPAL_ROLES_DELETE_SQL);
		st.setString(1, principalName);
		con.executeUpdate(st);
		st = con.prepareStatement(PRINCIPAL_DELETE_SQL);
		st.setString(1, principalName);
		con.executeUpdate(st);
	}

	/**
	 * Links a principal to a role, creating the principal first on request, and skips the insert
	 * when the link is already found.
	 */
	public void addPrincipalRole(Object o, String principalName, String roleName,
			boolean createUserIfNotExists) throws Exception {
		ResultSet res = null;
		DbConnection con = (DbConnection) o;
		try {
			PreparedStatement st = null;
			if (createUserIfNotExists) {
				st = con.prepareStatement(PRINCIPAL_SELECT_SQL);
				st.setString(1, principalName);
				res = con.executeQuery(st);
				boolean found = res.next();
				try {
					con.closeResultSet(res);
				} catch (SQLException ex) {
				}
				res = null;
				// A principal created here has no credential or description and is marked non-push
				// (0).
				if (!found) {
					st = con.prepareStatement(PRINCIPAL_INSERT_SQL);
					st.setObject(1, principalName, Types.VARCHAR);
					st.setNull(2, Types.VARCHAR);
					st.setNull(3, Types.VARCHAR);
					st.setInt(4, 0);
					con.executeUpdate(st);
				}
			}
			// The link is looked up before inserting, so calling this twice with the same names
			// adds only one row.
			st = con.prepareStatement(PRINCIPAL_ROLE_SELECT_SQL);
			st.setString(1, principalName);
			st.setString(2, roleName);
			res = con.executeQuery(st);
			boolean exists = res.next();
			try {
				con.closeResultSet(res);
			} catch (SQLException ex) {
			}
			res = null;
			if (!exists) {
				st = con.prepareStatement(PRINCIPAL_ROLE_INSERT_SQL);
				st.setObject(1, principalName, Types.VARCHAR);
				st.setObject(2, roleName, Types.VARCHAR);
				con.executeUpdate(st);
			}
		} finally {
			if (res != null) {
				try {
					((DbConnection) o).closeResultSet(res);
				} catch (SQLException ex) {
				}
			}
		}
	}

	/**
	 * Deletes only the one principal-role link; both rows it joins are kept, and a missing link
	 * just affects no rows.
	 */
	public void removePrincipalRole(Object o, String principalName, String roleName)
			throws Exception {
		DbConnection con = (DbConnection) o;
		PreparedStatement st = con
				.prepareStatement(PRINCIPAL_ROLE_DELETE_SQL);
		st.setString(1, principalName);
		st.setString(2, roleName);
		con.executeUpdate(st);
	}

	/**
	 * Matches with LIKE on prefix plus "%": prefix "abc" matches "abc" and "abcdef". Any % or _
	 * inside the prefix also acts as a wildcard.
	 */
	public void deleteUrlPatternsByPrefix(Object o, String prefix)
			throws Exception {
		DbConnection con = (DbConnection) o;
		ResultSet res = null;
		try {
			PreparedStatement st = con
					.prepareStatement(URL_PATTERN_ID_BY_PATTERN_SQL);
			st.setObject(1, prefix + "%", Types.VARCHAR);
			res = con.executeQuery(st);
			List ids = new ArrayList();
			while (res.next()) {
				ids.add(new Integer(res.getInt("patternID")));
			}
			try {
				con.closeResultSet(res);
			} catch (SQLException ex) {
			}
			res = null;
			// IDs are all gathered and the result set is closed before the deletes start; each
			// delete removes the pattern's role links and then the pattern.
			for (int i = 0; i < ids.size(); i++) {
				deleteUrlPattern(o, ((Integer) ids.get(i)).intValue());
			}
		} finally {
			if (res != null) {
				try {
					((DbConnection) o).closeResultSet(res);
				} catch (SQLException ex) {
				}
			}
		}
	}

	/**
	 * Returns one pattern and policy pair per row of the join query, in its policy-descending
	 * order; a principal or service with no match gives an empty list.
	 */
	public List listPatternPolicies(Object o,
							   String principalName,
							   String serviceName)
		throws Exception {
		ResultSet res = null;
		try {
			DbConnection con = (DbConnection) o;
			PreparedStatement st = con.prepareStatement(PATTERN_POLICY_JOIN_SQL);
			st.setString(1, principalName);
			st.setString(2, serviceName);
			res = con.executeQuery(st);
			List result = new ArrayList();
			while (res.next()) {
				String pattern = res.getString("pattern");
				int policy = res.getInt("policy");
				JoinSelectResult joinSelectResult = new JoinSelectResult();
				joinSelectResult.setPattern(pattern);
				joinSelectResult.setPolicy(policy);
				result.add(joinSelectResult);
			}
			try {
				con.closeResultSet(res);
			} catch (SQLException ex) {
			}
			res = null;
			return result;
		} finally {
			if (res != null) {
				try {
					((DbConnection) o).closeResultSet(res);
				} catch (SQLException ex) {
				}
			}
		}
	}

}
