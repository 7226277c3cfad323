package net.rim.ide;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Box;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Generic class for Wizards consisting of help screens.
 * The sequence of panels is set up through create() and buildComponents().
 * There is a back button, next button, cancel button, and finish button.
 * 
 * @see WizardHelpScreens#verifyScreen()
 * @see OptionsPanel#buildPanel(JComponent[], boolean, KeyListener)
 */
class WizardHelpScreens extends IDEDialog 
{
	// the ide
	IDE  _ide;
	
	private JPanel _content;
	private KeyListener _keyListener;
	
	/**
	 * the index of the panel to display
	 * 0 - first panel
	 * _total - last panel
	 */
	int _index = 0;
	/**	
	 * the total number of panels - 1
	 */	
	int _total = 0;
	/**
	 *	The next button, can be set enabled or disabled
	 * @see WizardHelpScreens#enableNext(boolean)
	 */
	JButton _next;
	/**
	 *	The back button
	 */	 
	private JButton _back;
	/**
	 *	The finish button, can be set enabled or disabled
	 * @see WizardHelpScreens#enableFinish(boolean)
	 */	 
	private JButton _finish;
	
	private JComponent[] _activeFields;
	/**
	 * was the finish button hit or not
	 */
	boolean _complete;
	
	/**
	 * the debug flag
	 */
	static final boolean DEBUG = false;
	
