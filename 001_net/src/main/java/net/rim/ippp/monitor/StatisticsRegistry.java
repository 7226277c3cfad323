/*
 * Keeps one process-wide table of statistic values keyed by name joined with a numeric kind, plus
 * an index of kinds per name and one of names per kind, all written by register. collectSnapshot
 * turns each registered kind of a name into a StatisticsString appended to a shared vector, and
 * first registers the default kinds for a name it has not seen. Each per-name kind list doubles as
 * the lock used when it is read or extended.
 */
package net.rim.ippp.monitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.rim.ippp.admin.BiMap;
import net.rim.ippp.server.core.util.IntList;
import net.rim.ippp.server.core.util.KindIndex;
import net.rim.shared.service.monitor.StatisticsString;

public class StatisticsRegistry {
   private static final StatisticsRegistry INSTANCE = new StatisticsRegistry();
   /**
    * Kinds registered for a name on its first snapshot: 0, 1, 2, 3, 6 and 9, filled in by the
    * static block at the end.
    */
   private static final IntList defaultKinds;
   /**
    * Values keyed by name followed by the decimal kind, for example "cpu" with kind 2 gives the
    * key "cpu2".
    */
   private BiMap values;
   private Hashtable statsByName;
   private KindIndex kindIndex;
   private Vector snapshots;
   private Map tags;

   private StatisticsRegistry() {
      this.values = new BiMap();
      this.statsByName = new Hashtable();
      this.kindIndex = new KindIndex();
      this.snapshots = new Vector();
      this.tags = new HashMap();
   }

   public static StatisticsRegistry getInstance() {
      return INSTANCE;
   }

   /**
    * Registers each default kind with a value made of the name, a space and the kind name, so
    * "cpu" with kind 0 stores "cpu MAX" under "cpu0"; kind 9 also stores a tag through register.
    */
   private void initDefaults(String statisticName) {
      for(int i = 0; i < defaultKinds.size(); ++i) {
         int kind = defaultKinds.get(i);
         this.register(statisticName, kind, statisticName + " " + StatisticOperations.getKindName(kind));
      }

   }

   public void collectSnapshot(String statisticName) {
      IntList kinds = (IntList)this.statsByName.get(statisticName);
      if (kinds == null) {
         this.initDefaults(statisticName);
         kinds = (IntList)this.statsByName.get(statisticName);
      }

      if (kinds != null && !kinds.isEmpty()) {
         // Locks the same list that register extends, so the size read here matches the entries
         // walked.
         synchronized(kinds) {
            int snapshotNum = kinds.size();

            for(int i = 0; i < snapshotNum; ++i) {
               int kind = kinds.get(i);
               String key = statisticName + kind;
               if (this.values.containsKey(key)) {
                  String value = (String)this.values.get(key);
                  StatisticsString s = new StatisticsString(statisticName, kind, value);
                  this.snapshots.addElement(s);
               }
            }

         }
      }
   }

   public void setTag(String statisticName, String tag) {
      this.tags.put(statisticName, tag);
   }

   public void register(String statisticName, int kind, String value) {
      this.values.put(statisticName + kind, value);
      // A repeated kind is appended again; the list does not remove duplicates.
      if (this.statsByName.containsKey(statisticName)) {
         IntList kinds = (IntList)this.statsByName.get(statisticName);
         synchronized(kinds) {
            kinds.add(kind);
         }
      } else {
         IntList kinds = new IntList(4);
         kinds.add(kind);
         this.statsByName.put(statisticName, kinds);
      }

      Vector statisticNames;
      if (this.kindIndex.containsKey(kind)) {
         statisticNames = (Vector)this.kindIndex.get(kind);
         // The index may hold the kind mapped to null, so a fresh vector replaces it.
         if (statisticNames == null) {
            statisticNames = new Vector();
         }

         statisticNames.addElement(statisticName);
         this.kindIndex.put(kind, statisticNames);
      } else {
         statisticNames = new Vector();
         statisticNames.addElement(statisticName);
         this.kindIndex.put(kind, statisticNames);
      }

      // Kind 9 is the instant slot; its value is also kept as a tag under the same joined key.
      if (kind == 9) {
         this.tags.put(statisticName + kind, value);
      }

   }

   public String getValue(String statisticName, int kind) {
      Integer kindI = new Integer(kind);
      return (String)this.values.get(statisticName + kindI.toString());
   }

   /**
    * Looks up the key exactly as given, without appending a kind.
    */
   public String getStoredValue(String statisticName) {
      return (String)this.values.get(statisticName);
   }

   public String getTag(String statisticName) {
      return (String)this.tags.get(statisticName);
   }

   public String getStoredValueByKey(String key) {
      return (String)this.values.get(key);
   }

   public Vector getNamesByKind(int kind) {
      return (Vector)this.kindIndex.get(kind);
   }

   public int[] getKinds(String statisticName) {
      IntList kinds = (IntList)this.statsByName.get(statisticName);
      if (kinds != null) {
         synchronized(kinds) {
            return kinds.toArray();
         }
      } else {
         return null;
      }
   }

   /**
    * Returns the registry's own vector, so callers see later snapshots and their changes affect
    * it.
    */
   public Vector getSnapshots() {
      return this.snapshots;
   }

   public List listAll() {
      List result = new ArrayList();
      Set names = this.statsByName.keySet();
      // Iterates over a copy of the key set so registrations during the walk do not disturb it.
      Iterator iterator = new ArrayList(names).iterator();

      while(iterator.hasNext()) {
         Object key = iterator.next();
         String name = (String)key;
         int[] kinds = this.getKinds(name);

         for(int i = 0; i < kinds.length; ++i) {
            int k = kinds[i];
            String kind = StatisticOperations.getKindName(k);
            String value = this.getValue(name, k);
            String[] entry = new String[]{name, kind, value};
            result.add(entry);
         }
      }

      return result;
   }

   static {
      defaultKinds = new IntList(6);
      defaultKinds.add(0);
      defaultKinds.add(1);
      defaultKinds.add(2);
      defaultKinds.add(3);
      defaultKinds.add(6);
      defaultKinds.add(9);
   }
}
