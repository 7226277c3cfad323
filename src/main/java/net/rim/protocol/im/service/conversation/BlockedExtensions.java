package net.rim.protocol.im.service.conversation;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Provides information about blocked filename extensions.
 */
class BlockedExtensions
{
    // Blocked extensions list
    private final static String EXTENSIONS =
            ".ade " +
            ".adp " +
            ".app " +
            ".asp " +
            ".bas " +
            ".bat " +
            ".cer " +
            ".chm " +
            ".cmd " +
            ".com " +
            ".cpl " +
            ".crt " +
            ".csh " +
            ".exe " +
            ".fxp " +
            ".hlp " +
            ".hta " +
            ".inf " +
            ".ins " +
            ".isp " +
            ".its " +
            ".js  " +
            ".jse " +
            ".ksh " +
            ".lnk " +
            ".mad " +
            ".maf " +
            ".mag " +
            ".mam " +
            ".maq " +
            ".mar " +
            ".mas " +
            ".mat " +
            ".mau " +
            ".mav " +
            ".maw " +
            ".mda " +
            ".mdb " +
            ".mde " +
            ".mdt " +
            ".mdw " +
            ".mdz " +
            ".msc " +
            ".msi " +
            ".msp " +
            ".mst " +
            ".ops " +
            ".pcd " +
            ".pif " +
            ".prf " +
            ".prg " +
            ".pst " +
            ".reg " +
            ".scf " +
            ".scr " +
            ".sct " +
            ".shb " +
            ".shs " +
            ".tmp " +
            ".url " +
            ".vb  " +
            ".vbe " +
            ".vbs " +
            ".vsd " +
            ".vsmacros " +
            ".vss " +
            ".vst " +
            ".vsw " +
            ".ws  " +
            ".wsc " +
            ".wsf " +
            ".wsh";

    // Singleton
    private static final BlockedExtensions INSTANCE = new BlockedExtensions( EXTENSIONS );

    // Set of blocked extensions
    private final Set blockedExtensions = new HashSet();

    /**
     * Get an instance.
     * @return the instance.
     */
    public static BlockedExtensions getInstance()
    {
        // Built once during class initialization from the fixed list. Only the constructor adds to
        // the set, so it never changes afterwards.
        return INSTANCE;
    }

    /**
     * Checks if the extension of the provided filename is on the blocked list.
     * The dot must not be the first character.
     * @param extension filename to check
     * @return true if blocked false otherwise.
     */
    public boolean isBlockedExtension( final String extension )
    {
        boolean blocked = false;

        // A null name throws here. Only the last dot counts, so "notes.txt.exe" gives index 9 and
        // the key ".exe".
        int dotIndex = extension.lastIndexOf( '.' );

        // A name with no dot (-1), or whose only dot is at index 0 such as ".exe" alone, is never
        // blocked.
        if( dotIndex > 0 )
        {
            // The key keeps its leading dot, which matches the form of the entries in the list.
            final String key = extension.substring( dotIndex );

            blocked = blockedExtensions.contains( key );
        }
        return blocked;
    }

    /**
     * Create instance.
     * @param extensionsString a string with a list of all extensions to be blocked.
     */
    private BlockedExtensions( final String extensionsString )
    {
        // Runs of spaces, such as the padding after ".js", yield no empty tokens, so padded
        // entries are stored without spaces.
        final StringTokenizer tokens = new StringTokenizer( extensionsString, " " );

        while( tokens.hasMoreTokens() )
        {
            blockedExtensions.add( tokens.nextToken() );
        }

    }
} // BlockedExtensions
