<%@ page contentType="text/html" %>
<html><head><title>MDS - HTTP settings</title></head>
<body>
<%@ include file="../menu.jspf" %>
<h2>HTTP settings</h2>
<form method="post" action="<%= base %>/admin/CheckConfiguration">
<mds:propertyInputForm name="http">
  <mds:propertyInputGroup name="HTTP">
    <mds:propertyInput propertyName="application.handler.http.CookieSupport" propertyTitle="application.handler.http.CookieSupport"/>
    <mds:propertyInput propertyName="application.handler.http.AuthenticationSupport" propertyTitle="application.handler.http.AuthenticationSupport"/>
    <mds:propertyInput propertyName="application.handler.http.proxyEnabled" propertyTitle="application.handler.http.proxyEnabled"/>
    <mds:propertyInput propertyName="application.handler.http.proxyHost" propertyTitle="application.handler.http.proxyHost"/>
    <mds:propertyInput propertyName="application.handler.http.proxyPort" propertyTitle="application.handler.http.proxyPort"/>
    <mds:propertyInput propertyName="application.handler.http.server.connection.timeout" propertyTitle="application.handler.http.server.connection.timeout"/>
  </mds:propertyInputGroup>
</mds:propertyInputForm>
<input type="submit" value="Check"/>
</form>
</body></html>
