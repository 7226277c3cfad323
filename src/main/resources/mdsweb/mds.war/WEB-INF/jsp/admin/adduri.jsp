<%@ page contentType="text/html" import="java.util.*,net.rim.shared.service.authorization.*,net.rim.shared.service.admin.DeviceMapping,net.rim.web.server.servlets.admincommands.accesscontrol.*" %>
<html><head><title>MDS - Add a URI</title></head>
<body>
<%@ include file="../menu.jspf" %>
<p><a href="<%= base %>/admin/AccessControl">Access control</a></p>
<h2>Add a URI</h2>
<form method="post" action="<%= base %>/admin/AddURI">
<input type="hidden" name="submittedForm" value="addURI"/>
<input type="hidden" name="role" value="<%= request.getAttribute("pushRoleName") %>"/>
URI <input type="text" name="uri"/> <input type="submit" value="Add"/>
</form>
</body></html>
