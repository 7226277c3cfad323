<%@ page contentType="text/html" import="java.util.*,net.rim.shared.service.authorization.*,net.rim.shared.service.admin.DeviceMapping,net.rim.web.server.servlets.admincommands.accesscontrol.*" %>
<html><head><title>MDS - Add a push initiator</title></head>
<body>
<%@ include file="../menu.jspf" %>
<p><a href="<%= base %>/admin/AccessControl">Access control</a></p>
<h2>Add a push initiator</h2>
<form method="post" action="<%= base %>/admin/AddPushInitiator">
<input type="hidden" name="submittedForm" value="addPushInitiator"/>
Name <input type="text" name="name"/> Password <input type="password" name="password"/> Description <input type="text" name="description"/>
<input type="submit" name="add" value="Add"/>
</form>
</body></html>
