<%@ page contentType="text/html" %>
<html><head><title>MDS - Configuration</title></head>
<body>
<%@ include file="../menu.jspf" %>
<h2>Configuration</h2>
<ul>
<li><a href="<%= base %>/admin/ConfigureGeneralSettings">General</a></li>
<li><a href="<%= base %>/admin/ConfigureCachedSettings">Cache</a></li>
<li><a href="<%= base %>/admin/ConfigureHTTPSettings">HTTP</a></li>
<li><a href="<%= base %>/admin/ConfigureTLSSettings">TLS</a></li>
<li><a href="<%= base %>/admin/ConfigureOCSPSettings">OCSP</a></li>
<li><a href="<%= base %>/admin/ConfigureLDAPSettings">LDAP</a></li>
<li><a href="<%= base %>/admin/ConfigurePAPSettings">PAP</a></li>
<li><a href="<%= base %>/admin/ConfigureLoggingSettings">Logging</a></li>
<li><a href="<%= base %>/admin/RefreshConfiguration">Refresh</a></li>
</ul>
</body></html>
