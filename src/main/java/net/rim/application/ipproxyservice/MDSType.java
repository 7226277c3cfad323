/*
 * Holds one process-wide MDSType chosen by a graph configuration. Like MDSMode, it stays null,
 * with every isX test false, until setType runs, and each later call replaces it.
 */
package net.rim.application.ipproxyservice;

public enum MDSType 
{
	MDSCS(),
	BBIM(),
	BBSIP(),
	BBM();
	
	private static MDSType type = null;
	
	public static void setType(MDSType t)
	{
		type = t;
	}

	public static MDSType getType()
	{
		return type;
	}
	
	public static boolean isMDSCS()
	{
		return MDSCS.equals(type);
	}
	
	public static boolean isBBIM()
	{
		return BBIM.equals(type);
	}
	
	public static boolean isBBSIP()
	{
		return BBSIP.equals(type);
	}
	
	/**
	 * Tests for BBM, the type the relay graph sets when the bbm feature is on.
	 */
	public static boolean isRimIm()
	{
		return BBM.equals(type);
	}
	
	/**
	 * Only MDSCS gets custom text, "MDS-CS"; the rest print their constant name, so main prints
	 * MDS-CS, BBIM, BBSIP, BBM.
	 */
	@Override
	public String toString()
	{
		switch (this)
		{			
			case MDSCS:
				return "MDS-CS"; 
			default:
				return super.toString();
		}
	}
	
	public static void main(String[] args) 
	{
		System.out.println(MDSCS.toString());
		System.out.println(BBIM.toString());
		System.out.println(BBSIP.toString());
		System.out.println(BBM.toString());
	}
}
