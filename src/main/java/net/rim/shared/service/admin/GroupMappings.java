package net.rim.shared.service.admin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.rim.application.ipproxyservice.RimPublicProperties;

/**
 * Used to keep track of the mapping between groups and devices.  This class is essentially a simple container.   
 */
public class GroupMappings
{
	private static GroupMappings mappings = null;

	/** Maps from the group name to a HashSet containing the BESNames of all related mappings. */
	private HashMap<String, HashSet<String>> groupToBESMap = new HashMap<String, HashSet<String>>( );

	/** Maps from the group name to an ArrayList containing all PINs of the group on this BES */
	private HashMap<String, ArrayList<String>> groupToPINMap = new HashMap<String, ArrayList<String>>( );

	/**
	 * Returns the shared GroupMappings instance, creating it on first use.
	 * @return the GroupMappings instance
	 */
	public static synchronized GroupMappings getInstance( )
	{
		if ( mappings == null )
			mappings = new GroupMappings( );
		return mappings;
	}

	private GroupMappings( )
	{
	}

	/**
	 * Returns the BES names mapped to the given group.
	 * @param group the group name, preceded by one prefix character
	 * @return the BES names of the group, or null if the group is unknown.
	 */
	public synchronized List<String> getBESNames( String group )
	{
		// Strips the first character of the name; an empty name throws. Returns a copy of the set.
		HashSet<String> temp = groupToBESMap.get( group.substring( 1 ) );
		return (temp != null ? new ArrayList<String>( temp ) : null);
	}

	/**
	 * Returns the PINs of the given group on this BES.
	 * @param group the group name, preceded by one prefix character
	 * @return the PINs of the group, or null if there are none.
	 */
	public synchronized List<String> getPINs( String group )
	{
		// Returns the internal list itself, which refresh does not reuse after clearing.
		return groupToPINMap.get( group.substring( 1 ) );
	}
	
	public synchronized Collection<String> getGroupNames()
	{
		// Returns a copy of the key set, since refresh clears and refills it.
		return new ArrayList<String>( groupToBESMap.keySet() );
	}

	public synchronized void refresh( Collection records )
	{
		// Rebuilt from scratch, so groups missing from the records disappear.
		groupToBESMap.clear( );
		groupToPINMap.clear( );
		String currentBES = RimPublicProperties.getInstance( ).getProperty( "BESName" );
		// Every element must be a MappingRecord, or ClassCastException is thrown.
		for ( MappingRecord mapping : (Collection<MappingRecord>) records )
		{
			String group = mapping.getGroup( );
			if ( group != null )
			{
				String besName = mapping.getBESName( );
				String pin = mapping.getPIN( );
				if ( groupToBESMap.get( group ) == null )
					groupToBESMap.put( group, new HashSet<String>( ) );
				groupToBESMap.get( group ).add( besName );
				// BES names are collected for all records, PINs only for records on this BES.
				if ( currentBES.equals( besName ) )
				{
					if ( groupToPINMap.get( group ) == null )
						groupToPINMap.put( group, new ArrayList<String>( ) );
					groupToPINMap.get( group ).add( pin );
				}
			}
		}
	}
}
