/*
 * Log target that sends formatted events to a remote host and port through a RemoteLogClient or a
 * LegacyLogClient, chosen by useRemoteClient. The constructor stores the server and picks a
 * formatter from the format name. startTarget then creates the client and starts a thread running
 * this target. Server changes made while running are passed on to the live client.
 */
package net.rim.shared.service.log;

class RemoteClientLogTarget
   extends AbstractLogTarget {
   
   private String format = null;
   String host;
   int port;
   boolean useRemoteClient;
   
   RemoteClientLogTarget( String host, int port, int maxCachedEvents, boolean useRemoteClient )
   {
      this( host, port, maxCachedEvents, useRemoteClient, "mds" );
   }

   RemoteClientLogTarget( String host, int port, int maxCachedEvents, boolean useRemoteClient, String format )
   {
      super( maxCachedEvents );
      // The queue limit is set to 1000 here, independent of maxCachedEvents.
      queueLimit = 1000;
      this.useRemoteClient = useRemoteClient;
      setServer( host, port );
      this.host = host;
      setFormat( format );
   }

   public void setServer( String server, int port )
   {
      this.host = server;
      this.port = port;
      if ( running ) {
         // The cast has to match the client type that startTarget created, which was chosen by
         // this same useRemoteClient flag.
         if ( useRemoteClient ) {
            ((RemoteLogClient)logger).setHost( server );
            ((RemoteLogClient)logger).setPort( port );
         } else {
            ((LegacyLogClient)logger).setHost( server );
            ((LegacyLogClient)logger).setPort( port );
         }
      } 
   }

   public void setFormat( String format )
   {
      if ( format == null ) {
         format = "";
      }
      if (!format.equals( this.format )) { // if format hasn't changed nothing to do
         this.format = format;

         // Names are matched case-sensitively: "HTML" selects HtmlLogFormatter, but "html" falls
         // through to the plain formatter, as do null and the empty name.
         if (this.format.equals( "" )) {
            formatter = new PlainLogFormatter();
         } else if (this.format.equals( "bes" )) {
            formatter = new BesLogFormatter();
         } else if (this.format.equals( "HTML" )) {
            formatter = new HtmlLogFormatter();
         } else if (this.format.equals( "XML" )) {
            formatter = new XmlLogFormatter();
         } else {
            formatter = new PlainLogFormatter();
         }
      }
   }

   public void startTarget( )
   {
      if ( !isRunning( ) ) {
         if ( useRemoteClient ) {
            logger = new RemoteLogClient( host, port );
         } else {
            logger = new LegacyLogClient( host, port );
         }
         running   = true;
         thread = new Thread( this, "RemoteClientLogTarget" );
         thread.start( );
      }
   }
}
