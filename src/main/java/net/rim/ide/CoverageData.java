/*
 * Builds the coverage hierarchy for loaded debug modules and answers coverage queries by module.
 * addModule() creates one summary per module, class and method, each cached in its own table by
 * key. It adds each source line to the module, class, method and overall totals summaries at once.
 * cover() and isCovered() search a module's summary by instruction pointer, and summarize() then
 * computes counts down the tree from the totals.
 */
package net.rim.ide;

import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.tools.compiler.debug.DebugClassType;
import net.rim.tools.compiler.debug.DebugLine;
import net.rim.tools.compiler.debug.DebugMethod;
import net.rim.tools.compiler.debug.DebugModule;
import net.rim.tools.compiler.debug.DebugType;

class CoverageData {
    private Hashtable _byMethod = new Hashtable();
    private Hashtable _byClass = new Hashtable();
    private Hashtable _byModule = new Hashtable();
    CoverageSummaryData _totals = new CoverageSummaryData( "Totals" );

    /**
     * Returns the summary cached under key, creating and storing an empty one on first use, so a
     * given class or method maps to one summary.
     */
    CoverageSummaryData getSummary( Hashtable hash, Object key ) {
    	CoverageSummaryData summary = (CoverageSummaryData)hash.get(key);
    	if ( summary != null ) {
    		return summary;
    	}
    	summary = new CoverageSummaryData( key );
    	hash.put( key, summary );
    	return summary;
    }

    void dump( PrintStream out ) {
    	_totals.dump( out, 0 );
    }

    void addModule( DebugModule module ) {
    	CoverageSummaryData moduleSummary = getSummary( _byModule, module );

		for ( int i=0; i<module.getNumTypes(); ++i ) {
			DebugType t = module.getType( i );
			if ( t instanceof DebugClassType ) {
				DebugClassType cls = (DebugClassType)t;
				// Classes without methods and methods without lines get no summary and no tree
				// node.
				if ( cls.getNumMethods() != 0 ) {
    				CoverageSummaryData classSummary = getSummary( _byClass, cls );
					for ( int j=0; j<cls.getNumMethods(); ++j ) {
						DebugMethod method = cls.getMethod( j );

						if ( method.getNumLines() != 0 ) {
    					    CoverageSummaryData methodSummary = getSummary( _byMethod, method );

    					    // If there is code before the first line, add an
    					    // entry starting at the method start.
    						int numLines = method.getNumLines();
    						if ( numLines != 0 ) {
    						    DebugLine debugLine = method.getLine( 0 );
    						    int methodStart = method.getScope().getStart();
    						    int lineStart = debugLine.getOffset();
								// Code before the first line's offset gets its own entry at the
								// method start, carrying the first line's number. For example, a
								// start of 0x100 with the first line at 0x108 adds an extra entry
								// at 0x100, so hits in that gap are counted.
								if ( lineStart != methodStart ) {
									CoverageLineData line = new CoverageLineData( cls, method, debugLine.getLine(), methodStart );
									moduleSummary.addLine( line );
									classSummary.addLine( line );
									methodSummary.addLine( line );
									_totals.addLine( line );
								}
    						}

							for ( int k=0; k<numLines; ++k ) {
								DebugLine debugLine = method.getLine( k );
								CoverageLineData line = new CoverageLineData( cls, method, debugLine.getLine(), debugLine.getOffset() );
								moduleSummary.addLine( line );
								classSummary.addLine( line );
								methodSummary.addLine( line );
								_totals.addLine( line );
							}
    					    classSummary.addSubSummary( methodSummary );
						}
					}

					moduleSummary.addSubSummary( classSummary );
				}
			}
		}

		// Only the module summary is sorted, since cover() and isCovered() search by IP at module
		// level only.
		moduleSummary.sortByIP();

		_totals.addSubSummary( moduleSummary );
    }

    /**
     * The module must already have been passed to addModule(); otherwise the table lookup returns
     * null.
     */
    void cover( DebugModule module, int ip ) {
        ((CoverageSummaryData)_byModule.get( module )).cover( ip );
    }

    Vector getCoverage( DebugModule module ) {
        return ((CoverageSummaryData)_byModule.get( module )).getData();
    }

    void summarize() {
        _totals.summarize();
    }

    CoverageSummaryData getSummary() {
        return _totals;
    }

    boolean isCovered( DebugModule module, int ip ) {
        return ((CoverageSummaryData)_byModule.get( module )).isCovered( ip );
    }
}
