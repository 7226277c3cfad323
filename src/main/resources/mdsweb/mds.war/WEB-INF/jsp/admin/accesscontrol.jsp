<%@ page contentType="text/html" import="java.util.*,net.rim.shared.service.authorization.*,net.rim.shared.service.admin.DeviceMapping,net.rim.web.server.servlets.admincommands.accesscontrol.*" %>
<html><head><title>MDS - Access control</title></head>
<body>
<%@ include file="../menu.jspf" %>
<p><a href="<%= base %>/admin/AccessControl">Access control</a></p>
<h2>Access control</h2>
<ul>
<li><a href="<%= base %>/admin/Roles?ispush=1">Push roles</a></li>
<li><a href="<%= base %>/admin/PushInitiators">Push initiators</a></li>
<li><a href="<%= base %>/admin/PushPrincipals">Push principals</a></li>
<li><a href="<%= base %>/admin/Roles">Pull roles</a></li>
<li><a href="<%= base %>/admin/PullPrincipals">Pull principals</a></li>
</ul>
</body></html>
