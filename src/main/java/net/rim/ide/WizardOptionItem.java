/*
 * Describes one wizard choice: the text is looked up once at construction from a resource key and
 * the icon is loaded from an image name, while subclasses supply the action in doit.
 */
package net.rim.ide;

import javax.swing.Icon;

/**
 * An entry of the new-item wizard: its text (a resource), its icon, and what choosing it does.
 */
abstract class WizardOptionItem
{
    protected IDE _ide;
    private String _text;
    private Icon _icon;

    /**
     * @param res resource of the text
     * @param icon image name of the icon, or null for none
     */
    WizardOptionItem(IDE ide, String res, String icon)
    {
        _ide = ide;
        _text = ide.getResource(res);
        // With a null name no image is loaded and getIcon returns null.
        _icon = icon == null ? null : ide.createImageIcon(icon);
    }

    Icon getIcon()
    {
        return _icon;
    }

    /**
     * Carries out the choice; true when the wizard can close.
     */
    public abstract boolean doit() throws IDEError;

    public String toString()
    {
        // Lists and renderers that display toString show the resource text.
        return _text;
    }
}
