<%@ page contentType="text/html" import="java.util.*,net.rim.shared.service.authorization.*,net.rim.shared.service.admin.DeviceMapping,net.rim.web.server.servlets.admincommands.accesscontrol.*" %>
<html><head><title>MDS - Push principals</title></head>
<body>
<%@ include file="../menu.jspf" %>
<p><a href="<%= base %>/admin/AccessControl">Access control</a></p>
<h2>Push principals</h2>
<% Collection principals = (Collection) request.getAttribute("pushPrincipals"); %>
<form method="post" action="<%= base %>/admin/PushPrincipals">
<input type="hidden" name="submittedForm" value="pushPrincipals"/>
<table border="1">
<% if (principals != null) for (Iterator it = principals.iterator(); it.hasNext(); ) { MDSPrincipal p = (MDSPrincipal) it.next(); %>
<tr><td><input type="checkbox" name="p_<%= p.getName() %>"/></td><td><%= p.getName() %></td><td>
<% MDSRole[] rs = p.getRoles(); for (int i = 0; rs != null && i < rs.length; i++) { %><%= rs[i].getName() %> <% } %></td></tr>
<% } %>
</table>
<input type="submit" name="assignRoles" value="Assign roles"/>
</form>
</body></html>
