package net.rim.service;

import java.util.Comparator;

/**
 * Priority Comparator class to sort/order the services.
 *
 */
class PriorityComparator implements Comparator
{
	final boolean descending; // The comparator order
    final LayerRegistry registry; // The model registry
	/**
	 * Constructs the PriorityComparator
	 * @param registry LayerRegistry.
	 * @param descending boolean to indicate the order.
	 */
	PriorityComparator( LayerRegistry registry, boolean descending )
    {
        this.registry = registry;
        this.descending = descending;
    }

    /**
	 * Compares two ServiceLayers.
	 * @param one serviceLayer.
	 * @param two serviceLayer.
	 *
	 * @return int below or above zero based on the comparison.
	 */
	public int comparePriority( ServiceLayer one, ServiceLayer two )
    {
        // Orders by service version, not by getPriority. Ties are broken by service id, and
        // descending reverses both keys.
        if ( this.descending ) {
            int comp = two.getServiceVersion() - one.getServiceVersion();
            if ( comp == 0 )    // if versions are the same compare ids
                return two.getService().getServiceId().compareTo
                    ( one.getService().getServiceId() );
            return comp;
        } // end if
        else {
            // Versions 3 and 5 give -2 here and 2 in the descending branch.
            int comp = one.getServiceVersion() - two.getServiceVersion();
            if ( comp == 0 )    // if versions are the same compare ids
                return one.getService().getServiceId().compareTo
                    ( two.getService().getServiceId() );
            return comp;
        } // end else
    }

    /**
	 * Compares two ServiceLayers.
	 * @param o1 serviceLayer.
	 * @param o2 serviceLayer.
	 */
	@Override
	public int compare( Object o1, Object o2 )
    {
        return comparePriority( ( ServiceLayer ) o1, ( ServiceLayer ) o2 );
    }
}
