/*
 * Keeps an in-memory copy of the agent records from the AgentService provider, indexed by id and
 * by language, and refreshes it on a timer. init schedules the first run on the shared
 * DelayedJobPool. Each run fetches the full list and finds removed, added and changed agents by id
 * and lastUpdated. It then updates the id map, patches the language index from those deltas, hands
 * the three lists to AgentController, and schedules itself again. Readers go through getAgents,
 * getAgentDescriptors and getAgentById, which read the shared concurrent maps without locking.
 */
package net.rim.shared.agent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.agent.controller.AgentController;
import net.rim.utility.jobpool.DelayedJobPool;

/**
 * Cache of Agents by type
 */
public class AgentCache implements Runnable {

    /**
     * Fallback refresh period in minutes, 2 * 60 = 120, used as the default for the
     * Agent.CacheRefreshMinutes property.
     */
    private static final int DEFAULT_REFRESH_MINUTES = 2 * 60;

    /**
     * Maps a language string to a CopyOnWriteArrayList of AgentRecord; only non-null, non-empty
     * languages appear as keys. It is static, so the single instance and all readers share it.
     */
    private static ConcurrentSkipListMap agentsByType = new ConcurrentSkipListMap();
    /**
     * Maps agent id to AgentRecord for every cached agent. Being a skip-list map, it is sorted by
     * id, and that order is what getAgents(null) returns. It rejects null keys, so a record with a
     * null id cannot be stored.
     */
    private static ConcurrentSkipListMap agentsById = new ConcurrentSkipListMap();

    private static AgentCache INSTANCE = new AgentCache();
    /**
     * Guards init so that repeated calls start only one refresh chain.
     */
    private boolean                 initialized = false;
    /**
     * Handle of the most recently scheduled pass. Each run replaces it, so cleanup cancels
     * whichever pass is pending at that moment.
     */
    private ScheduledFuture refreshTask = null;




    /**
     * Not externally constructable
     */
    private AgentCache() {
    }


    public void init() {
        if (!initialized) {
            // The first refresh runs five seconds after init; every later pass is scheduled by run
            // itself.
            refreshTask = DelayedJobPool.getInstance().scheduleDelayed(this, 5, TimeUnit.SECONDS);
            initialized = true;
        }
    }

    public void cleanup() {
        if (refreshTask != null) {
            initialized = false;
            // cancel(true) may interrupt a pass that is running at that moment.
            refreshTask.cancel(true);
        }
    }

