/*
 * The rules for choosing property names, each with a priority. PRIORITY_ORDER sorts filters with
 * the highest priority first.
 */
package net.rim.shared.service.admin;

import java.util.Comparator;

public interface PropertyFilter {
	public static final int DEFAULT_PRIORITY = 0;
	public static final Comparator PRIORITY_ORDER = new PriorityComparator();


	public boolean contains(String propName);

	public boolean isWildcard();

	public int getPriority();

	public boolean covers(PropertyFilter other);

}
