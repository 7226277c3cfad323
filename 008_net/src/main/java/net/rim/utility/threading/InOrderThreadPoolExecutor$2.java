/*
 * A load-generator thread that loops forever, enqueuing test tasks with random keys into the given
 * executor and pausing after every batch of 100.
 */
package net.rim.utility.threading;

// Sends test tasks with random keys to the owning ThreadPoolExecutor.
public class InOrderThreadPoolExecutor$2 extends Thread
{
    private InOrderThreadPoolExecutor ex;
    private int                       key;

    public InOrderThreadPoolExecutor$2( InOrderThreadPoolExecutor owner, InOrderThreadPoolExecutor ex, int key )
    {
        super();
        this.ex  = ex;
        this.key = key;
    }

    @Override
    public void run()
    {
        for( int count = 0; true; )
        {
            int demand = 1;

            // Keys are drawn from 0 to key minus 1, so key must be positive or nextInt throws
            // IllegalArgumentException.
            ex.enqueue( new InOrderThreadPoolExecutor$1( Integer.valueOf( InOrderThreadPoolExecutor.getRandom().nextInt( key ) ) ) );

            if( ++count == 100 )
            {
                count = 0;

                // pendingCount adds key-queue backlog to the pool queue; above 100 the pause is up
                // to 999 ms, otherwise nextInt(1) returns 0.
                if( ex.pendingCount() > 100 )
                {
                    demand = 1000;
                }

                try {
                    Thread.sleep( InOrderThreadPoolExecutor.getRandom().nextInt( demand ) );
                } catch (InterruptedException ex) {}
            }
        }
    }
}
