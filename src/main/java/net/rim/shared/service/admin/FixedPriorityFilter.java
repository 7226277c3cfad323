/*
 * A property filter that matches every name, counts as a wildcard, reports the priority fixed at
 * construction, and covers only null or other wildcard filters.
 */
package net.rim.shared.service.admin;

final class FixedPriorityFilter implements PropertyFilter {
	final int priority;


	FixedPriorityFilter(int priority) {
		this.priority = priority;
	}

	@Override
	public boolean contains(String propName) {
		return true;
	}

	@Override
	public boolean isWildcard() {
		return true;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	@Override
	public boolean covers(PropertyFilter other) {
		return other == null || other.isWildcard();
	}

}
