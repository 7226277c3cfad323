/*
 * A test task that passes its partition object to OrderedTask and, when run, prints the executing
 * thread's name and then its key and sequence, separated by a tab.
 */
package net.rim.utility.threading;

import net.rim.ippp.platform.core.common.concurrent.OrderedTask;

// Test task that prints its key and sequence on the executing thread.
public class InOrderThreadPoolExecutor$1 extends OrderedTask
{
    public InOrderThreadPoolExecutor$1( Object partition )
    {
        super( partition );
    }

    public void run()
    {
        try
        {
            // Printing the thread name beside key and sequence shows which worker ran each
            // sequence of a key.
            System.out.println( Thread.currentThread().getName() + "\t" + this.toString() );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append( "Key " );
        sb.append( key );
        sb.append( " Seq " );
        sb.append( sequence );

        return sb.toString();
    }
}
