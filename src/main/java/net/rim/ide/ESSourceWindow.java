/*
 * Exposes a source editor window to scripts as "source" through seven host functions: checkout,
 * breakpoint, undo, redo, save, save-as and refresh. The constructor casts the given
 * WindowContents to SourceContents and keeps it in _sc, and each of those functions reaches _sc
 * through its reference to this window.
 */
package net.rim.ide;

/**
 * JavaScript wrapper for SourceContents.
 */
class ESSourceWindow extends ESEditorWindow {

        /**
         * Set once in the constructor; a WindowContents that is not SourceContents fails the cast
         * there with ClassCastException.
         */
        SourceContents _sc;
	/**
	 * Prototype name passed to every host function registered below.
	 */
	static final String NAME = "source"; //$NON-NLS-1$
	
        public ESSourceWindow( IDE ide, WindowContents wc ) {
                super( ide, wc );
                _sc = (SourceContents)wc;
                addHostFunction( new ESSourceWindowCheckout(this,NAME,"checkout") ); //$NON-NLS-1$
                addHostFunction( new ESSourceWindowSetBreak(this,NAME,"setBreak") ); //$NON-NLS-1$
                addHostFunction( new ESSourceWindowUndo(this,NAME,"undo" ) ); //$NON-NLS-1$
                addHostFunction( new ESSourceWindowRedo(this,NAME,"redo" ) ); //$NON-NLS-1$
                addHostFunction( new ESSourceWindowSave(this,NAME,"save" ) ); //$NON-NLS-1$
                addHostFunction( new ESSourceWindowSaveAs(this,NAME,"saveAs" ) ); //$NON-NLS-1$
                addHostFunction( new ESSourceWindowUpdate(this,NAME,"update" ) ); //$NON-NLS-1$
        }
       
}
