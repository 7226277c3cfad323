/*
 * A SAX handler that turns option-definition XML resources into AvailableOption objects.
 * getOptions resets state and parses each named file from /resources/xml/ in order with one
 * parser, creating an Option for every option element inside the root element. Text that
 * characters gathers per element name in a TagTable is applied in endElement to the current
 * Option. Category descriptions seen outside an option are given to options that have no category.
 * After parsing, every collected Option is converted, even when parsing stopped partway.
 */
package net.rim.ide;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

class SimulatorXMLReader extends DefaultHandler {
    private static final String START_TAG            = "command-line-option-definitions";
    private static final String OPTION_TAG           = "option";
    private static final String CATEGORY_TAG         = "category";
    private static final String DESCRIPTION_TAG      = "description";
    private static final String DEFAULT_TAG          = "default";
    private static final String HELP_TAG             = "help";
    private static final String VALUE_TAG            = "value";
    private static final String CASE_DESC_ATTR       = "case";

    //specific to OPTION_TAG
    private static final String TYPE_OPTION_ATTR     = "type";
    private static final String NAME_OPTION_ATTR     = "name";
    private static final String MULTIPLE_OPTION_ATTR = "multiple";
    private static final String EXACT_OPTION_ATTR    = "display-exact";
    //for identifying the type of option
    static final int BOOL = 1;
    static final int ENUM = 2;
    static final int INT = 3;
    static final int STRING = 4;
    static final int PATH = 5;
    static final int FLOAT = 6;





    /**
     * _stack holds the names of open elements so characters knows which element its text belongs
     * to. _tagTable accumulates that text per element name until the element closes.
     */
    private TagTable _tagTable;
    private Stack _stack;
    private Option _currentOption;

    private Vector _optionList;
    /**
     * Stays false until the root START_TAG opens. Elements before it are only pushed, so their
     * ends still pop correctly.
     */
    private boolean _hasStarted;
    private String _categoryDescription; //The last category description encounted.
    /**
     * Set by a description element's case attribute. It is reset to true when each option closes,
     * so one option's false description does not carry over to the next.
     */
    private boolean _descriptionType = true; //What type of description it is, true or false.

    public SimulatorXMLReader() {
    }

    int getOptionCount() {
        return _optionList.size();
    }

    Option getOption(int i) {
        return (Option)_optionList.elementAt(i);
    }

