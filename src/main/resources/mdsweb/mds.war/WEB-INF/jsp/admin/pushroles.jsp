<%@ page contentType="text/html" import="java.util.*,net.rim.shared.service.authorization.*,net.rim.shared.service.admin.DeviceMapping,net.rim.web.server.servlets.admincommands.accesscontrol.*" %>
<html><head><title>MDS - Push roles</title></head>
<body>
<%@ include file="../menu.jspf" %>
<p><a href="<%= base %>/admin/AccessControl">Access control</a></p>
<h2>Push roles</h2>
<% List roles = (List) request.getAttribute("roles"); %>
<form method="post" action="<%= base %>/admin/Roles">
<input type="hidden" name="submittedForm" value="roles"/>
<input type="hidden" name="ispush" value="1"/>
<table border="1">
<% if (roles != null) for (Iterator it = roles.iterator(); it.hasNext(); ) { MDSRole r = (MDSRole) it.next(); %>
<tr><td><input type="checkbox" name="role_<%= r.getName() %>"/></td>
<td><a href="<%= base %>/admin/PushRole?role=<%= r.getName() %>"><%= r.getName() %></a></td><td><%= r.getDesc() %></td></tr>
<% } %>
</table>
<input type="submit" name="delete" value="Delete"/>
</form>
<p><a href="<%= base %>/admin/AddRole?ispush=1">Add a role</a></p>
</body></html>
