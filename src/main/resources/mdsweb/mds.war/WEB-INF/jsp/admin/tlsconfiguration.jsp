<%@ page contentType="text/html" %>
<html><head><title>MDS - TLS settings</title></head>
<body>
<%@ include file="../menu.jspf" %>
<h2>TLS settings</h2>
<form method="post" action="<%= base %>/admin/CheckConfiguration">
<mds:propertyInputForm name="tls">
  <mds:propertyInputGroup name="TLS">
    <mds:propertyInput propertyName="application.handler.tls.allowUntrustedServer" propertyTitle="application.handler.tls.allowUntrustedServer"/>
    <mds:propertyInput propertyName="application.handler.tls.preventUnmatchedDomainName" propertyTitle="application.handler.tls.preventUnmatchedDomainName"/>
    <mds:propertyInput propertyName="application.handler.https.allowUntrustedServer" propertyTitle="application.handler.https.allowUntrustedServer"/>
  </mds:propertyInputGroup>
</mds:propertyInputForm>
<input type="submit" value="Check"/>
</form>
</body></html>
