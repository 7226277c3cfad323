/*
 * Mutable holder for a file name and its list of data segments, which starts empty.
 */
package net.rim.shared.service.monitor.impl;

import java.util.ArrayList;
import java.util.List;

class FilePersistenceStrategy$FileData
{
    public List dataSegments;
    public String fileName;
    
    public FilePersistenceStrategy$FileData( String fileName )
    {
        super();
        this.fileName = fileName;
        this.dataSegments = new ArrayList();
    }
}
