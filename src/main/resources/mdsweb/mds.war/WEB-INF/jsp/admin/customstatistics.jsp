<%@ page contentType="text/html" %>
<html><head><title>MDS - Custom statistics</title></head>
<body>
<%@ include file="../menu.jspf" %>
<h2>Custom statistics</h2>
<p><a href="<%= base %>/admin/ConfigureStatistics">Choose the statistics and intervals</a>, then
<a href="<%= base %>/admin/Statistics">show them</a>.</p>
</body></html>
