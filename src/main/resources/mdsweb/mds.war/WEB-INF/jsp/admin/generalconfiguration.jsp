<%@ page contentType="text/html" %>
<html><head><title>MDS - General settings</title></head>
<body>
<%@ include file="../menu.jspf" %>
<h2>General settings</h2>
<form method="post" action="<%= base %>/admin/CheckConfiguration">
<mds:propertyInputForm name="general">
  <mds:propertyInputGroup name="General">
    <mds:propertyInput propertyName="MDSName" propertyTitle="MDSName"/>
    <mds:propertyInput propertyName="WebServer.listen.port" propertyTitle="WebServer.listen.port"/>
    <mds:propertyInput propertyName="WebServer.listen.sslport" propertyTitle="WebServer.listen.sslport"/>
    <mds:propertyInput propertyName="IPPP.push.listen.tcp.port" propertyTitle="IPPP.push.listen.tcp.port"/>
    <mds:propertyInput propertyName="SRP.Port" propertyTitle="SRP.Port"/>
    <mds:propertyInput propertyName="ACL.Mask" propertyTitle="ACL.Mask"/>
  </mds:propertyInputGroup>
</mds:propertyInputForm>
<input type="submit" value="Check"/>
</form>
</body></html>
