/*
 * Holds coverage for one key (a module, class, method or totals label), made up of its own line
 * entries plus child summaries that form a tree. Lines are added in any order, then sortByIP()
 * snapshots them into an array ordered by instruction pointer, which cover() and isCovered()
 * binary-search. summarize() counts covered lines, computes the covered fraction, recurses into
 * children and sorts them by name. toString() and dump() render the results.
 */
package net.rim.ide;

import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import net.rim.tools.compiler.debug.DebugClassType;
import net.rim.tools.compiler.debug.DebugMethod;
import net.rim.tools.compiler.debug.DebugModule;

class CoverageSummaryData {
    private int _covered;
    private double _percent;
    private Vector _data = new Vector();
    /**
     * Snapshot taken by sortByIP(). Lines added later are not in it, and cover() and isCovered()
     * need it to have been taken.
     */
    private Object[] _dataSortedByIP;
    private Object _key;
    private Vector _subSummaries = new Vector();

    CoverageSummaryData( Object key ) {
        _key = key;
    }

    void addLine( CoverageLineData line ) {
        _data.addElement( line );
    }

    void sortByIP() {
        _dataSortedByIP = _data.toArray();
        Arrays.sort( _dataSortedByIP, lineIPComparator );
    }

    Vector getData() {
        return _data;
    }

    boolean isCovered( int ip ) {
        dummyLine.setIP( ip );
        // Only an entry starting exactly at ip counts, so an address inside a line's range returns
        // false.
        int index = Arrays.binarySearch( _dataSortedByIP, dummyLine, lineIPComparator );
        if ( index < 0 ) {
            return false;
        }
        else {
            return ((CoverageLineData)_dataSortedByIP[index]).getIsCovered();
        }
    }

    void cover( int ip ) {
        dummyLine.setIP( ip );
        int index = Arrays.binarySearch( _dataSortedByIP, dummyLine, lineIPComparator );
        // A miss returns -(insertion point)-1, and -1 means ip lies below the first entry, so it
        // is ignored. Otherwise -index-2 picks the entry just before the insertion point, the one
        // with the greatest start not above ip. For example, with entries at 0x100, 0x108 and
        // 0x110, ip 0x10A returns -3 and maps to index 1, the 0x108 entry.
        if ( index == -1 ) {
            return;
        }
        if ( index < 0 ) {
            index = -index - 2;
        }
        if ( index < 0 ) {
            index = 0;
        }
        ((CoverageLineData)_dataSortedByIP[index]).setIsCovered();
    }


    void summarize() {
        // _covered is not reset first, so each call adds the covered count again.
        int dataSize = _data.size();
        for ( int i=0; i<dataSize; ++i ) {
            if ( ((CoverageLineData)_data.elementAt( i )).getIsCovered() ) {
                ++_covered;
            }
        }
        // An empty summary would divide zero by zero, and this branch keeps the percent at 0.0.
        // For example, 3 covered of 8 gives 0.375.
        if ( _covered == 0 ) {
            _percent = 0.0;
        }
        else {
            _percent = (double)_covered/(double)_data.size();
        }

        int subSize = _subSummaries.size();
        if ( subSize == 0 ) {
            return;
        }

        for ( int i=0; i<subSize; ++i ) {
            ((CoverageSummaryData)_subSummaries.elementAt( i )).summarize();
        }

        // Children are summarized first, then reordered case-insensitively by key name, refilling
        // the same Vector that getSubSummaries() hands out.
        Object[] a = _subSummaries.toArray();
        Arrays.sort( a, summaryNameComparator );
        _subSummaries.removeAllElements();
        for ( int i=0; i<a.length; ++i ) {
            _subSummaries.addElement( a[i] );
        }
    }

    int getCovered() {
        return _covered;
    }

    int getSize() {
        return _data.size();
    }

    Object getKey() {
        return _key;
    }

    void addSubSummary( CoverageSummaryData sub ) {
        _subSummaries.addElement( sub );
    }

    Vector getSubSummaries() {
        return _subSummaries;
    }

    public String toString() {
        // The percent pattern multiplies by 100, so 0.375 with key Foo shows as 37.5% Foo (3/8).
        return _percentFormat.format( _percent ) + " " + _key.toString() + " (" + getCovered() + "/" + getSize() + ")";
    }

    void dump( PrintStream out, int indent ) {
        String blanks = Util.blanks( indent*4 );
        String tag;
        if ( _key instanceof DebugModule ) {
            tag = "module";
        }
        else if ( _key instanceof DebugClassType ) {
            tag = "class";
        }
        else if ( _key instanceof DebugMethod ) {
            tag = "method";
        }
        else {
            tag = "summmary";
        }
        out.print( blanks );
        out.print( "<" );
        out.print( tag );
        out.print( " name=\"" );
        out.print( _key.toString() );
        out.print( "\" covered=" );
        out.print( getCovered() );
        out.print( " total=" );
        out.print( getSize() );
        out.println( ">" );
        // Nodes with children list the children, and only leaves list their line entries.
        if ( _subSummaries.size() != 0 ) {
            for ( int i=0; i<_subSummaries.size(); ++i ) {
                ((CoverageSummaryData)_subSummaries.elementAt( i )).dump( out, indent+1 );
            }
        }
        else {
            for ( int i=0; i<_data.size(); ++i ) {
                CoverageLineData line = (CoverageLineData)_data.elementAt( i );
                line.dump( out, indent+1 );
            }
        }
        out.print( blanks );
        out.print( "</" );
        out.print( tag );
        out.println( ">" );
    }

    private static Comparator lineIPComparator = new Comparator() {
        public int compare( Object o1, Object o2 ) {
            return ((CoverageLineData)o1).getIP() - ((CoverageLineData)o2).getIP();
        }
    };

    private static Comparator summaryNameComparator = new Comparator() {
        public int compare( Object o1, Object o2 ) {
            String name1 = ((CoverageSummaryData)o1)._key.toString();
            String name2 = ((CoverageSummaryData)o2)._key.toString();
            return name1.compareToIgnoreCase( name2 );
        }
    };

    private static Comparator summaryPercentComparator = new Comparator() {
        public int compare( Object o1, Object o2 ) {
            double p1 = ((CoverageSummaryData)o1)._percent;
            double p2 = ((CoverageSummaryData)o2)._percent;
            if ( p1 > p2 ) {
                return 1;
            }
            else if ( p1 < p2 ) {
                return -1;
            }
            return 0;
        }
    };

    /**
     * Shared probe for both binary searches; only its IP is set before each search.
     */
    private static CoverageLineData dummyLine = new CoverageLineData();

    private static DecimalFormat _percentFormat = new DecimalFormat( "####0.0%" );
}