	WizardHelpScreens(IDE ide) 
	{
		super("WizardHelpScreensName", ide, ide.getFrame(),	"WizardHelpScreensTitle", true);
		_ide = ide;
		
		// One listener serves the dialog and all four buttons, so Escape and Enter work whichever
		// of them has focus.
		_keyListener = new KeyAdapter() 
		{
			public void keyPressed(KeyEvent e) 
			{
				// Events already handled by a field, such as Enter in a component that acts on it,
				// are ignored here.
				if (e.isConsumed()) return;
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) 
				{
					cancel();
					e.consume();
				}
			}
			public void keyTyped(KeyEvent e) 
			{
				if (e.isConsumed()) return;
				if (e.getKeyChar() == '\n') 
				{
					// Enter advances only when Next exists and is enabled. On the last panel it
					// does nothing.
					if (_index == _total)
						return;
					if (_next == null || !_next.isEnabled())
						return;
					next();
					e.consume();
				}
			}
		};			
	}
	
	/**
	 * verifies the component data
	 * @return true if the data is valid
	 */	
	boolean verifyScreen() 
	{
		// No active fields counts as valid. Otherwise the first verifier that fails rejects the
		// whole panel.
		JComponent[] fields = getActiveComponents();
		if (fields != null) 
		{
			for (int i = 0; i < fields.length; i++) 
			{
				JComponent c = fields[i];
				InputVerifier v = c.getInputVerifier();
				if (v != null) 
				{
					boolean result = v.verify(c);
					if (!result) return false;
				}
			}
			return true;
		} 
		else
			return true;
	}

	/**
	 * set the current panel to n
	 * @param n the index panel to set
	 */
	void setIndex(int n) 
	{
		// Valid indexes run from 0 to _total inclusive. The error message shows the index before
		// the change.
		if ((n >= 0) && (n <= _total)) 
		{
			_index = n;
		} 
		else 
		{
			throw new IllegalArgumentException("Index:" + _index + " cannot be set to:" + n);
		}
	}
	
	/**
	 * get the current panel
	 * @return _index
	 */
	int getIndex() 
	{
		return _index;
	}	
	
	/**
	 * update the panel, may enable/disable the next button
	 */
	private void updateAll()
	{
		try
		{
			// The dialog is hidden, rebuilt through buildComponents() and shown again. Any
			// exception is only printed, which can leave the dialog hidden.
			setVisible(false);
			getContentPane().removeAll();
			buildComponents();
			// Next is disabled on the last panel. Finish is left as it was.
			_next.setEnabled(_index < _total);
			show();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}				
	}
	
	/**
	 * go to the previous panel, or close the wizard when on the first panel
	 */
	void back() 
	{
		// Going back from the first panel closes the dialog and leaves _index at -1, with
		// _complete unchanged.
		_index--;
		if (_index < 0) 
		{
			dispose();
		}
		else 
		{
			updateAll();
		}	
	}	

	/**
	 * verify the data of the current panel and, if valid, go to the next panel
	 */
	void next() 
	{
		boolean done = verifyScreen();
		if (!done) return;
		// There is no upper bound check here. It depends on Next being disabled at _total, by
		// updateAll() and enableNext(), and on the Enter check in the key listener.
		_index++;

		updateAll();
	}

	/**
	 * cancel the wizard
	 */
	void cancel() 
	{
		setComplete(false);
		dispose();
	}
	
	/**
	 * verify the panel is valid and close the panel
	 */
	void finish() 
	{
		boolean done = verifyScreen();
		if (!done) return;
		
		setComplete(true);
		
		dispose();
	}	
	
	
	/**
	 * enables or disables the finish button	 
	 * @param b whether or not to enable or disable the button
	 */
	void enableFinish(boolean b) 
	{
		if (_finish == null) return;
		_finish.setEnabled(b);
	}

	/**
	 * enables or disables the next button.
	 * Note the next button can only be enabled if not on the last panel.
	 * @param b whether or not to enable or disable the button
	 */	
	void enableNext(boolean b) 
	{
		if (_next == null) return;
		if (_index < _total) {
			_next.setEnabled(b);
		} else
			_next.setEnabled(false);
	}
	
	/**
	 * was the finish button hit and entire wizard completed
	 * verify the panel
	 * @return _complete
	 */
	boolean complete() throws IDEError
	{
		// Completion also needs the current panel to verify, so invalid fields make this false
		// even after Finish.
		boolean verify = verifyScreen();
		if (!verify) return false;

		return _complete;
	}
	
	/**
	 * sets whether the wizard is completed
	 * @param b whether to complete the wizard or not
	 */
	void setComplete(boolean b)
	{
		_complete = b;
	}
	
	/**
	 * called when the panel is updated.  
	 * Used to build components for the subclasses
	 */
	void buildComponents() 
	{
		/* no-op */			
	}	
	
	
	JPanel buildPanel(JComponent[] comps,	boolean addStrut, KeyListener keyListener)
	{
		return (JPanel) OptionsPanel.buildPanel(comps, addStrut, keyListener);
	}	
	
	private void updateTitle(String[] titles)
	{
		// When there are fewer titles than panels, the title simply stays unchanged.
		if (_index >= 0 && _index < titles.length) 
		{
			setTitle(_ide.getResource(titles[_index]));
		}
	}
	JComponent[] getActiveComponents() 
	{
		return _activeFields;
	}
	
	protected void create(	IDE ide, String title, String helpTitle, String helpId,
		String[] titles, JComponent[][] comps, boolean[] addStrut)
	{
		if (titles == null) 
		{
			// With no titles nothing is built and _index is -1.
			_index = -1;
			return;
		}
		// The number of titles sets the number of panels. For example, 3 titles give _total 2 and
		// indexes 0 to 2, so comps needs at least that many entries.
		_total = titles.length - 1;
		_ide = ide;
		
		updateTitle(titles);
		_activeFields = comps[_index];
		// A null addStrut means every panel gets the strut.
		_content = buildPanel(comps[_index], addStrut == null ? true : addStrut[_index], _keyListener);
		_content.add(OptionsPanel.verticalStrut());
		
		final WizardHelpScreens $this = this;
		JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout());
		
		JButton back = ide.makeButton("BackArrow");
		back.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				$this.back();
			}
		});
		
		JButton next = ide.makeButton("NextArrow");
		next.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				$this.next();
			}
		});
		
		JButton cancel = ide.makeButton("Cancel");
		cancel.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				$this.cancel();
			}
		});	
		
		JButton finish = ide.makeButton("Finish");
		finish.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				$this.finish();
			}
		});
						
		back.addKeyListener(_keyListener);		
		next.addKeyListener(_keyListener);		
		cancel.addKeyListener(_keyListener);		
		finish.addKeyListener(_keyListener);	
			
		_back = back;
		_next = next;
		_next.setEnabled(_index < _total);
		_finish = finish;
		
		buttons.add(back);
		buttons.add(next);
		buttons.add(Box.createRigidArea(new Dimension(20, 0)));
		buttons.add(finish);		
		buttons.add(Box.createRigidArea(new Dimension(20, 0)));
		buttons.add(cancel);
		
		JPanel panel = new JPanel();
		
		panel.setLayout(new BorderLayout());
			panel.add(_content, BorderLayout.CENTER);
			panel.add(buttons, BorderLayout.SOUTH);
		
		addKeyListener(_keyListener);		
		
		ide.getHelp().setID(this, "dialog", helpId);
		
		getContentPane().add(panel);
		
	}

	void log(Object msg)
	{
		System.out.println(msg);
	}
	
	public void show() 
	{
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// On a 1280x1024 screen this gives x = (1280-500)/2 = 390 and y = (1024-400)/2 = 312, with
		// a size of 500x450.
		Rectangle bounds = new Rectangle((screen.width - 500)/2, (screen.height - 400)/2, 500, 450);

		setBounds(bounds);
		// The bounds are reset on every show(), including each panel change through updateAll(),
		// so a moved dialog returns to these bounds.
		super.show();
	}
	
	
	
	
} // end of WizardHelpScreens
