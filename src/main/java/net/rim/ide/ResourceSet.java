package net.rim.ide;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Maps a header base path (canonical directory plus base name, with no extension or language
 * suffix) to a sorted set of the full paths of its .rrh and .rrc files. Key enumeration order is
 * arbitrary.
 */
class ResourceSet extends Hashtable
{
private static final String SLASH = System.getProperty( "file.separator" );

/** This hashtable is structured as follows
              ------------   ------------------------------------
             |  <hashkey> -> <treeset of .rrc file>
             |  C:\Studio\CLDC\samples\timer\resources\resource     C:\Studio\CLDC\samples\timer\resources\resource_german
               ------------   ------------------------------------
    #example:
    in workspace
      + demos 
          + timer
              + resources
                 resource.rrh <--defines   <key>
                 resource.rrc
                 resource_english.rrc      <key> resource.rrh
                 resource_german.rrc       <key> resource.rrh

    Note that the current method requires naming resources to follow the
    basefilename_languagename scheme.
**/

    /** Adds the corresponding file to its set in the hash. */
    public void add( WorkspaceFileNode node )
    {
        // Files that are neither headers nor language resources are ignored.
        String rrh = getHeaderFileName( node );
        if ( rrh == null )
            return;

        String path = node.getFullName();
        // Headers and language files are handled the same way: the set is created on first use and
        // the path is added. TreeSet ignores a duplicate path.
        if ( node.getIsLanguageResource() )
        {
            if ( containsKey( rrh ) )
            {
                TreeSet ts = (TreeSet)get( rrh );
                ts.add( path );
            }
            else
            {
                TreeSet ts = new TreeSet();
                ts.add( path );
                put( rrh, ts );
            }
        }
        else if ( node.getIsResourceHeader() )
        {
            if ( !containsKey( rrh ) )
            {
                TreeSet ts = new TreeSet();
                ts.add( path );
                put( rrh, ts );
            }
            else
            {
                TreeSet ts = (TreeSet) get( rrh );
                ts.add( path );
            }
        }

    }

    /** Returns a vector of header names. They are returned in arbitrary order,
     *  since the keys of the hashtable are enumerated in no particular order.
     */
    Vector getResourceNames( WorkspaceProjectNode projectNode )
    {
        Vector nameList = new Vector( );

        // Passing a null path list collects only names.
        getKeys( projectNode, nameList, null );

        return nameList;
    }

    String getResourcePath( WorkspaceProjectNode projectNode, String title )
    {
        Vector pathList = new Vector();
        Vector nameList = new Vector();
    
        getKeys( projectNode, nameList, pathList );
        
        // The names and paths lists are filled in parallel, so the same index pairs a name with
        // its header path. The first match wins if a name repeats.
        int index = nameList.indexOf( title );
        if ( index != -1 )
            return (String)pathList.elementAt( index );

        return null;
    }

    private void getKeys( WorkspaceProjectNode projectNode, Vector nameList, Vector pathList )
    {
        Enumeration keyEnum = keys();
        while ( keyEnum.hasMoreElements() )
        {
            // make sure that the file belongs to the project.
            String rrhName = (String) keyEnum.nextElement();
            String testHeader = null;
            WorkspaceFileNode node = null;

            // Create a list with the first entry as the selected projectNode
            Vector nodeList = new Vector();
            // The selected project is searched first, then its dependencies and those of its entry
            // project, in HashMap order.
            nodeList.add( projectNode );

            // compute entirely new version of dependency graph
            HashMap dependencies = new HashMap();
            // The dependency map is rebuilt for every header key in the table.
            projectNode.generateDependencyTree( dependencies );

            // Add the dependencies of the 'Entry For' Project in this list
            WorkspaceProjectNode entryProject = projectNode.getEntryFor();
            if ( entryProject != null )
            {
                entryProject.generateDependencyTree( dependencies );
            }

            // iterate through all the projects that the current node is dependent
            // on and all the projects that the entry project is dependant on
            Iterator projectIter = dependencies.keySet().iterator();
            while ( projectIter.hasNext() )
            {
                WorkspaceProjectNode p = (WorkspaceProjectNode) projectIter.next();
                if ( p != null )
                {
                    nodeList.add( p );
                }
            }

            int nodeListSize = nodeList.size();
            for ( int j = 0; j < nodeListSize; j++ )
            {
                WorkspaceProjectNode nodeProject = (WorkspaceProjectNode) nodeList.elementAt( j );

                // search to make sure the selected file is there
                int count = nodeProject.getNumFiles();
                for ( int i = 0; i < count; i++ )
                {
                    node = nodeProject.getSourceFile( i );
                    testHeader = getHeaderFileName( node );
            
                    if ( testHeader != null && rrhName.equals( testHeader ) )
                    {
                        // Only sets that contain an .rrh file are reported.
                        String rrhPath = isValidResourceSet( rrhName );
                        if ( rrhPath != null )
                        {
                            // The directory is stripped, so "C:\demos\timer\resources\resource" is
                            // listed as "resource".
                            int index = rrhName.lastIndexOf( SLASH );
                            int length = rrhName.length();
                            if ( index != -1 && index < length )
                            {
                                rrhName = rrhName.substring( index + 1, length );
                            }
                            if ( nameList != null )
                                nameList.add( rrhName );
                            if ( pathList != null )
                                pathList.add( rrhPath );
                        }
                        // Stops scanning this project's files at the first match, valid or not.
                        // The other projects are still scanned, so a header found in several of
                        // them is listed once for each.
                        break;
                    }     
                }
            }
        }
    }

