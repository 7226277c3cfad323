/*
 * Shows the device profile as a table with four columns: name, ticks, percent of total ticks and
 * count. updateContents takes the profile from the debug API only while it is paused, copies the
 * methods into _rows, sorts them by the saved ProfilerSort value and hands over to TableContents.
 * getRowCount, getValueAt and getBackground read _rows and _totalTicks. The options dialog saves
 * its choices to the IDE properties and then calls updateContents again, so the rebuilt table uses
 * them.
 */
package net.rim.ide;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;

/**
 * The profile window: what the program on the device spent its time in (modules, methods,
 * lines, byte codes, as the profiler was told to count), sorted by time, with buttons to fetch
 * the data again, clear it, and set what is counted.
 */
class ProfileContents extends TableContents
{
    /**
     * The column indices used by getColumnName and getValueAt; there must be as many as
     * getColumnCount returns.
     */
    private static final int COL_NAME = 0;
    private static final int COL_TICKS = 1;
    private static final int COL_PERCENT = 2;
    private static final int COL_COUNT = 3;

    /** The kinds of profile the device can count (ProfilerProfileWhat). */
    String[] _profileNames;
    /**
     * Rebuilt on every updateContents, with ProfileItems in display order; it is empty when no
     * paused debug session gave data.
     */
    private Vector _rows = new Vector();
    /**
     * Divisor for the percent column and the highlight test; zero leaves the percent column blank
     * and turns highlighting off.
     */
    private long _totalTicks;
    /**
     * Background for rows holding at least a tenth of all ticks; it is replaced when the options
     * dialog is confirmed.
     */
    private Color _highlight;

