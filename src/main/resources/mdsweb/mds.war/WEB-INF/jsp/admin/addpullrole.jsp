<%@ page contentType="text/html" import="java.util.*,net.rim.shared.service.authorization.*,net.rim.shared.service.admin.DeviceMapping,net.rim.web.server.servlets.admincommands.accesscontrol.*" %>
<html><head><title>MDS - Add a pull role</title></head>
<body>
<%@ include file="../menu.jspf" %>
<p><a href="<%= base %>/admin/AccessControl">Access control</a></p>
<h2>Add a pull role</h2>
<form method="post" action="<%= base %>/admin/AddRole">
<input type="hidden" name="submittedForm" value="addRole"/>
Name <input type="text" name="name"/> Description <input type="text" name="description"/>
<input type="submit" name="add" value="Add"/>
</form>
</body></html>
