<%@ page contentType="text/html" import="java.util.*,net.rim.shared.service.authorization.*,net.rim.shared.service.admin.DeviceMapping,net.rim.web.server.servlets.admincommands.accesscontrol.*" %>
<html><head><title>MDS - Add a port</title></head>
<body>
<%@ include file="../menu.jspf" %>
<p><a href="<%= base %>/admin/AccessControl">Access control</a></p>
<h2>Add a port</h2>
<form method="post" action="<%= base %>/admin/AddPort">
<input type="hidden" name="submittedForm" value="addPort"/>
<input type="hidden" name="role" value="<%= request.getAttribute("pushRoleName") %>"/>
Port <input type="text" name="port"/> <input type="submit" value="Add"/>
</form>
</body></html>
