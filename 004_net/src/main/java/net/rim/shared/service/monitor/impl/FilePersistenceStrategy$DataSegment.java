/*
 * Mutable holder pairing a data list with a map from column to index, both created empty.
 */
package net.rim.shared.service.monitor.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FilePersistenceStrategy$DataSegment
{
    public List data;
    public Map columnToIndex;
    
    public FilePersistenceStrategy$DataSegment()
    {
        super();
        
        this.data = new ArrayList();
        this.columnToIndex = new HashMap();
    }
}