    public static AgentCache getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Called periodically by the job pool to refresh the Agent cache.
     */
    @Override
    public void run() {

        try {
            // check that we are allowed to do this
            if (!AgentController.getInstance().isAllowed()) {
                // This early return, like the null-provider one below, still goes through the
                // finally block, so the next refresh is scheduled anyway.
                return;
            }

            SharedLogger.log(3, "refresh Agent cache");

            AgentService provider = AgentProviderFactory.getProvider();
            if (provider == null) {
                return;
            }

            // Passing null asks for agents of every language; the whole set is fetched again on
            // each pass.
            ArrayList agentDBrecords = provider.getAgents(null);

            // compute deltas
            HashMap changes = new HashMap();
            for (Iterator iter = agentDBrecords.iterator(); iter.hasNext(); ) {
                AgentRecord agent = (AgentRecord)iter.next();
                // Keyed by id; if the provider returns the same id twice, the later record wins.
                changes.put(agent.getId(), agent);
            }

            // find deleted added and updated agents
            ArrayList delAgents = new ArrayList();
            // The skip-list map's iterator tolerates removal while walking it. The removed records
            // are kept for the controller and the type index.
            for (Iterator iter = agentsById.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry entry = (Map.Entry)iter.next();
                if (!changes.containsKey(entry.getKey())) {
                    delAgents.add(agentsById.remove(entry.getKey()));
                    SharedLogger.log(3, ((AgentRecord)entry.getValue()).describe("AgentCache, Agent removed:"));
                }
            }


            ArrayList addedAgents = new ArrayList();
            ArrayList updatedAgents = new ArrayList();
            for (Iterator iter = changes.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry entry = (Map.Entry)iter.next();

                AgentRecord agent = (AgentRecord)agentsById.get(entry.getKey());
                // An id not yet cached counts as added.
                if (agent == null) {

                    agentsById.put(entry.getKey(), entry.getValue());
                    addedAgents.add(entry.getValue());
                    SharedLogger.log(3, ((AgentRecord)entry.getValue()).describe("AgentCache, Agent added:"));
                }
                else {
                    // Only a strictly newer lastUpdated counts as an update; an equal or older
                    // timestamp keeps the cached record. A null timestamp on either side throws
                    // and ends the pass in the catch below.
                    if (agent.getLastUpdated().before(((AgentRecord)entry.getValue()).getLastUpdated())) {
                        agentsById.put(((AgentRecord)entry.getValue()).getId(), entry.getValue());
                        updatedAgents.add(entry.getValue());
                        SharedLogger.log(3, ((AgentRecord)entry.getValue()).describe("AgentCache, Agent updated:"));
                    }
                }
            }

            // update agentsByType hash
            updateTypeIndex(agentDBrecords, delAgents, addedAgents, updatedAgents);

            // notify the controller of the changes
            AgentController.getInstance().updateAgents(addedAgents, delAgents, updatedAgents);

            SharedLogger.log(3, "Agent cache refreshed");
        }
        catch (Throwable e) {
            // Any Throwable ends the pass here after being logged at level 1. Changes already made
            // to agentsById stay, but the controller is not told about them.
            SharedLogger.log(1, "Agent cache refresh FAILED: " + e.getMessage());
        }
        finally {
            // schedule next pass...
            // the interval is read from properties on each pass
            int refreshMin = RimPublicProperties.getInstance().getIntProperty(
                             "Agent.CacheRefreshMinutes", DEFAULT_REFRESH_MINUTES);
            // The interval is read on every pass, so a property change applies from the next
            // scheduling; a value of 5 means the next pass runs five minutes later.
            refreshTask = DelayedJobPool.getInstance().scheduleDelayed(this, refreshMin, TimeUnit.MINUTES);
        }
    }

