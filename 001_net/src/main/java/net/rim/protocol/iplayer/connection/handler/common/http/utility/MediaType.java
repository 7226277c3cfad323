/*
 * Parses a media type string such as "text/html;q=0.5;level=1" into a MediaRange, a q value and an
 * ordered list of the other parameters, and can write it back out in that form. Comparison methods
 * combine range coverage, exact equality and parameter counts to rank one type against another.
 * The left and right fields only hold links to other MediaType objects, which callers set to build
 * a binary tree.
 */
package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class MediaType 
{
	private MediaRange mediaRange;
	private ArrayList acceptExtensions;
	/**
	 * Stays 1.0 when no q parameter is given or its value fails to parse; append writes q only
	 * when it differs from 1.0.
	 */
	private float qValue=1.0f;
	private MediaType rightMediaType;
	private MediaType leftMediaType;
	
	public MediaType()
	{
		parse("");
	}
	public MediaType(String mediaTypeString)
	{
		parse(mediaTypeString);
	}
	
 	public StringBuffer append(StringBuffer sb)
	{
		mediaRange.append(sb);
		
		if(qValue!=1.0f)
		{
			// US symbols force a '.' separator, and at most three fraction digits are written, so
			// 0.5f gives "0.5" and 0.12345f gives "0.123".
			DecimalFormat df = new DecimalFormat("#,##0.###", new DecimalFormatSymbols(Locale.US));
			df.setMaximumFractionDigits(3);	
			String qValueS = df.format(qValue);
			sb.append(';').append('q').append('=').append(qValueS);
		}
		int acceptExtensionsSize = acceptExtensions.size();			
		for(int i=0;i<acceptExtensionsSize;i++)
			sb.append(';').append((String)acceptExtensions.get(i));
		
		return sb;
	}
	
	public boolean covers(MediaType mediaType)
	{
		// An equal type is never reported as covered, so a type never covers itself.
		if(equals(mediaType))
			return false;
		return mediaRange.covers(mediaType.getMediaRange());
	}
	public boolean equals(Object obj)
	{
		if(obj instanceof MediaType)
		{
			MediaType input=(MediaType)obj;
			if(this.mediaRange.equals(input.getMediaRange()))
			{
				// q values must match exactly, and the extensions must match in the same order
				// with case-sensitive string equality.
				if(this.qValue==input.getQValue())
				{
					ArrayList list = input.getAcceptExtensions();
					if(this.acceptExtensions.size()==list.size())
					{
						boolean returnMe = true;
						for(int i=0,size=this.acceptExtensions.size();i<size;i++)
						{
							if(!acceptExtensions.get(i).equals(list.get(i)))
								returnMe = false;
						}
						return returnMe;
					}
				}
			}
		}
		return false;
	}
	public ArrayList getAcceptExtensions() 
	{
		return acceptExtensions;
	}
	public MediaType getLeftMediaType() 
	{
		return leftMediaType;
	}
	public MediaRange getMediaRange() 
	{
		return mediaRange;
	}
	public int getNumberOfParameters()
	{
		return this.acceptExtensions.size();
	}
	public float getQValue() 
	{
		return qValue;
	}
	public MediaType getRightMediaType() 
	{
		return rightMediaType;
	}
	public int hashCode()
	{
		// Lowercasing with a fixed locale keeps the hash the same whatever the default locale is.
		return this.toString().toLowerCase(java.util.Locale.ENGLISH).hashCode();
	}
	public boolean hasLessPararmeters(MediaType key)
	{
		// True only when this type has strictly fewer parameters than key.
		return !hasSameNumberOfPararmeters(key) && !hasMorePararmeters(key);
	}
	public boolean hasMorePararmeters(MediaType key)
	{
		return acceptExtensions.size()>key.getAcceptExtensions().size();
	}
	public boolean hasSameNumberOfPararmeters(MediaType key)
	{
		return acceptExtensions.size() == key.getAcceptExtensions().size();
	}
	public boolean isMoreSpecificThan(MediaType input)
	{
		// True when input covers this type and either the ranges differ or this type has more
		// extensions than input.
		return !equals(input)&&input.covers(this)&&(!mediaRange.equals(input.getMediaRange())||acceptExtensions.size()>input.getAcceptExtensions().size());
	}	
	private void parse(String mediaTypeString)
	{
		// A null string leaves mediaRange and acceptExtensions null.
		if(mediaTypeString==null)
			return;
		mediaTypeString=mediaTypeString.trim();
		
		StringTokenizer mediaParams = new StringTokenizer(mediaTypeString,";");
		
		// create acceptExtensions
		acceptExtensions = new ArrayList();
		
		// create mediaRange
		String mediaRangeStr = mediaParams.hasMoreTokens()?(String)mediaParams.nextToken():mediaTypeString;
		// The text before the first ';' is the range; an empty string yields no tokens, so the
		// whole empty string is passed on.
		mediaRange = new MediaRange(mediaRangeStr);

		// create qvalue and accept parameters
		while(mediaParams.hasMoreTokens())
		{
			String mediaParam = ((String)mediaParams.nextToken()).trim();
			// For "q=0.8" the name is "q" and the value is "0.8"; any other pair, such as
			// "level=1", is kept whole as one trimmed extension.
			StringTokenizer mediaParamToken = new StringTokenizer(mediaParam,"=");
			if(mediaParamToken.hasMoreTokens())
			{
				String name,value;
				try
				{
					name = (String)mediaParamToken.nextToken();
					value = (String)mediaParamToken.nextToken();
				}
				catch(NoSuchElementException e)
				{
					// A parameter with no value, such as "foo", ends parsing, so it and every
					// later parameter are dropped.
					break;
				}
				if("q".equalsIgnoreCase(name))
				{
					try
					{
						qValue = Float.parseFloat(value);
					}
					catch(NumberFormatException e)
					{;}
				}
				else
					acceptExtensions.add(mediaParam);
			}
		}
		
		// clean up
		mediaRangeStr = null;
		mediaParams = null;
		mediaParams = null;
		mediaTypeString = null;
	}
	public void setAcceptExtensions(ArrayList acceptExtensions) 
	{
		this.acceptExtensions = acceptExtensions;
	}
	public void setLeftMediaType(MediaType leftMediaType) 
	{
		this.leftMediaType = leftMediaType;
	}
	public void setMediaRange(MediaRange mediaRange) 
	{
		this.mediaRange = mediaRange;
	}
	public void setQValue(float value) 
	{
		qValue = value;
	}
	public void setRightMediaType(MediaType rightMediaType) 
	{
		this.rightMediaType = rightMediaType;
	}
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		append(sb);
		return sb.toString();
	}
}
