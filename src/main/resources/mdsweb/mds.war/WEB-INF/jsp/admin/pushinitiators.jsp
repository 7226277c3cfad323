<%@ page contentType="text/html" import="java.util.*,net.rim.shared.service.authorization.*,net.rim.shared.service.admin.DeviceMapping,net.rim.web.server.servlets.admincommands.accesscontrol.*" %>
<html><head><title>MDS - Push initiators</title></head>
<body>
<%@ include file="../menu.jspf" %>
<p><a href="<%= base %>/admin/AccessControl">Access control</a></p>
<h2>Push initiators</h2>
<% List initiators = (List) request.getAttribute("pushInitiators"); %>
<form method="post" action="<%= base %>/admin/PushInitiators">
<input type="hidden" name="submittedForm" value="pushInitiators"/>
<table border="1">
<% if (initiators != null) for (Iterator it = initiators.iterator(); it.hasNext(); ) { MDSPrincipal p = (MDSPrincipal) it.next(); %>
<tr><td><input type="checkbox" name="pi_<%= p.getName() %>"/></td><td><a href="<%= base %>/admin/PushInitiator?pi=<%= p.getName() %>"><%= p.getName() %></a></td><td><%= p.getDesc() %></td></tr>
<% } %>
</table>
<input type="submit" name="delete" value="Delete"/>
</form>
<p><a href="<%= base %>/admin/AddPushInitiator">Add a push initiator</a></p>
</body></html>
