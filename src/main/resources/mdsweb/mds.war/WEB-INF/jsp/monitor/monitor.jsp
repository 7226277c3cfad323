<%@ page contentType="text/html" %>
<html><head><title>MDS - Monitor</title></head>
<body>
<%@ include file="../menu.jspf" %>
<h2>Monitor</h2>
<ul>
<li><a href="<%= base %>/monitor/Monitor?view=display">Alert status</a></li>
<li><a href="<%= base %>/monitor/Monitor?view=displayconfig">Status display settings</a></li>
<li><a href="<%= base %>/monitor/Monitor?view=config">Alert thresholds</a></li>
<li><a href="<%= base %>/monitor/Monitor?view=graph">Graph</a></li>
</ul>
<p>Central monitor: <%= request.getAttribute("monitorURL") %></p>
</body></html>
