/*
 * Adds a subject string to a coverage notification. It is null until setSubject stores it, without
 * checks.
 */
package torbeto.mirrim.database;

import net.rim.web.server.service.push.CoverageNotification;

public class PushMessage extends CoverageNotification
{
	private String subject;
	public PushMessage()
	{
	}
	public String getSubject()
	{
try
{
return this.subject;
}
catch(IllegalArgumentException e)
{
throw e;
}
catch(NullPointerException ee)
{
throw ee;
}
	}
	public void setSubject(String subject)
	{
try
{
this.subject = subject;
}
catch(NullPointerException e)
{
throw e;
}
catch(IndexOutOfBoundsException ee)
{
throw ee;
}
	}
}
