/*
 * Callbacks that report a parsed stylesheet: media blocks, imports, media tests answered by the
 * listener, rule-set boundaries with their selectors, and each declaration.
 */
package net.rim.ippp.css;

public interface CssEventListener
{
    void beginMedia(String mediaList);
    void endMedia(String mediaList);

    void importStylesheet(String url, String[] mediaTypes);
    boolean matchesMedia(String[] mediaTypes);
    void endMediaList(String[] mediaTypes);

    void beginRuleSet(int[][] compoundSelector, int ruleCount);
    void endRuleSet(int[][] compoundSelector, int ruleCount);

    void addDeclaration(int propertyIndex, int[] value, boolean important);
}
