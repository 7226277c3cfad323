/*
 * Stand-in for the agent provider of the device messenger server, a separate product whose code
 * is not in the sources; AgentProviderFactory loads it by name. It keeps the agent data (device
 * cods and server plugin byte code) in the table AgentData of the JDBC service that
 * JdbcServiceRegistry holds for the messenger context, creating the table on first use. The agent
 * list and owner calls of the messenger server's own agent registry are not stood in for.
 */
package net.rim.protocol.bbm.agent;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import net.rim.protocol.bbm.service.BbmServiceContext;
import net.rim.protocol.bbm.service.jdbc.JdbcServiceRegistry;
import net.rim.shared.SharedLogger;
import net.rim.shared.agent.AgentCodes;
import net.rim.shared.agent.AgentRecord;
import net.rim.shared.agent.AgentService;
import net.rim.shared.service.jdbc.JdbcService;
import net.rim.shared.service.jdbc.JdbcSession;
import net.rim.shared.service.log.LogService;

public class AgentProviderBBMImpl implements AgentService {

    private static final String CREATE_AGENT_DATA_SQL = "CREATE TABLE AgentData ("
            + "AgentId   varchar(256) NOT NULL,"
            + "IsBase64  smallint     NOT NULL,"
            + "Data      blob,"
            + "CONSTRAINT AgentData_PK PRIMARY KEY (AgentId, IsBase64))";
    private static final String SELECT_SQL = "SELECT Data FROM AgentData WHERE AgentId = ? AND IsBase64 = ?";
    private static final String INSERT_SQL = "INSERT INTO AgentData (AgentId, IsBase64, Data) VALUES (?, ?, ?)";
    private static final String DELETE_SQL = "DELETE FROM AgentData WHERE AgentId = ? AND IsBase64 = ?";

    /** Derby's SQL state for a table that does not exist. */
    private static final String NO_TABLE_STATE = "42X05";

    public int storeAgentData(String agentId, byte[] agentData, boolean isBytecodeInBase64) {
        JdbcService db = JdbcServiceRegistry.getService(BbmServiceContext.getContext());
        JdbcSession session = null;
        try {
            session = db.acquireSession();
            ensureTable(session);
            // the new data replaces any stored under the same id
            session.executeUpdatePrepared(bind(session.prepareStatement(DELETE_SQL), agentId, isBytecodeInBase64));
            PreparedStatement insert = bind(session.prepareStatement(INSERT_SQL), agentId, isBytecodeInBase64);
            insert.setBytes(3, agentData);
            session.executeUpdatePrepared(insert);
            return AgentCodes.STATUS_0;
        }
        catch (Exception e) {
            SharedLogger.log(LogService.LEVEL_ERROR, "AgentProvider storeAgentData: " + e.toString());
            return AgentCodes.INTERNAL_ERR;
        }
        finally {
            release(db, session);
        }
    }

    public byte[] getAgentData(String agentId, boolean isBytecodeInBase64) {
        JdbcService db = JdbcServiceRegistry.getService(BbmServiceContext.getContext());
        JdbcSession session = null;
        try {
            session = db.acquireSession();
            ensureTable(session);
            ResultSet rs = session.executeQueryPrepared(bind(session.prepareStatement(SELECT_SQL), agentId, isBytecodeInBase64));
            try {
                return rs.next() ? rs.getBytes(1) : null;
            }
            finally {
                session.closeResultSet(rs);
            }
        }
        catch (Exception e) {
            SharedLogger.log(LogService.LEVEL_ERROR, "AgentProvider getAgentData: " + e.toString());
            return null;
        }
        finally {
            release(db, session);
        }
    }

    /**
     * @return STATUS_0 when the data was deleted, STATUS_1 when none was stored under the id
     */
    public int deleteAgentData(String agentId, boolean isBytecodeInBase64) {
        JdbcService db = JdbcServiceRegistry.getService(BbmServiceContext.getContext());
        JdbcSession session = null;
        try {
            session = db.acquireSession();
            ensureTable(session);
            int rows = session.executeUpdatePrepared(bind(session.prepareStatement(DELETE_SQL), agentId, isBytecodeInBase64));
            return rows > 0 ? AgentCodes.STATUS_0 : AgentCodes.STATUS_1;
        }
        catch (Exception e) {
            SharedLogger.log(LogService.LEVEL_ERROR, "AgentProvider deleteAgentData: " + e.toString());
            return AgentCodes.INTERNAL_ERR;
        }
        finally {
            release(db, session);
        }
    }

    public int addAgent(AgentRecord agentRecord) {
        throw new UnsupportedOperationException("agent registry of the messenger server");
    }

    public int removeAgent(String id) {
        throw new UnsupportedOperationException("agent registry of the messenger server");
    }

    public ArrayList getAgents(String type) {
        throw new UnsupportedOperationException("agent registry of the messenger server");
    }

    public int setAgentName(long contactId, String name) {
        throw new UnsupportedOperationException("agent registry of the messenger server");
    }

    public int setAgentAddress(long id, String name) {
        throw new UnsupportedOperationException("agent registry of the messenger server");
    }

    public ArrayList getAgentsByOwner(long contactId) {
        throw new UnsupportedOperationException("agent registry of the messenger server");
    }

    private static PreparedStatement bind(PreparedStatement st, String agentId, boolean isBytecodeInBase64)
            throws SQLException {
        st.setString(1, agentId);
        st.setInt(2, isBytecodeInBase64 ? 1 : 0);
        return st;
    }

    /**
     * Creates the AgentData table when the database does not have it yet.
     */
    private static void ensureTable(JdbcSession session) throws SQLException {
        try {
            session.prepareStatement(SELECT_SQL).close();
        }
        catch (SQLException e) {
            if (!NO_TABLE_STATE.equals(rootState(e))) {
                throw e;
            }
            session.executeUpdatePrepared(session.prepareStatement(CREATE_AGENT_DATA_SQL));
        }
    }

    private static String rootState(SQLException e) {
        String state = e.getSQLState();
        for (Throwable t = e.getCause(); state == null && t instanceof SQLException; t = t.getCause()) {
            state = ((SQLException) t).getSQLState();
        }
        return state;
    }

    private static void release(JdbcService db, JdbcSession session) {
        if (session != null) {
            try {
                db.releaseSession(session);
            }
            catch (Exception e) {
                SharedLogger.log(LogService.LEVEL_ERROR, "AgentProvider release: " + e.toString());
            }
        }
    }
}