    /** Removes this file from its set in the hash. If the file does not exist
        in the hash, the function returns without action.
    */
    public void remove( WorkspaceFileNode node )
    {
        String rrh = getHeaderFileName( node );
        if ( rrh == null )
            return;

        String path = node.getFullName();
        if ( node.getIsResourceHeader() || node.getIsLanguageResource() )
        {
            if ( containsKey( rrh ) )
            {
                    TreeSet ts = (TreeSet) get( rrh );
                    // The set stays in the table even when it becomes empty; isValidResourceSet
                    // then returns null for it.
                    ts.remove( path );
            }
        }
    }

    /**
     * Checks if the resource Set represented by the node been passed
     * is a valid resource set or not. The resource set consists of the
     * resource header file and the corresponding language resource files.
     * The resource set is valid if it contains a resource header file.
     * 
     * @param node The WorkspaceFileNode representing a resource file or resource
     *             header file.
     * @return resourceHeader file path if the resource set is valid, otherwise 
     *         null.
     */
    String isValidResourceSet( WorkspaceFileNode node )
    {
        String rrh = getHeaderFileName( node );
        return isValidResourceSet( rrh );
    }

    String isValidResourceSet( String rrh )
    {
        if ( rrh == null )
            return null;

        if ( containsKey( rrh ) )
        {
            TreeSet ts = (TreeSet)get( rrh );
            Iterator iter = ts.iterator();
            while ( iter.hasNext() )
            {
                String path = (String) iter.next();
                // Returns the first path in sorted order that ends exactly in ".rrh"; the match is
                // case-sensitive.
                if ( path.endsWith( ".rrh" ) )
                    return path;
            }
        }
        return null;
    }

    /** Takes a WorkspaceFileNode and returns the name of the resource header
     * file which defines the resource. If the file is not a resource
     * header file and it is not a resource file then it returns null.
     *
     * @param node The file node involved.
     * @return The canonical path of that file's resource header file
     * without the extension and without any language suffix.
     */
    String getHeaderFileName( WorkspaceFileNode node )
    {
        if ( !node.getIsResourceHeader() && !node.getIsLanguageResource() )
            return null;

        String name = node.getDisplayName();
        String path = node.getFullName();
        path = getCanonical( path );
        // Drops a four-character extension such as ".rrh" or ".rrc". A display name shorter than
        // four characters throws.
        name = name.substring( 0, name.length() - 4 );

        // Cuts at the first underscore, so "resource_german.rrc" gives "resource". A base name
        // containing an underscore, such as "my_res.rrh", is also cut, to "my".
        int underbar = name.indexOf( '_' );
        if ( underbar != -1 )
            name = name.substring( 0, underbar );
        
        // Replaces the last occurrence of the name in the path, so
        // ".../resources/resource_german.rrc" gives ".../resources/resource". If the name is not
        // found, or only at index 0, the whole path is kept and the name is appended to it.
        int index = path.lastIndexOf( name );
        if ( index > 0 )
            path = path.substring( 0, index );

        return path + name;
    }

    String getCanonical( String path )
    {
        // Headers and language files both derive their key through this form, so files in the same
        // directory produce matching keys.
        File f = new File( path );
        f = Util.getCanonicalFile( f );

        return f.getPath();
    }

    /**
     * Discover the resource header who has a reference to anyResourceFile.
     *
     * @param   anyResourceFile filename of resource file under a set or resource files.
     *
     * @return  the full path filename of the resource header for that resource
     *          file, or null if there is none.
     */
    String getResourceHeaderPath( String anyResourceFile )
    {
        // The lookup is an exact string match against stored full paths, and the first header
        // whose set contains the file wins.
        Iterator i = keySet().iterator();
        while ( i.hasNext() )
        {
            String       header = (String)i.next();
            TreeSet      ts     = (TreeSet)get( header );

            if ( ts.contains( anyResourceFile ) )
            {
                return isValidResourceSet( header );
            }
        }

        return null;
    }
}
