<%@ page contentType="text/html" import="java.util.*,net.rim.shared.service.admin.DeviceMapping" %>
<html><head><title>MDS - Device mappings</title></head>
<body>
<%@ include file="../menu.jspf" %>
<h2>Device mappings</h2>
<form method="post" action="<%= base %>/admin/DeleteDeviceMappings">
<table border="1">
<tr><th></th><th>Email</th><th>PIN</th></tr>
<% List mappings = (List) session.getAttribute("deviceMappings");
   if (mappings != null) for (int i = 0; i < mappings.size(); i++) {
     DeviceMapping m = (DeviceMapping) mappings.get(i); %>
<tr><td><input type="checkbox" name="deleteMapping" value="<%= i %>"/></td><td><%= m.getEmail() %></td><td><%= m.getPINString() %></td></tr>
<% } %>
</table>
<input type="submit" value="Delete"/>
</form>
<form method="post" action="<%= base %>/admin/AddDeviceMapping">
Email <input type="text" name="email"/> PIN <input type="text" name="pin"/>
<input type="submit" value="Add"/>
</form>
<p><a href="<%= base %>/admin/FlushDeviceMappings">Reload the mappings</a></p>
</body></html>
