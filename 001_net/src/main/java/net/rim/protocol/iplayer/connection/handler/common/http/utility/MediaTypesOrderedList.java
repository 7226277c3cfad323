package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Provide facilities to create and traverse a binary tree
 * data structure to represent the list of MediaTypes. 
 **/
public class MediaTypesOrderedList 
{
	/**
	 * Tree ordered by q value. Lower or equal q goes right, so a plain in-order walk gives
	 * descending q. Equal q values keep insertion order.
	 */
	private MediaType root=null;
	private ArrayList orderedList;
	private boolean reverse=false;
	
	/**
	 * Construct a MediaTypesOrderedList object
	 */
	public MediaTypesOrderedList()
	{;}
	/**
	 * Construct a MediaTypesOrderedList object
	 * @param reverse <code>true</code> for traver the <code>MediaType</code>
	 * in reverse order
	 */
	public MediaTypesOrderedList(boolean reverse)
	{
		this();
		this.reverse=reverse;
	}
	/**
	 * Add MediaType(s) contained in a String to MediaTypesOrderedList.
	 * If a MediaType with the same key is already in the list nothing
	 * happens.
	 * @param listStr MediaType(s) list in the String format
	 */
	public void add(String listStr)
	{
		if(listStr==null)
			return;
		
		// Each comma-separated entry becomes one MediaType.
		StringTokenizer listToken = new StringTokenizer(listStr, ",");
		while(listToken.hasMoreTokens())
		{
			String mtString = (String)listToken.nextToken();
			add(new MediaType(mtString));
		}
	}
	public void add(MediaType mediaType)
	{
		if(mediaType==null)
			return;
		if (this.root == null) 
			this.root=mediaType;
		else 
			add1(root,mediaType);	
	}

	private void add1(MediaType node,MediaType mediaType)
	{
		if((node==null)||(mediaType==null))
			return;
		// An equal type has the same q and so follows the same path as the earlier one. It always
		// reaches that node and is dropped here.
		if(node.equals(mediaType))
			return;
		else if(node.getQValue()>=mediaType.getQValue())
		{
			MediaType right = node.getRightMediaType();
			if(right!=null)
				add1(right,mediaType);
			else
				node.setRightMediaType(mediaType);
		}
		else
		{
			MediaType left = node.getLeftMediaType();
			if(left!=null)
				add1(left,mediaType);
			else
				node.setLeftMediaType(mediaType);
		}
	}
	/**
	 * Return a MediaType if a match is found. The return MediaType
	 * is the most specific and most preferred
	 * @param mediaType
	 * @return MediaType of a match
	 */
	public MediaType getMatchMediaTypeFor(MediaType mediaType)
	{
		if(mediaType==null)
			return null;
		
		MediaType returnMt=null;
		for (Iterator iter = getOrderedList().iterator(); iter.hasNext();) 
		{
			MediaType element = (MediaType) iter.next();
			// Returns the argument, not the listed element, when an exact equal is present.
			if(element.equals(mediaType))
				return mediaType;
			else
				if(element.getMediaRange().covers(mediaType.getMediaRange()))
				{
					if(returnMt!=null)
					{
						// The first covering element is kept only while it is more specific than
						// each later covering one.
						if(!returnMt.isMoreSpecificThan(element))
							returnMt = element;
					}
					else
						returnMt = element;
				}
		}
		return returnMt;
	}
	public boolean hasMediaRange(String mediaRangeStr)
	{
		MediaRange mediaRange = new MediaRange(mediaRangeStr);
		for (Iterator iter = getOrderedList().iterator(); iter.hasNext();) 
		{
			MediaType element = (MediaType) iter.next();
			if(element.getMediaRange().equals(mediaRange))
				return true;
		}
		return false;
	}
	public ArrayList getOrderedList()
	{
		// Rebuilt on every call: a full tree walk plus the quadratic sortPreference pass.
		orderedList= new ArrayList();
		travers(root);
		sortPreference();

		return orderedList;
	}	
	private void sortPreference()
	{
		Object array[] = this.orderedList.toArray();
		if(array==null)
			return;
		int size=array.length;
		for(int i=0;i<(size-1);i++) //loop through the list 
		{
			for(int m=i+1;m<size;m++)// loop throught the sub list after i
			{
				MediaType a1 = (MediaType)array[i];
				MediaType a2 = (MediaType)array[m];
				if(a1.covers(a2))
				{
					if(a1.getQValue()==a2.getQValue())
					{
						array[i]=a2;
						array[m]=a1;
					}
				}
				else if(a2.equals(a1))
				{
					// swap if a2 has more parameters
					if(a2.hasMorePararmeters(a1))
					{
						array[i]=a2;
						array[m]=a1;
					}			
				}
			}
		}		
		// create a list with the ordered array elements
		ArrayList mtl = new ArrayList();
		for(int i=0;i<size;i++)
			mtl.add(array[i]);
		orderedList=mtl;
	}
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		getOrderedList();
		Iterator iter = orderedList.iterator();
		while(iter.hasNext())
		{
			if(sb.length()!=0)
				sb.append(",");
			MediaType element = (MediaType) iter.next();
			element.append(sb);
		}
		return sb.toString();
	}
	private void travers(MediaType mediaType)
	{
	    if(mediaType==null)
	    	return;
	    
	    MediaType right = mediaType.getRightMediaType(); 
	    MediaType left = mediaType.getLeftMediaType();
	    if(right==null&&left==null)
	    {
	    	orderedList.add(mediaType);
	    	return;
	    }
	    // With reverse set, right is visited first, which gives ascending q order.
	    travers(reverse?right:left);
	    orderedList.add(mediaType);
	    travers(reverse?left:right);
	}
}
