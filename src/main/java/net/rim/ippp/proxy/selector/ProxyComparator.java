package net.rim.ippp.proxy.selector;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders by the enabled flag alone. Collections.sort is stable, so entries with equal flags keep
 * their order.
 */
public class ProxyComparator implements Comparator
{

   public static final Comparator INSTANCE = new ProxyComparator(); 

   /**
    * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
    */
   public int compare(Object o1, Object o2)
   {
      // Objects other than ProxyEntry compare as equal.
      if(o1 instanceof ProxyEntry && o2 instanceof ProxyEntry) {
         return compareProxies((ProxyEntry)o1, (ProxyEntry)o2);
      }
      // can't compare other types for now 
      return 0;
   }
   
   /**
    * Compares two proxies by enabled status.  Enabled proxies are ordered first.
    *
    * @param o1 the first proxy to compare
    * @param o2 the second proxy to compare   
    */
   public int compareProxies(ProxyEntry o1, ProxyEntry o2) {
      // Put the enabled proxies first.
      if(o1.isEnabled() && !o2.isEnabled())
      {
         return -1;
      }
      else if(!o1.isEnabled() && o2.isEnabled())
      {
         return 1;
      }
      return 0;      
   } 

   /**
    * Two ProxyComparators are always equal.
    * 
    * @see java.lang.Object#equals(java.lang.Object)
    */
   public boolean equals(Object obj)
   {
      return obj instanceof ProxyComparator;
   }

   /**
    * Utility method for sorting Lists by enabled status.
    * <p>
    * A check is first made to see if the list needs to be sorted.  If the first proxy 
    * is not enabled the list is sorted. 
    * 
    * @param proxies the proxy list to sort, presumably of proxies from the provider.
    * @return true if the list was sorted, false otherwise.
    */
   public static final boolean sortEnabledFirst(List proxies)
   {
      // Check to make sure we need to sort
      if (((ProxyEntry)proxies.get(0)).isEnabled())
      {
         // nothing is disabled, so no need to sort
         return false;
      }
      // Sorting happens only when the first entry is disabled; otherwise the list is left as it
      // is. An empty list throws on get(0).
      Collections.sort(proxies, ProxyComparator.INSTANCE);
      return true;
   }
   
   /**
    * Utility method for sorting arrays by enabled status.
    * <p>
    * A check is first made to see if the array needs to be sorted.  If the first proxy 
    * is not enabled the array is sorted.
    * 
    * @param proxies the proxy array to sort, presumably of proxies from the provider.
    * @return true if the array was sorted, false otherwise.
    */
   public static final boolean sortEnabledFirst(ProxyEntry[] proxies)
   {
      // Check to make sure we need to sort
      if (proxies[0].isEnabled())
      {
         // nothing is disabled, so no need to sort
         return false;
      }
      // Arrays.asList is backed by the array, so the sort reorders the caller's array in place.
      List proxyList = Arrays.asList(proxies);
      Collections.sort(proxyList, ProxyComparator.INSTANCE);
      proxyList.toArray(proxies);
      return true;
   }
   
}
