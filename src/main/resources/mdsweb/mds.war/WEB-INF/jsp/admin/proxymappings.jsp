<%@ page contentType="text/html" import="java.util.*" %>
<html><head><title>MDS - Proxy mappings</title></head>
<body>
<%@ include file="../menu.jspf" %>
<h2>Proxy mappings</h2>
<form method="post" action="<%= base %>/admin/ValidateProxyMapping">
<table border="1">
<tr><th></th><th>URL pattern, proxy</th></tr>
<% List mappings = (List) session.getAttribute("proxyMappings");
   if (mappings != null) for (int i = 0; i < mappings.size(); i++) { %>
<tr><td><input type="checkbox" name="deleteMapping" value="<%= i %>"/></td><td><%= mappings.get(i) %></td></tr>
<% } %>
</table>
<input type="submit" name="action" value="Delete"/>
</form>
<form method="post" action="<%= base %>/admin/ValidateProxyMapping">
<input type="hidden" name="urlregextype" value="custom"/>
URL <input type="text" name="customurlregex"/>
<select name="regextype"><option value="simple">simple</option><option value="regex">regular expression</option></select><br/>
<select name="proxyType"><option value="custom">proxy</option><option value="direct">direct</option></select>
<input type="text" name="proxyString"/>
<input type="submit" name="action" value="Add"/>
</form>
<p><a href="<%= base %>/admin/FlushProxyMappings">Reload the mappings</a></p>
</body></html>
