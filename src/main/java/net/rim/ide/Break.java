/*
 * Holds the settings and hit counter of one debugger breakpoint: its enabled flag, an optional
 * condition, and a count N such that hit() reports true from the Nth hit on. Every instance is
 * tallied through a shared ObjectCounter, up in the constructor and down in finalize. The
 * description methods return null at this level.
 */
package net.rim.ide;

/**
* Debug breakpoint data.
*/
class Break
{
  /** Is the breakpoint enabled? */
  private boolean _enabled;

  /** The conditional expression, or null */
  private String _condition;

  /** "N" in "Break the Nth time it is hit" */
  private int _count;

  /** The number of times the breakpoint was hit */
  private int _hit;

  public static final int NONE = 0;
  public static final int DISABLED = 1;
  public static final int ENABLED = 2;

  ////////////////////////////////////////////////////////////
  private static ObjectCounter _objectCounter = new ObjectCounter("Break");

  public void finalize() throws Throwable
  {
    _objectCounter.count(-1);
    super.finalize();
  }

  ////////////////////////////////////////////////////////////
  Break()
  {
    _objectCounter.count(+1);
    _enabled = true;
    _count = 1;
    _condition = null;
  }

////////////////////////////////////////////////////////////
  void copySettings(Break other)
  {
    // Copies all four fields, including the hits so far.
    _enabled = other._enabled;
    _condition = other._condition;
    _count = other._count;
    _hit = other._hit;
  }

////////////////////////////////////////////////////////////
  boolean getEnabled()
  {
    return _enabled;
  }

////////////////////////////////////////////////////////////
  void setEnabled(boolean on)
  {
    _enabled = on;
  }

////////////////////////////////////////////////////////////
  String getCondition()
  {
    return _condition;
  }

////////////////////////////////////////////////////////////
  void setCondition(String cond)
  {
    // Counters reset only when an existing condition is replaced by a different non-null one:
    // "x>1" to "x>2" sets hits to 0 and count to 1, while setting a first condition or clearing
    // one keeps them.
    if (_condition != null)
    {
      if ((cond !=null) && (!_condition.equals(cond)))
      {
        // The conditional changed, reset the count
        _hit = 0;
        _count = 1;
      }
    }

    this._condition = cond;
  }

////////////////////////////////////////////////////////////
  int getCount()
  {
    return _count;
  }

////////////////////////////////////////////////////////////
  void setCount(int count)
  {
    _count = count;
  }

////////////////////////////////////////////////////////////
  boolean hit()
  {
    // The hit is counted first and then compared: with a count of 3 the calls return false, false,
    // true, and true on every later hit; a count of 0 or 1 breaks on the first hit.
    return ++_hit >= _count;
  }

////////////////////////////////////////////////////////////
  int getHits()
  {
    return _hit;
  }

////////////////////////////////////////////////////////////
  String getDescription(DebugAPI api)
  {
    return null;
  }
  
////////////////////////////////////////////////////////////
  String getLongDescription(DebugAPI api)
  {
    return null;
  }  
}