    ProfileContents(Container frame, IDE ide)
    {
        super(frame, ide, false);
        // The order matters, because the index saved as ProfilerProfileWhat selects from this
        // array and the first sort entry copies the chosen name.
        _profileNames = new String[] { _ide.getResource("ProfileWhatTime"), _ide.getResource("ProfileWhatCalls"),
                                       _ide.getResource("ProfileWhatObjects") };
        _highlight = _ide.getProperties().getColorProperty("ProfilerHighlight", Color.yellow);

        JButton refresh = _ide.makeButton("Refresh");
        refresh.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        // mustBePaused throws IDEError when not paused, so the refresh and the
                        // table update are skipped and the error is shown.
                        _ide.getDebugger().mustBePaused();
                        _ide.getDebugAPI().refreshProfileData();
                        updateContents();
                    }
                    catch (IDEError x)
                    {
                        _ide.error(x);
                    }
                }
            });
        JButton clear = _ide.makeButton("Clear");
        clear.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        // There is no pause check here; an IDEError from clearing or rebuilding is
                        // reported through _ide.error.
                        _ide.getDebugAPI().clearProfile();
                        updateContents();
                    }
                    catch (IDEError x)
                    {
                        _ide.error(x);
                    }
                }
            });
        JButton options = _ide.makeButton("Options");
        options.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    new OptionsDialog().show();
                }
            });
        Box box = new Box(BoxLayout.X_AXIS);
        box.add(refresh);
        box.add(clear);
        box.add(options);
        _ide.registerComponentEnabledWhenPaused(this, refresh);
        _ide.registerComponentEnabledWhenPaused(this, clear);
        // The scroll pane is taken out and added back at CENTER so the button row can sit at NORTH
        // above it.
        _panel.remove(_scroll);
        _panel.setLayout(new BorderLayout());
        _panel.add(box, BorderLayout.NORTH);
        _panel.add(_scroll, BorderLayout.CENTER);
    }

    /**
     * The profile options: what the device counts, how the list is sorted, and the highlight
     * colour.
     */
    class OptionsDialog extends OptionsPanel
    {
        JComboBox _comboProfileWhat;
        DefaultComboBoxModel _comboSortModel;
        JComboBox _comboSort;
        JButton _colorButton;

        /**
         * Asks for a colour for the button that was pressed (the debugger must be paused).
         */
        class ChangeButtonColor implements ActionListener
        {
            private final OptionsDialog dialog = OptionsDialog.this;

            public void actionPerformed(ActionEvent e) {
                try {
                    // Fails with an error and shows no chooser unless the debugger is paused.
                    ProfileContents.this._ide.getDebugger().mustBePaused();
                    JButton button = (JButton) e.getSource();
                    Color c = JColorChooser.showDialog(ProfileContents.this._frame,
                            ProfileContents.this._ide.getResource("OptionsPickColor"), button
                                    .getBackground());
                    // showDialog returns null on cancel, which keeps the old color.
                    if (c != null)
                        button.setBackground(c);
                } catch (IDEError idee) {
                    ProfileContents.this._ide.error(idee);
                }
            }
        }

        OptionsDialog()
        {
            _comboProfileWhat = new JComboBox(_profileNames);
            // The saved index is clamped to 0..length-1, so a saved 5 selects entry 2 and -1
            // selects 0, and setSelectedIndex cannot throw.
            _comboProfileWhat.setSelectedIndex(Math.max(0, Math.min(_ide.getProperties().getIntProperty("ProfilerProfileWhat"),
                                                                    _profileNames.length - 1)));
            // Sort entry 0 carries the name of the chosen profile kind, because sort 0 means the
            // profile's own order; entries 1 and 2 are count and name.
            _comboSortModel = new DefaultComboBoxModel(new String[] { _profileNames[_comboProfileWhat.getSelectedIndex()],
                                                                      _ide.getResource("ProfileSortCount"),
                                                                      _ide.getResource("ProfileSortName") });
            _comboSort = new JComboBox(_comboSortModel);
            // Clamped to 0..2 to match the three sort entries.
            _comboSort.setSelectedIndex(Math.max(0, Math.min(_ide.getProperties().getIntProperty("ProfilerSort"), 2)));
            _comboProfileWhat.addActionListener(new ActionListener()
                {
                    private final OptionsDialog dialog = OptionsDialog.this;

                    public void actionPerformed(ActionEvent e) {
                        try {
                            // When not paused the error is shown and the first sort entry keeps
                            // its old name.
                            ProfileContents.this._ide.getDebugger().mustBePaused();

                            // Removing and reinserting entry 0 disturbs the selection, so it is saved here and
                            // restored afterwards.
                            int selection = dialog._comboSort.getSelectedIndex();

                            // Replace the first sort entry with the name of the selected profile type.
                            dialog._comboSortModel.removeElementAt(0);
                            dialog._comboSortModel.insertElementAt(
                                    ProfileContents.this._profileNames[dialog._comboProfileWhat
                                            .getSelectedIndex()], 0);
                            dialog._comboSort.setSelectedIndex(selection);
                        } catch (IDEError idee) {
                            ProfileContents.this._ide.error(idee);
                        }
                    }
                });
            _colorButton = _ide.makeButton("ProfileHighlightColor");
            _colorButton.setBackground(_highlight);
            _colorButton.addActionListener(new ChangeButtonColor());
            create(_ide, "ProfileOptionsDialog", _ide.getResource("TitleProfileOptions"), "ProfileOptions",
                   new String[] { "ProfileOptions" },
                   new javax.swing.JComponent[][] { { _ide.makeLabel("ProfileWhat"), _comboProfileWhat,
                                                      _ide.makeLabel("ProfileSort"), _comboSort, _colorButton } });
        }

        /**
         * The choices are saved before updateContents, so the rebuild sorts by the new
         * ProfilerSort; ProfilerProfileWhat is only stored here.
         */
        void ok()
        {
            _ide.getProperties().putIntProperty("ProfilerProfileWhat", _comboProfileWhat.getSelectedIndex());
            _ide.getProperties().putIntProperty("ProfilerSort", _comboSort.getSelectedIndex());
            // getBackground reads _highlight, so the new colour shows on the next repaint.
            _highlight = _colorButton.getBackground();
            _ide.getProperties().putColorProperty("ProfilerHighlight", _highlight);
            try
            {
                updateContents();
            }
            catch (IDEError e)
            {
                _ide.error(e);
            }
        }
    }

    /**
     * Fetches the methods of the profile (while the debugger is paused) and sorts them.
     */
    void updateContents() throws IDEError
    {
        _rows = new Vector();
        _totalTicks = 0;
        // With no debugger session or while running, data stays null, _rows stays empty and
        // _totalTicks stays zero, so the table shows no rows.
        DebugAPI api = _ide.inDebugger() && _ide.getDebugAPI().isPaused() ? _ide.getDebugAPI() : null;
        ProfileData data = api == null ? null : api.getProfileData();
        if (data != null)
        {
            _totalTicks = data.getTotalTicks();
            ProfileItemSource methods = data.getAllMethods();
            // Each child key of the all-methods source is looked up to get its ProfileItem.
            for (Enumeration e = methods.getChildrenKeys(); e.hasMoreElements();)
                _rows.addElement(methods.get(e.nextElement()));
            Object[] items = _rows.toArray();
            int sort = _ide.getProperties().getIntProperty("ProfilerSort");
            // Sort 0 with a null comparator ends in the final else and sorts by name, as does any
            // saved value other than 0 or 1.
            if (sort == 0 && methods.getComparator() != null)
                Arrays.sort(items, methods.getComparator());
            else if (sort == 1)
                Arrays.sort(items, new java.util.Comparator()
                    {
                        public int compare(Object a, Object b)
                        {
                            // Descending by count, b minus a: counts 7 and 3 put 7 first.
                            return ((ProfileItem) b).getCount() - ((ProfileItem) a).getCount();
                        }
                    });
            else
                Arrays.sort(items, new java.util.Comparator()
                    {
                        public int compare(Object a, Object b)
                        {
                            // Ascending by name; String.valueOf lets a null name compare as the
                            // text "null" instead of throwing.
                            return String.valueOf(((ProfileItem) a).getName()).compareTo(String.valueOf(((ProfileItem) b).getName()));
                        }
                    });
            // Replaces the unsorted rows with the sorted order that getValueAt and getBackground
            // index into.
            _rows = new Vector(Arrays.asList(items));
        }
        // Called once _rows and _totalTicks are final, also when no data was found.
        super.updateContents();
    }

    int getRowCount()
    {
        return _rows.size();
    }

    int getColumnCount()
    {
        return 4;
    }

    String getColumnName(int col)
    {
        switch (col)
        {
        case COL_NAME:
            return _ide.getResource("ProfileColumnName");
        case COL_TICKS:
            return _ide.getResource("ProfileColumnTicks");
        case COL_PERCENT:
            return _ide.getResource("ProfileColumnPercent");
        default:
            return _ide.getResource("ProfileColumnCount");
        }
    }

    Object getValueAt(int row, int col)
    {
        // row must lie in 0..getRowCount()-1.
        ProfileItem item = (ProfileItem) _rows.elementAt(row);
        switch (col)
        {
        case COL_NAME:
            return String.valueOf(item.getName());
        case COL_TICKS:
            return Long.toString(item.getTicks());
        case COL_PERCENT:
            // The percent is rounded down, so 37 ticks of 400 gives 3700 / 400 = 9%; a zero total
            // gives a blank cell instead of a division by zero.
            return _totalTicks == 0 ? "" : Long.toString(item.getTicks() * 100 / _totalTicks) + "%";
        default:
            return Integer.toString(item.getCount());
        }
    }

    Color getBackground(int row, int col)
    {
        ProfileItem item = (ProfileItem) _rows.elementAt(row);
        // The test multiplies instead of dividing: with 400 total ticks, 40 ticks (400 >= 400) is
        // highlighted and 39 (390) is not; other rows get null.
        return _totalTicks != 0 && item.getTicks() * 10 >= _totalTicks ? _highlight : null;
    }
}
