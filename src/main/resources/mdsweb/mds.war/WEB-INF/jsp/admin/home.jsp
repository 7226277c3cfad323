<%@ page contentType="text/html" import="java.util.*,net.rim.shared.service.admin.MDSConfiguration" %>
<html><head><title>MDS - Home</title></head>
<body>
<%@ include file="../menu.jspf" %>
<h2>MDS Administration</h2>
<% MDSConfiguration current = (MDSConfiguration) session.getAttribute("currentConfiguration");
   Collection configs = (Collection) session.getAttribute("configurations"); %>
<p>Current server: <%= current == null ? "" : current.getName() %></p>
<form method="post" action="<%= base %>/admin/ChangeServer">
<select name="currentConfiguration">
<% if (configs != null) for (Iterator it = configs.iterator(); it.hasNext(); ) {
     MDSConfiguration c = (MDSConfiguration) it.next(); %>
  <option value="<%= c.getName() %>"<%= (current != null && c.getName().equals(current.getName())) ? " selected" : "" %>><%= c.getName() %></option>
<% } %>
</select>
<input type="submit" value="Change server"/>
</form>
</body></html>