    /**
     * Update agentsByType index
     *  - add entries for new types
     *  - delete entries for obsolete types
     *  - add records for added agents
     *  - delete deleted records for deleted agents
     */
    private void updateTypeIndex(ArrayList agentDBrecords,
                                 ArrayList delAgents, ArrayList addedAgents, ArrayList updatedAgents) {
        // this rebuilds the index by walking the database records
        HashMap typeIndex = new HashMap();
        // Groups the full fetched list by language into fresh lists. Agents with a null or empty
        // language stay out of the type index but remain in agentsById.
        for (Iterator iter = agentDBrecords.iterator(); iter.hasNext(); ) {
            AgentRecord agent = (AgentRecord)iter.next();
            ArrayList list = (ArrayList)typeIndex.get(agent.getLanguage());
            if (agent.getLanguage() != null && (!agent.getLanguage().equals(""))) {
                if (list == null) {
                    list = new ArrayList();
                    typeIndex.put(agent.getLanguage(), list);
                }
                list.add(agent);
            }
        }

        // deleted and language changed types
        for (Iterator iter = agentsByType.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry entry = (Map.Entry)iter.next();
            if (typeIndex.get(entry.getKey()) == null) {
                // A language absent from the fetched list is dropped whole, along with every agent
                // in its list.
                agentsByType.remove(entry.getKey());
            }
        }

        // process added, deleted and updated
        for (Iterator iter = typeIndex.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry typeEntry = (Map.Entry)iter.next();
            CopyOnWriteArrayList typeList = (CopyOnWriteArrayList)agentsByType.get(typeEntry.getKey());
            // A language new to the index gets a copy of the full fetched list, so the delta loops
            // below apply only to languages already indexed.
            if (typeList == null) {
                // add new type
                typeList = new CopyOnWriteArrayList();
                typeList.addAll((ArrayList)typeEntry.getValue());
                agentsByType.put(typeEntry.getKey(), typeList);
            }
            else {
                // remove deleted entries of this type
                for (Iterator iterAgent = delAgents.iterator(); iterAgent.hasNext(); ) {
                    AgentRecord agent = (AgentRecord)iterAgent.next();
                    // Deltas are matched to this list by each agent's current language field;
                    // removal is by id and stops at the first match.
                    if (((String)typeEntry.getKey()).equals(agent.getLanguage())) {
                        for (Iterator iterAgentType = typeList.iterator(); iterAgentType.hasNext(); ) {
                            AgentRecord agentType = (AgentRecord)iterAgentType.next();
                            if (agentType.getId().equals(agent.getId())) {
                                // CopyOnWriteArrayList iterators walk a snapshot, so removing from
                                // the list inside the loop is allowed.
                                typeList.remove(agentType);
                                break;
                            }
                        }
                    }
                }
                // add added entries of this type
                for (Iterator iterAgent = addedAgents.iterator(); iterAgent.hasNext(); ) {
                    AgentRecord agent = (AgentRecord)iterAgent.next();
                    if (((String)typeEntry.getKey()).equals(agent.getLanguage())) {
                        typeList.add(agent);
                    }
                }
                // replace updated entries of this type
                for (Iterator iterAgent = updatedAgents.iterator(); iterAgent.hasNext(); ) {
                    AgentRecord agent = (AgentRecord)iterAgent.next();
                    if (((String)typeEntry.getKey()).equals(agent.getLanguage())) {
                        for (Iterator iterAgentType = typeList.iterator(); iterAgentType.hasNext(); ) {
                            AgentRecord agentType = (AgentRecord)iterAgentType.next();
                            if (agentType.getId().equals(agent.getId())) {
                                typeList.remove(agentType);
                                // The new record is appended, so an updated agent moves to the end
                                // of its language list.
                                typeList.add(agent);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Get array of Agents (read-only)
     *
     * @param type language, or null for all
     * @return array AgentRecords
     */
    public AgentRecord[] getAgents(String type) {

        CopyOnWriteArrayList agentList;

        if (type != null) {
            // The lookup uses the exact string given. An unknown language returns null rather than
            // an empty array, and a found list is returned as a fresh array.
            agentList = (CopyOnWriteArrayList)agentsByType.get(type);
            if (agentList != null) {
                return (AgentRecord[])agentList.toArray(new AgentRecord[0]);
            } else {
                return null;
            }
        } else  {
            // return all agents
            return (AgentRecord[])agentsById.values().toArray(new AgentRecord[0]);
        }
    }

    /**
     * Get array of Agent descriptors (read-only).
     *
     * @param type language, or null for all
     * @return array AgentInfos
     */
    public AgentInfo[] getAgentDescriptors(String type) {

        CopyOnWriteArrayList agentList;

        if (type != null) {
            // Unlike getAgents, the type is lowercased first, so a language stored with upper-case
            // letters never matches here. AgentRecord extends AgentInfo, so cached records fit an
            // AgentInfo array.
            agentList = (CopyOnWriteArrayList)agentsByType.get(type.toLowerCase());
            if (agentList != null) {
                return (AgentInfo[])agentList.toArray(new AgentInfo[0]);
            }
        }
        else  {
            // return all agents
            return (AgentInfo[])agentsById.values().toArray(new AgentInfo[0]);
        }

        // Reached only for a non-null type with no list.
        return null;
    }

    /**
     * Get agent by a specific Agent ID
     *
     * @param id of agent
     * @return AgentRecord
     */
    public AgentRecord getAgentById(String id) {
        // Returns null for an unknown id; a null id throws, because the skip-list map rejects null
        // keys.
        return (AgentRecord)agentsById.get(id);
    }
}
