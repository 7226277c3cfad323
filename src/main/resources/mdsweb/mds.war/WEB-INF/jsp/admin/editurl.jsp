<%@ page contentType="text/html" import="java.util.*,net.rim.shared.service.authorization.*,net.rim.shared.service.admin.DeviceMapping,net.rim.web.server.servlets.admincommands.accesscontrol.*" %>
<html><head><title>MDS - Edit a URL</title></head>
<body>
<%@ include file="../menu.jspf" %>
<p><a href="<%= base %>/admin/AccessControl">Access control</a></p>
<h2>Edit a URL</h2>
<form method="post" action="<%= base %>/admin/EditURL">
<input type="hidden" name="submittedForm" value="editURL"/>
<input type="hidden" name="role" value="<%= request.getAttribute("pullRoleName") %>"/>
<input type="hidden" name="editUrlIndex" value="<%= request.getAttribute("urlIndex") %>"/>
<select name="service">
<% List services = (List) session.getAttribute("MDSServices");
   if (services != null) for (Iterator it = services.iterator(); it.hasNext(); ) { MDSService s = (MDSService) it.next(); %>
<option value="<%= s.getName() %>"><%= s.getName() %></option>
<% } %>
</select>
URL <input type="text" name="url"/>
<select name="policy"><option value="<%= request.getAttribute("allowValue") %>">allow</option><option value="<%= request.getAttribute("denyValue") %>">deny</option></select>
<input type="submit" value="Save"/>
</form>
</body></html>
