<%@ page contentType="text/html" import="java.util.*,net.rim.shared.service.authorization.*,net.rim.shared.service.admin.DeviceMapping,net.rim.web.server.servlets.admincommands.accesscontrol.*" %>
<html><head><title>MDS - Push initiator</title></head>
<body>
<%@ include file="../menu.jspf" %>
<p><a href="<%= base %>/admin/AccessControl">Access control</a></p>
<h2>Push initiator</h2>
<% MDSPrincipal p = (MDSPrincipal) request.getAttribute("pushInitiator"); %>
<form method="post" action="<%= base %>/admin/PushInitiator">
<input type="hidden" name="submittedForm" value="editPushInitiator"/>
<input type="hidden" name="pi" value="<%= p == null ? "" : p.getName() %>"/>
Description <input type="text" name="description" value="<%= p == null ? "" : p.getDesc() %>"/>
Password <input type="password" name="password"/>
<input type="submit" name="update" value="Save"/>
</form>
</body></html>
