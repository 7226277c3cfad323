package net.rim.ide;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Class that resolves the Swing InputVerifier mechanism to
 * verify user input before the focus is allowed to change.
 */
class ResourceNameVerifier extends InputVerifier
{
    /**
     * The verifier reaches the IDE through this reference to show its error dialogs.
     */
    private final WizardResourceScreens screens;

    /**
     * Creates a new ResourceNameVerifier instance
     */
    ResourceNameVerifier( WizardResourceScreens screens )
    {
        this.screens = screens;
    }
    
    /**
     * Checks the validity of the characters in the text field and then
     * decides if the focus will be allowed to change.
     * @param input - the JComponent we are checking
     * @return true if the input is valid and false otherwise
     */
    public boolean verify( JComponent input )
    {
        // This assumes the verifier is attached to a JTextField.
        String text = ((JTextField) input).getText();
        int len = text.length();
        
        // An empty name is rejected silently, without an error dialog.
        if( len == 0) {
            return false;
        }
        
        for( int i=0; i<len; i++ ) {
            char c = text.charAt( i );

            if( i == 0 && !Character.isUpperCase( c ) ) {
                // the first character must be capitalized
                screens._ide.errorDialog( screens._ide.getResource( "OWMustStartWithUpperCaseMsg" ) );
                return false;
            }
            else if( !Character.isJavaIdentifierPart( c ) ) {
                // reject characters that are not valid in a Java identifier
                screens._ide.errorDialog( screens._ide.getResource( "OWInvalidCharMsg" ) );
                return false;
            }
            else if( c == '_' ) {
                // underscores are not allowed in the name
                screens._ide.errorDialog( screens._ide.getResource( "OWInvalidCharMsg" ) );
                return false;
            }
        }

        return true;
    }
}
