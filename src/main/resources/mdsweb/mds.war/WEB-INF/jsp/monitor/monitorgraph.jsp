<%@ page contentType="text/html" %>
<html><head><title>MDS - Graph</title></head>
<body>
<%@ include file="../menu.jspf" %>
<h2>Graph</h2>
<p><a href="<%= base %>/monitor/Monitor?view=graphwindow" target="graph">Open the graph window</a> |
<a href="<%= base %>/monitor/Monitor?view=flashconfig">Graph configuration</a></p>
</body></html>
