/*
 * Sends log output to a remote host and port, through a BesRemoteClient when useBes is set and a
 * RemoteClient otherwise. A formatter is picked by format name. Once opened, setHostPort passes a
 * new address on to the live client.
 */
package net.rim.shared.service.log;

class  RemoteClientLogTarget
 extends BaseLogTarget
{
	int			 port;
	String		 host;
	boolean		 useBes;
	private String format = null;

	RemoteClientLogTarget(String host, int port, int classes, boolean useBes)
	{
		this(host, port, classes, useBes, "mds");
	}

	RemoteClientLogTarget(String host,
	                      int port,
	                      int classes,
	                      boolean useBes,
	                      String format)
	{
		super(classes);
		interval = 1000;
		this.useBes = useBes;
		setHostPort(host, port);
		this.host = host;
		setFormat(format);
	}

	public void setHostPort(String host, int port)
	{
		this.host = host;
		this.port = port;
		// Before open() there is no client yet, so only the fields are kept for open() to read.
		if (opened)
		{
			if (useBes)
			{
				(( BesRemoteClient ) output).setHost(host);
				(( BesRemoteClient ) output).setPort(port);
			}
			else
			{
				(( RemoteClient ) output).setHost(host);
				(( RemoteClient ) output).setPort(port);
			}
		}
	}

	public void setFormat(String format)
	{
		if (format == null)
			format = "";
		// format starts null, so the first call always builds a formatter, and repeating the same
		// name keeps it; the default "mds" matches no case and falls to PlainFormatter.
		if (!format.equals(this.format))
		{
			this.format = format;
			if (this.format.equals(""))
			{
				formatter = new PlainFormatter();
			}
			else if (this.format.equals("bes"))
			{
				formatter = new BesFormatter();
			}
			else if (this.format.equals("HTML"))
			{
				formatter = new HtmlFormatter();
			}
			else if (this.format.equals("XML"))
			{
				formatter = new XmlFormatter();
			}
			else
			{
				formatter = new PlainFormatter();
			}
		}
	}

	public void open()
	{
		if (isOpen())
			return;

		if (useBes)
			output = new BesRemoteClient(host, port);
		else
			output = new RemoteClient(host, port);
		// output is assigned before opened is set, so setHostPort never casts a client that hasn't
		// been built.
		opened  = true;
		thread = new Thread(this, "RemoteClientLogTarget");
		thread.start();
	}
}
