/*
 * Merges repeated return values under one key. The first value for a key is stored as given, and
 * an equal value keeps it. A differing value is merged with the stored one before the parent
 * stores it.
 */
package net.rim.web.server.service.push.command;

import net.rim.shared.command.CommandResult;

public class PushCancelResult extends CommandResult {
    /**
     * @see net.rim.shared.command.CommandResult#addReturnValue(String,Object)
     */
    @Override
    public void addReturnValue(final String key,final Object value) {
        String result = (String)getReturnValue(key);
        String current = (String)value;
        if(result != null)
        {
            if(!current.equals(result))
            {
                // For example, stored "2001" plus new "1000" gives "1000", while stored "2001"
                // plus "2002" gives "2008".
                if (result.equals("1000") || current.equals("1000"))
                {
                    current = "1000";
                }
                else
                {
                    current = "2008";
                }
            }
        }
        super.addReturnValue(key, current);
    }
}
