<%@ page contentType="text/html" import="java.util.*,net.rim.web.server.servlets.admincommands.configuration.PropertyValues" %>
<html><head><title>MDS - Confirm configuration</title></head>
<body>
<%@ include file="../menu.jspf" %>
<h2>Confirm the changes</h2>
<table border="1">
<tr><th>Setting</th><th>Old value</th><th>New value</th></tr>
<% List changed = (List) request.getAttribute("changedPropertyValues");
   if (changed != null) for (Iterator it = changed.iterator(); it.hasNext(); ) {
     PropertyValues v = (PropertyValues) it.next(); %>
<tr><td><%= v.getDisplayName() %></td><td><%= v.getPreviousValue() %></td><td><%= v.getNewValue() %></td></tr>
<% } %>
</table>
<form method="post" action="<%= base %>/admin/SaveConfiguration">
<input type="submit" name="action" value="save"/>
<input type="submit" name="action" value="cancel"/>
</form>
</body></html>
