package net.rim.service;

import java.util.Comparator;

/**
 * Helper class to sort services by priority/name.
 * 
 */

class ServiceComparator implements Comparator {
	final ServiceLayerRegistry registry;
	final boolean ascending;

	/**
	 * Constructor.
	 * @param owner ServiceLayerRegistry
	 * @param flag ascending
	 */
	ServiceComparator(ServiceLayerRegistry owner, boolean flag) {
		registry = owner;
		ascending = flag;
	}

	/**
	 * Compares two service layers. 
	 * @param rt1
	 * @param rt2
	 * @return comparison
	 */
	public int compareLayers(ServiceLayer rt1, ServiceLayer rt2) {
		if (ascending) {
			// Ties on priority fall back to the service id, so the TreeSet in sortedServices keeps
			// layers of equal priority. Only equal priority with an equal id collapses into one
			// entry.
			int cmp = rt1.getPriority() - rt2.getPriority();
			if (cmp != 0)
				return cmp;
			return rt1.getService().getServiceId().compareTo(rt2.getService().getServiceId());
		} else {
			// Descending order swaps the operands for both keys.
			int cmp = rt2.getPriority() - rt1.getPriority();
			if (cmp != 0)
				return cmp;
			return rt2.getService().getServiceId().compareTo(rt1.getService().getServiceId());
		}
	}

	/**
	 * Compares two service layers. 
	 * @param obj1
	 * @param obj2
	 * @return comparison
	 */
	@Override
	public int compare(Object obj1, Object obj2) {
		return compareLayers((ServiceLayer) obj1, (ServiceLayer) obj2);
	}
}
