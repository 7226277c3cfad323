<%@ page contentType="text/html" import="net.rim.web.server.servlets.admincommands.statistics.StatisticsDisplayConfiguration" %>
<html><head><title>MDS - Statistics</title></head>
<body>
<%@ include file="../menu.jspf" %>
<h2>Statistics</h2>
<p><a href="<%= base %>/admin/ConfigureStatistics">Configure the display</a> |
<a href="<%= base %>/admin/ShowCustomStatistics">Custom statistics</a></p>
<% StatisticsDisplayConfiguration displayConfig = (StatisticsDisplayConfiguration) session.getAttribute(StatisticsDisplayConfiguration.SESSION_KEY);
   if (displayConfig != null) { %>
<mds:statisticsTable>
  <mds:statisticsVariables statisticsVariables="<%= displayConfig.getDisplayStatistics() %>"/>
  <mds:statisticsIntervals intervals="<%= displayConfig.getDisplayIntervals() %>"/>
  <mds:standardTableLayout title="Statistics"/>
</mds:statisticsTable>
<% } %>
</body></html>
