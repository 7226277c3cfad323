<%@ page contentType="text/html" %>
<html><head><title>MDS - Graph window</title>
<meta http-equiv="refresh" content="<%= 60 * Integer.parseInt(String.valueOf(request.getAttribute("refreshFrequency"))) %>"/></head>
<body>
<p>Statistics are refreshed every <%= request.getAttribute("refreshFrequency") %> minute(s);
the series are listed by <a href="<%= request.getContextPath() %>/monitor/Monitor?view=flashconfig">the graph configuration</a>.</p>
</body></html>
