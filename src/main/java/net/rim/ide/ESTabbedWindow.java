package net.rim.ide;

/**
 * JavaScript wrapper for TabbedContents, a WindowContents whose tabs hold
 * further WindowContents.
 */
public class ESTabbedWindow extends ESWindow {
        IDE _ide;
        TabbedContents _tc;

        /**
         * NAME is set after super() returns, so these register under "tabbed"; a subclass
         * reassigning NAME later doesn't rename them.
         */
        public ESTabbedWindow( IDE ide, TabbedContents tc ) {
                super( ide, tc );
                NAME = "tabbed"; //$NON-NLS-1$
                _ide = ide;
                _tc = tc;
                addHostFunction( new ESTabbedWindowGetCurrentTab(this,NAME,"getCurrentTab") ); //$NON-NLS-1$
                addHostFunction( new ESTabbedWindowGetCurrentWindow(this,NAME,"getCurrentWindow") ); //$NON-NLS-1$
                addHostFunction( new ESTabbedWindowSelectTab(this,NAME,"selectTab") ); //$NON-NLS-1$
                addHostFunction( new ESTabbedWindowGetTabCount(this,NAME,"getTabCount") ); //$NON-NLS-1$
        }
}
