<%@ page contentType="text/html" import="java.util.*,net.rim.shared.service.authorization.*,net.rim.shared.service.admin.DeviceMapping,net.rim.web.server.servlets.admincommands.accesscontrol.*" %>
<html><head><title>MDS - Assign push roles</title></head>
<body>
<%@ include file="../menu.jspf" %>
<p><a href="<%= base %>/admin/AccessControl">Access control</a></p>
<h2>Assign push roles</h2>
<% List roleData = (List) request.getAttribute("roles"); %>
<form method="post" action="<%= base %>/admin/AssignPushRoles">
<input type="hidden" name="submittedForm" value="assignPushRoles"/>
<table border="1">
<% if (roleData != null) for (Iterator it = roleData.iterator(); it.hasNext(); ) { RoleData r = (RoleData) it.next(); %>
<tr><td><%= r.getName() %></td>
<td><% if ("true".equals(r.getEnableAdd())) { %><input type="checkbox" name="add_<%= r.getName() %>"/> add<% } %></td>
<td><% if ("true".equals(r.getEnableRemove())) { %><input type="checkbox" name="remove_<%= r.getName() %>"/> remove<% } %></td></tr>
<% } %>
</table>
<input type="submit" name="assign" value="Assign"/>
</form>
</body></html>
