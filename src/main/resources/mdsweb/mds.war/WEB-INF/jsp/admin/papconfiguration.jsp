<%@ page contentType="text/html" %>
<html><head><title>MDS - PAP settings</title></head>
<body>
<%@ include file="../menu.jspf" %>
<h2>PAP settings</h2>
<form method="post" action="<%= base %>/admin/CheckConfiguration">
<mds:propertyInputForm name="pap">
  <mds:propertyInputGroup name="PAP">
    <mds:propertyInput propertyName="WebServer.servlet.push.host" propertyTitle="WebServer.servlet.push.host"/>
    <mds:propertyInput propertyName="push.message.failOnAnyInvalidTarget" propertyTitle="push.message.failOnAnyInvalidTarget"/>
  </mds:propertyInputGroup>
</mds:propertyInputForm>
<input type="submit" value="Check"/>
</form>
</body></html>
