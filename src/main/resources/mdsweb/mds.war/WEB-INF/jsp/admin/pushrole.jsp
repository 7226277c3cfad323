<%@ page contentType="text/html" import="java.util.*,net.rim.shared.service.authorization.*,net.rim.shared.service.admin.DeviceMapping,net.rim.web.server.servlets.admincommands.accesscontrol.*" %>
<html><head><title>MDS - Push role</title></head>
<body>
<%@ include file="../menu.jspf" %>
<p><a href="<%= base %>/admin/AccessControl">Access control</a></p>
<h2>Push role</h2>
<% MDSRole role = (MDSRole) request.getAttribute("pushRole"); String name = role == null ? "" : role.getName(); %>
<form method="post" action="<%= base %>/admin/PushRole">
<input type="hidden" name="submittedForm" value="editPushRole"/>
<input type="hidden" name="role" value="<%= name %>"/>
Description <input type="text" name="description" value="<%= role == null ? "" : role.getDesc() %>"/>
<h3>Devices</h3>
<% Collection mappings = (Collection) request.getAttribute("mappings");
   if (mappings != null) for (Iterator it = mappings.iterator(); it.hasNext(); ) { DeviceMapping m = (DeviceMapping) it.next(); %>
<input type="checkbox" name="email_<%= m.getEmail() %>"/> <%= m.getEmail() %><br/>
<% } %>
<h3>Groups</h3>
<% Collection groups = (Collection) request.getAttribute("groups");
   if (groups != null) for (Iterator it = groups.iterator(); it.hasNext(); ) { Object g = it.next(); %>
<input type="checkbox" name="group_<%= g %>"/> <%= g %><br/>
<% } %>
<h3>URIs</h3>
<% Collection uris = (Collection) request.getAttribute("uris");
   if (uris != null) for (Iterator it = uris.iterator(); it.hasNext(); ) { Object u = it.next(); %>
<input type="checkbox" name="uri_<%= u %>"/> <%= u %><br/>
<% } %>
<button name="action" value="addURIPage">Add a URI</button> <button name="action" value="deleteURI">Delete URIs</button>
<h3>Ports</h3>
<% Collection ports = (Collection) request.getAttribute("ports");
   if (ports != null) for (Iterator it = ports.iterator(); it.hasNext(); ) { Object p = it.next(); %>
<input type="checkbox" name="port_<%= p %>"/> <%= p %><br/>
<% } %>
<button name="action" value="addPortPage">Add a port</button> <button name="action" value="deletePort">Delete ports</button>
<p><button name="action" value="update">Save</button></p>
</form>
</body></html>
