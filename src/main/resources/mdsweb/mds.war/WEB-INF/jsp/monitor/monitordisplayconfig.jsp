<%@ page contentType="text/html" %>
<html><head><title>MDS - Status display settings</title></head>
<body>
<%@ include file="../menu.jspf" %>
<h2>Status display settings</h2>
<% String configAction = base + "/monitor/MonitorDisplayConfig"; %>
<%@ include file="../statisticsconfig.jspf" %>
</body></html>
