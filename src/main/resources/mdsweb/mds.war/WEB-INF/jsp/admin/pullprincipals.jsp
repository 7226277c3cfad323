<%@ page contentType="text/html" import="java.util.*,net.rim.shared.service.authorization.*,net.rim.shared.service.admin.DeviceMapping,net.rim.web.server.servlets.admincommands.accesscontrol.*" %>
<html><head><title>MDS - Pull principals</title></head>
<body>
<%@ include file="../menu.jspf" %>
<p><a href="<%= base %>/admin/AccessControl">Access control</a></p>
<h2>Pull principals</h2>
<% Collection principals = (Collection) request.getAttribute("pullPrincipals"); %>
<form method="post" action="<%= base %>/admin/PullPrincipals">
<input type="hidden" name="submittedForm" value="pullPrincipals"/>
<table border="1">
<% if (principals != null) for (Iterator it = principals.iterator(); it.hasNext(); ) { MDSPrincipal p = (MDSPrincipal) it.next(); %>
<tr><td><input type="checkbox" name="p_<%= p.getName() %>"/></td><td><%= p.getName() %></td><td>
<% MDSRole[] rs = p.getRoles(); for (int i = 0; rs != null && i < rs.length; i++) { %><%= rs[i].getName() %> <% } %></td></tr>
<% } %>
</table>
<input type="submit" name="assignRoles" value="Assign roles"/>
</form>
</body></html>
