/*
 * Supplies the jaxp category name, plus inherited resource keys, to JaxpLog.
 */
package net.rim.utility.xml.jaxp.logging;

import net.rim.service.support.ResourceKeys;

public class LogCategories extends ResourceKeys
{
    /**
     * JaxpLog passes this as the layer value on every line it logs.
     */
    public static final String CATEGORY = "jaxp"; //$NON-NLS-1$
}
