package net.rim.ide;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

/**
* Edit view UI for XML contents.
*/
public class IDEXmlViewUI extends BasicTextAreaUI
{
	/** 
	 * Create a view (we return an IDEXmlView for source editors, otherwise null)
	 * @see View
	*/
	public View create(Element e)
	{
		View view=null;
		JTextComponent component = getComponent();
		// Only source editors get an XML view; any other component gets null.
		if(component instanceof SourceContents.MyEditor)
			view=new IDEXmlView(e);
		return view;
	}

	/**
	 * Standard swing UI component factory method for this view.
	 * @see ComponentUI
	 */
	public static ComponentUI createUI(JComponent aJComponent)
	{
		// Swing calls this for each component, so every editor gets its own UI instance.
		return new IDEXmlViewUI();
	}

}//IDEXmlViewUI
