<%@ page contentType="text/html" import="java.util.*,net.rim.shared.service.authorization.*,net.rim.shared.service.admin.DeviceMapping,net.rim.web.server.servlets.admincommands.accesscontrol.*" %>
<html><head><title>MDS - Pull role</title></head>
<body>
<%@ include file="../menu.jspf" %>
<p><a href="<%= base %>/admin/AccessControl">Access control</a></p>
<h2>Pull role</h2>
<% MDSRole role = (MDSRole) request.getAttribute("pullRole"); String name = role == null ? "" : role.getName(); %>
<form method="post" action="<%= base %>/admin/PullRole">
<input type="hidden" name="submittedForm" value="editPullRole"/>
<input type="hidden" name="role" value="<%= name %>"/>
Description <input type="text" name="description" value="<%= role == null ? "" : role.getDesc() %>"/>
<table border="1">
<% List urls = (List) session.getAttribute("urlData");
   if (urls != null) for (Iterator it = urls.iterator(); it.hasNext(); ) { UrlData u = (UrlData) it.next(); %>
<tr><td><input type="checkbox" name="url_<%= u.getIndex() %>"/></td><td><%= u.getService() %></td><td><%= u.getUrl() %></td><td><%= u.getPolicyString() %></td>
<td><a href="<%= base %>/admin/PullRole?role=<%= name %>&action=editPage&editUrlIndex=<%= u.getIndex() %>">Edit</a></td></tr>
<% } %>
</table>
<button name="action" value="addPage">Add a URL</button> <button name="action" value="deleteURL">Delete URLs</button>
<p><button name="action" value="update">Save</button></p>
</form>
</body></html>
