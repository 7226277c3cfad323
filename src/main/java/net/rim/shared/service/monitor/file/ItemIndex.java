package net.rim.shared.service.monitor.file;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class holding a list of items and a map of items by name.
 */
class ItemIndex {
    
    /**
     * The list and the map are filled independently. Nothing here keeps them consistent.
     */
    public List items = new ArrayList();
    public Map itemsByName = new HashMap();
    
    public ItemIndex() {
    }
    
}
