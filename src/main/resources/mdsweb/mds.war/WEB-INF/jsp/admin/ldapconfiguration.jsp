<%@ page contentType="text/html" %>
<html><head><title>MDS - LDAP settings</title></head>
<body>
<%@ include file="../menu.jspf" %>
<h2>LDAP settings</h2>
<form method="post" action="<%= base %>/admin/CheckConfiguration">
<mds:propertyInputForm name="ldap">
  <mds:propertyInputGroup name="LDAP">
    <mds:propertyInput propertyName="application.handler.ldap.DEFAULT_SERVER" propertyTitle="application.handler.ldap.DEFAULT_SERVER"/>
    <mds:propertyInput propertyName="application.handler.ldap.DEFAULT_PORT" propertyTitle="application.handler.ldap.DEFAULT_PORT"/>
    <mds:propertyInput propertyName="application.handler.ldap.DEFAULT_QUERY" propertyTitle="application.handler.ldap.DEFAULT_QUERY"/>
    <mds:propertyInput propertyName="application.handler.ldap.DEFAULT_LIMIT" propertyTitle="application.handler.ldap.DEFAULT_LIMIT"/>
  </mds:propertyInputGroup>
</mds:propertyInputForm>
<input type="submit" value="Check"/>
</form>
</body></html>
