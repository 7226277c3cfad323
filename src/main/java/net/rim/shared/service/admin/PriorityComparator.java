package net.rim.shared.service.admin;

import java.util.Comparator;

final class PriorityComparator implements Comparator {
	// sort in order of priority, with highest first
	public int comparePriority(PropertyFilter a, PropertyFilter b) {
		// Priorities 5 and 2 give -3, so 5 sorts first.
		return b.getPriority() - a.getPriority();
	}


	@Override
	public int compare(Object a, Object b) {
		return comparePriority((PropertyFilter) a, (PropertyFilter) b);
	}

}
