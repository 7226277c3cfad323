<%@ page contentType="text/html" %>
<html><head><title>MDS - Configure statistics</title></head>
<body>
<%@ include file="../menu.jspf" %>
<h2>Configure the statistics display</h2>
<% String configAction = base + "/admin/ConfigureStatistics"; %>
<%@ include file="../statisticsconfig.jspf" %>
</body></html>
