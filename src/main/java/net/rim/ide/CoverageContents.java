/*
 * Shows code-coverage results as a tree in which each node wraps one CoverageSummaryData, with
 * Clear and Refresh buttons whose handlers require a paused debugger. refresh() fetches fresh
 * coverage data from the debug API and rebuilds the whole model from its top summary, and
 * clearInfo() clears the profile first. Double-clicking a class or method node moves the
 * debugger's code view to that item's address, and closing() discards the coverage data.
 */
package net.rim.ide;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import net.rim.tools.compiler.debug.DebugClassType;
import net.rim.tools.compiler.debug.DebugMethod;

class CoverageContents extends TreeContents {

	static class CoverageNode extends DefaultMutableTreeNode {
		private final CoverageContents contents;

		CoverageNode( CoverageContents contents, CoverageSummaryData data ) {
			super( data );
			this.contents = contents;
			// Children are built recursively from the sub-summaries, so constructing the root node
			// builds the whole subtree in one pass.
			contents.addChildren( this, data.getSubSummaries() );
		}

		public String toString() {
			Object o = getUserObject();
			// The tree displays the summary's own text, which is its percentage, name and
			// covered/total counts.
			return ( o == null ) ? "" : o.toString();
		}
	}

	void addChildren(DefaultMutableTreeNode node, Vector v) {
		if (v == null)
			return;

		for (int i = 0; i < v.size(); i++) {
			node.add( new CoverageNode(this, (CoverageSummaryData)v.elementAt(i)) );
		}
	}

	void clearInfo() throws IDEError {
		_ide.getDebugger().mustBePaused();
		DebugAPI api = _ide.getDebugAPI();
		api.clearProfile();
		refresh();
	}

	void refreshInfo() throws IDEError {
		_ide.getDebugger().mustBePaused();
		_ide.getDebugAPI();
        refresh();
	}

	public void finalize() throws Throwable {
		super.finalize();
    }

    CoverageContents( Container frame, IDE ide ) {
		super( frame, ide );

		_tree.setLargeModel( true );

		final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		setModel(new MyTreeModel(root));

		// A toggle click count of zero stops double-clicks from expanding or collapsing nodes,
		// leaving double-click free for jumping to code.
		_tree.setToggleClickCount( 0 );

		JButton clear = _ide.makeButton("Clear");
		ActionListener clearPressed = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					clearInfo();
				}
				catch ( IDEError x ) {
					_ide.error( x );
				}
			}
		};
		clear.addActionListener(clearPressed);

		JButton refresh = _ide.makeButton("Refresh");
		ActionListener refreshPressed = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					refreshInfo();
				}
				catch ( IDEError x ) {
					_ide.error( x );
				}
			}
		};
		refresh.addActionListener(refreshPressed);

		Box box = new Box( BoxLayout.X_AXIS );
		box.add(clear);
		box.add(refresh);

		_ide.registerComponentEnabledWhenPaused( this, clear );
		_ide.registerComponentEnabledWhenPaused( this, refresh );

		_panel.setLayout( new BorderLayout() );
		_panel.add( box, BorderLayout.NORTH );
		_panel.add( _scroll, BorderLayout.CENTER );
    }

    void doubleClick( TreePath path ) throws IDEError {
		_ide.getDebugger().mustBePaused();

		CoverageNode node = (CoverageNode)(path.getLastPathComponent());
		CoverageSummaryData data = (CoverageSummaryData)node.getUserObject();
		if ( data == null ) {
			return;
		}
		Object key = data.getKey();
		DebugAPI api = _ide.getDebugAPI();
		if ( !api.isPaused() ) {
			return;
		}

		// Only class and method keys have addresses to show, so module and totals nodes do nothing
		// on double-click.
		if ( key instanceof DebugClassType ) {
			_ide.getDebugger().showCodeAt( api.startAddress( (DebugClassType)key ) );
		}
		else if ( key instanceof DebugMethod ) {
			_ide.getDebugger().showCodeAt( api.methodAddress( (DebugMethod)key ) );
		}
	}

    void doubleClick() throws IDEError {
    	TreePath path = _tree.getSelectionPath();
    	if ( path == null ) {
    		return;
    	}
    	doubleClick( path );
	}

    void refresh() throws IDEError {
		DebugAPI api = _ide.getDebugAPI();
		// Returns without touching the current tree when the target is not paused or no coverage
		// data comes back.
		if ( !api.isPaused() ) {
			return;
		}

		CoverageData data = api.refreshCoverageData();
        if ( data == null ) {
        	return;
        }

		// Each refresh builds a new model from the summary root, and the previous nodes are
		// dropped.
		setModel(new MyTreeModel(new CoverageNode(this, data.getSummary())));
		super.updateContents();
        _ide.getWindowManager().updateDisplayLocation();
    }

	/** The tree is going away...
	 */
    void closing() {
    	_ide.getDebugAPI().clearCoverageData();
    	// An error from updating the display location is reported, not thrown, so super.closing()
    	// still runs.
    	try {
    		_ide.getWindowManager().updateDisplayLocation();
    	} catch ( IDEError e ) {
    		_ide.error( e );
    	}
        super.closing();
    }
}
