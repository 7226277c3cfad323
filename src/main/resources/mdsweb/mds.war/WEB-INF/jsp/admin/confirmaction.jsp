<%@ page contentType="text/html" import="java.util.*" %>
<html><head><title>MDS - Confirm</title></head>
<body>
<%@ include file="../menu.jspf" %>
<h2>Confirm the change</h2>
<% List changes = (List) session.getAttribute("changeList");
   if (changes != null) for (Iterator it = changes.iterator(); it.hasNext(); ) { %>
<p><%= it.next() %></p>
<% } %>
<form method="post" action="<%= base %>/admin/<%= request.getAttribute("actionWebCommand") %>">
<input type="submit" name="action" value="Ok"/>
<input type="submit" name="action" value="Cancel"/>
</form>
</body></html>
