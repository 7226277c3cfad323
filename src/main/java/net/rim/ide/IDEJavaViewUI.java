package net.rim.ide;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

public class IDEJavaViewUI extends BasicTextAreaUI
{
    
    /**
     * Creates an IDEJavaView for an element when the component is a
     * SourceContents.MyEditor; otherwise returns null.
     *
     * @param anElement the element
     * @return the view
     */
    public View create(Element anElement)
    {
        // Stays null for components other than SourceContents.MyEditor.
        View view = null ;
        
        JTextComponent component = getComponent() ;
        
        if( (component instanceof SourceContents.MyEditor) ) {
            view = new IDEJavaView( anElement ) ;
        }
        
        return view ;
    }

    /**
     * Creates a new UI delegate for the given component.
     *
     * @param aJComponent the component
     * @return the UI delegate
     */
    static public ComponentUI createUI( JComponent aJComponent ) {
        // Swing calls this static factory by reflection; each component gets its own delegate.
        return new IDEJavaViewUI() ;
    }
}
