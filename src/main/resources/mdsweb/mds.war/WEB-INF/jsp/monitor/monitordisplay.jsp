<%@ page contentType="text/html" import="java.util.*,net.rim.web.server.servlets.admincommands.monitor.MonitorDisplayConfiguration" %>
<html><head><title>MDS - Alert status</title></head>
<body>
<%@ include file="../menu.jspf" %>
<h2>Alert status</h2>
<% MonitorDisplayConfiguration displayConfig = (MonitorDisplayConfiguration) session.getAttribute("statDisplayConfig");
   if (displayConfig != null && displayConfig.getStatusMaps() != null) { %>
<mds:statusTable statusMaps="<%= displayConfig.getStatusMaps() %>" title="Status"/>
<% } %>
<h3>Current alerts</h3>
<p><%= request.getAttribute("currentAlerts") %></p>
<h3>History</h3>
<p><%= request.getAttribute("alertHistory") %></p>
<p><a href="<%= base %>/monitor/Monitor?view=display&amp;clearHistory=true">Clear history</a></p>
</body></html>
