<%@ page contentType="text/html" %>
<html><head><title>MDS - Logging settings</title></head>
<body>
<%@ include file="../menu.jspf" %>
<h2>Logging settings</h2>
<form method="post" action="<%= base %>/admin/CheckConfiguration">
<mds:propertyInputForm name="logging">
  <mds:propertyInputGroup name="Logging">
    <mds:propertyInput propertyName="Logging.file.location" propertyTitle="Logging.file.location"/>
    <mds:propertyInput propertyName="Logging.file.size" propertyTitle="Logging.file.size"/>
    <mds:propertyInput propertyName="Logging.file.log.level" propertyTitle="Logging.file.log.level"/>
    <mds:propertyInput propertyName="IPPP.logging" propertyTitle="IPPP.logging"/>
    <mds:propertyInput propertyName="SRP.logging" propertyTitle="SRP.logging"/>
  </mds:propertyInputGroup>
</mds:propertyInputForm>
<input type="submit" value="Check"/>
</form>
</body></html>