    /**
     * Any exception while parsing one file ends the loop, so later files are skipped, but the
     * options already collected are still converted and returned.
     */
    AvailableOption[] getOptions(String[] configurationFiles) throws IOException {
        init();
        try {
            XMLReader xr = XMLReaderFactory.createXMLReader();
            try {
                // Turning off external entities keeps the parser from pulling in content from
                // outside the resource. A parser that rejects these features is still used as is.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (SAXException e) {
                // parser does not support these features
            }
            xr.setContentHandler(this);
            xr.setErrorHandler(this);
            for(int i=0; i < configurationFiles.length; i++) {
                InputStream is = getClass().getResourceAsStream("/resources/xml/" + configurationFiles[i]);
                xr.parse(new InputSource(is));
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            Util.logError(t);
        }
        finally {
            // Clears the parsing state but keeps _optionList, which the conversion below reads.
            done();
        }

        Vector v = new Vector();
        int size = getOptionCount();
        for(int i=0; i < size; i++) {
            Option o = getOption(i);
            v.add(o.createAvailableOption());
        }
        // The array is sized to the option count, so toArray fills it in place.
        AvailableOption[] a = new AvailableOption[size];
        return (AvailableOption[])v.toArray(a);
    }



    public void startDocument() {
    }

    public void init() {
        _stack = new Stack();
        _tagTable = new TagTable();
        _optionList = new Vector();
        _hasStarted = false;
    }

    public void endDocument() {
    }
    public void done() {
        _stack = null;
        _tagTable = null;
        _hasStarted = false;
    }

    public void startElement(String uri, String name, String qName, Attributes attr)
    {
        // Every element is pushed, including those skipped below, so the pop in endElement always
        // matches.
        _stack.push(qName);

        if (!_hasStarted) {
            // Elements are examined one by one until the root tag appears. Only elements after it
            // are interpreted.
            _hasStarted = qName.equals(START_TAG);
            return;
        }


        if (qName.equals(OPTION_TAG)) {
            _currentOption = new Option(qName);
            _optionList.add(_currentOption);
            if (_categoryDescription != null) { //Default to the current category description.
                _currentOption.setCategory(_categoryDescription);
            }
            int count = attr.getLength();
            for (int i = 0; i < count; i++) {
                String qn = attr.getQName(i);
                String val = attr.getValue(i);
                if (qn.equals(NAME_OPTION_ATTR)) {
                    _currentOption.setCmdName(val);
                }
                else if (qn.equals(TYPE_OPTION_ATTR)) {
                    _currentOption.setType(val);
                }
                else if (qn.equals(MULTIPLE_OPTION_ATTR)) {
                    // Only a case-insensitive "true" sets these flags. Any other value, such as
                    // "yes", clears them.
                    _currentOption.isMultiple(val.equalsIgnoreCase("true"));
                }
                else if (qn.equals(EXACT_OPTION_ATTR)) {
                    _currentOption.displayExact(val.equalsIgnoreCase("true"));
                }
            }

            return;
        }
        else if (qName.equals(DESCRIPTION_TAG)) {
            int count = attr.getLength();
            for (int i=0; i<count; ++i) {
                String qn = attr.getQName(i);
                String val = attr.getValue(i);
                if (qn.equals(CASE_DESC_ATTR)) {
                    // case="false" makes the following description text become the option's
                    // false-state description.
                    _descriptionType = val.equalsIgnoreCase("true");
                }
            }
            return;
        }
        else if (qName.equals(VALUE_TAG)) {
            int count = attr.getLength();
            for (int i=0; i<count; ++i) {
                String qn = attr.getQName(i);
                String val = attr.getValue(i);
                if (qn.equals(NAME_OPTION_ATTR)) {
                    // The name is added when the value element opens, before its text arrives in
                    // endElement. That keeps the name count ahead of the value count, so addValue
                    // adds no duplicate name.
                    _currentOption.addValueName(val);
                }
            }
            return;
        }

    }

    public void endElement(String uri, String name, String qName) {
        // The trimmed text gathered for this tag, or null when the element had no text.
        String val = _tagTable.getString(qName);

        // A description outside any option describes the enclosing category.
        if ( _currentOption == null && qName.equals(DESCRIPTION_TAG)) {
            _categoryDescription = val;
            _stack.pop();
            _tagTable.remove(qName);
            return;
        }
        if (qName.equals(OPTION_TAG)) {
            // Clearing _currentOption here means a later description outside an option is treated
            // as a category description again.
            _currentOption.setValue(val);
            _currentOption = null;
            _descriptionType = true;

        }
        if (qName.equals(DEFAULT_TAG)) { // This logic could/should be improved.  What is the next boolean state?
            // For example, <default>true</default> sets useTrueDescription to false, and any other
            // text sets it to true.
            _currentOption.useTrueDescription(!val.equalsIgnoreCase("true"));
        }

        if (_currentOption != null) {
            if (qName.equals(DESCRIPTION_TAG)) {
                _currentOption.setDescription(_descriptionType, val);
            }
            else if (qName.equals(HELP_TAG)) {
                _currentOption.setHelp(val);
            }
            else if (qName.equals(VALUE_TAG)) {
                _currentOption.addValue(val);
            }
        }
        // When a category closes, its description goes to every option that still has none,
        // including options from earlier categories. It is then cleared so the next category
        // starts fresh.
        if (qName.equals(CATEGORY_TAG) && _categoryDescription != null) {
            updateOptionCatagories(_categoryDescription);
            _categoryDescription = null;
        }
        _stack.pop();
        // Dropping this tag's text means the next element with the same name starts with an empty
        // buffer.
        _tagTable.remove(qName);
    }

    private void updateOptionCatagories(String desc) {
        int count = _optionList.size();
        for(int i=0; i < count; i++) {
            Option o = (Option)_optionList.elementAt(i);
            if(o.getCategory() == null) {
                o.setCategory(_categoryDescription);
            }
        }
    }

    /**
     * SAX may deliver one element's text in several chunks, so each chunk is appended rather than
     * stored.
     */
    public void characters(char[] ch, int start, int length) {
        _tagTable.append(_stack.peek(), ch,start, length);
    }


    /**
     * Subclass of Hashtable used to hold append and get the (Qtag, StringBuffer)
     * tags.
     */
    static class TagTable extends Hashtable{
        /**
         * The last argument is passed to StringBuffer.append as a character count, which matches
         * the length given to characters.
         */
        public void append(Object tag, char[] ch, int start, int end) {
            StringBuffer sb = (StringBuffer) get(tag);
            if(sb == null)
                sb = new StringBuffer();
            sb.append(ch, start, end);
            put(tag,sb);
        }

        public String getString(Object key) {
            StringBuffer sb = (StringBuffer) get(key);
            if (sb == null) return null;
            return sb.toString().trim();
        }
    }

	/**
	 * True for types whose command takes a value the user types, so their command gets a trailing
	 * "=".
	 */
	static boolean hasUserConfigurableOption(int type) {
		switch(type) {
			case SimulatorXMLReader.INT:
			case SimulatorXMLReader.STRING:
			case SimulatorXMLReader.PATH:
			case SimulatorXMLReader.FLOAT:
				return true;
			default:
				return false;
		}
	}
    /**
     * This data structure is the class equivalent of the <option> tag.
     */
    static class Option {
        String _qName;
        String _value;
        String _description;
        String _descriptionFalse;
        boolean _useTrueDescription = true;
        String _help;
        String _cmd;
        String _category;
        Vector _optionValues;
        Vector _optionValueNames;
        boolean _isMultiple;
        boolean _displayExact;
        int _type;

        Option(String n) {
            _qName = n;
        }

        public String toString() {
            return _qName + "=" + _value + "\n"
                + "category:" + _category + "\n"
                + "description:" + _description + "\n" 
	        + "help:" + _help + "\n"
                + " command:" + _cmd;
        }

        /**
         * An unrecognised string leaves _type unchanged.
         */
        void setType(String type) {
            if (type.equals("path"))
                _type = PATH;
            else if (type.equals("string"))
                _type = STRING;
            else if (type.equals("int"))
                _type = INT;
            else if (type.equals("bool"))
                _type = BOOL;
            else if (type.equals("enum"))
                _type = ENUM;
            else if (type.equals("float"))
                _type = FLOAT;
        }

        void setCmdName(String cmd) {
            _cmd = cmd;
        }

        void setCategory(String cat) {
            _category = cat;
        }

        String getCategory() {
            return _category;
        }

        void displayExact(boolean b) {
            _displayExact = b;
        }
        void isMultiple(boolean b) {
            _isMultiple = b;
        }

        void useTrueDescription(boolean b) {
            _useTrueDescription = b;
        }
        void setDescription(boolean descType, String text) {
            if (descType)
                _description = text;
            else
                _descriptionFalse = text;
        }
        /**
         * Only a BOOL option that has both texts picks the false description. Every other option
         * returns the true one, which may be null.
         */
        String getDescription() {
            if (_type==BOOL && hasTwoDescriptions()) {
                if (_useTrueDescription) {
                    return _description;
                }
                else {
                    return _descriptionFalse;
                }
            }
            else {
                return _description;
            }
        }
        private boolean hasTwoDescriptions() {
            return _descriptionFalse!=null && _description!=null;
        }
        void setHelp(String text) {
            _help = text;
        }
        void addValueName(String value) {
            if (_optionValueNames == null)
                _optionValueNames = new Vector();
            _optionValueNames.add(value);
        }

        /**
         * If a value has no name attribute, its text is used as the name. For example,
         * <value>fast</value> gives values ["fast"] and names ["fast"], which keeps both vectors
         * the same size.
         */
        void addValue(String value) {
            if (_optionValues == null)
                _optionValues = new Vector();
            _optionValues.add(value);
            // If for some reason there isn't a value name
            if (_optionValueNames == null ||
                    _optionValueNames.size() != _optionValues.size() )
                addValueName(value);
        }

        /**
         * For example, _cmd "session" of type STRING without display-exact becomes "/session=". A
         * BOOL option with both descriptions whose default is "true" becomes "/name=false".
         */
        AvailableOption createAvailableOption() {
            String cmd = "/" + _cmd;
            if((hasUserConfigurableOption(_type) || _optionValues != null)
                && !_displayExact) {
                cmd += "=";
            }
            if (_type==BOOL && hasTwoDescriptions()) {
                if (_useTrueDescription){
                    cmd += "=true";
                }
                else {
                    cmd += "=false";
                }
            }
            AvailableOption ao = new AvailableOption(_type, cmd, _isMultiple);
            ao.setDisplayText(getDescription());
            if(_optionValues != null) {
                ao.setOptionValues(_optionValueNames, _optionValues);
            }
            ao.setHelp(_help);
            if (_category!=null)
                ao.setCategory(_category);
            return ao;
        }

        String getQName(){ return _qName; }

        void setValue(String val) {
            _value = val;
        }

        String getValue() {
            return _value;
        }

    }
}
