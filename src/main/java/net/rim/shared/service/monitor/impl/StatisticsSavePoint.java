package net.rim.shared.service.monitor.impl;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StatisticsSavePoint
{
  private long saveTime_ = 0;
  private Collection persistenceInfo_ = null;
  private Map values_ = new HashMap();

  public StatisticsSavePoint( long saveTime )
  {
    saveTime_ = saveTime;
  }

  public long getTime()
  {
    return saveTime_;
  }

  public void setPersistenceInfo( Collection persistenceInfo )
  {
    persistenceInfo_ = persistenceInfo;
  }

  public Collection getPersistenceInfo()
  {
    return persistenceInfo_;
  }

  /**
   * This will determine if all of the values in this save point are
   * zero or not.
   * 
   * @return {@code true} if all values are zero
   */
  public boolean isZeroValuePoint()
  {
    // Only a positive value makes the point non-zero. Negative values count as zero, and an empty
    // map gives true.
    boolean zeroPoint = true;

    synchronized ( values_ )
    {
      Iterator valuesIT = values_.values().iterator();

      while ( valuesIT.hasNext() )
      {
        Number value = ( Number ) valuesIT.next();

        //if any value is positive then this is not a zero value point so
        //we can stop
        if ( value.doubleValue() > 0 )
        {
          zeroPoint = false;
          break;
        }
      }
    }

    return zeroPoint;
  }

  public void setValue( String field, Number value )
  {
    values_.put( field, value );
  }
  
  public void setValue( String field, int index,
      Number value )
  {
    // The key is the field text followed by the index, so "a" with 12 and "a1" with 2 share one
    // key.
    String key = (field+index);
    if ( key != null )
    {
      values_.put( key, value );
    }
  }

  /**
   * A missing key reads as a Long zero, never null.
   */
  public Number getValue( String field, int index )
  {
    String key = (field+index);
    Number num = null;

    if ( key != null )
    {
      num = ( Number ) values_.get( key );
    }

    if ( num == null )
    {
      num = new Long( 0 );
    }

    return num;
  }
}
