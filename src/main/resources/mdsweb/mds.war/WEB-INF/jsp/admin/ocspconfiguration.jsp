<%@ page contentType="text/html" %>
<html><head><title>MDS - OCSP settings</title></head>
<body>
<%@ include file="../menu.jspf" %>
<h2>OCSP settings</h2>
<form method="post" action="<%= base %>/admin/CheckConfiguration">
<mds:propertyInputForm name="ocsp">
  <mds:propertyInputGroup name="OCSP">
    <mds:propertyInput propertyName="application.handler.StatusProviders.OCSP.UseDeviceResponders" propertyTitle="application.handler.StatusProviders.OCSP.UseDeviceResponders"/>
    <mds:propertyInput propertyName="application.handler.StatusProviders.OCSP.UseCertResponders" propertyTitle="application.handler.StatusProviders.OCSP.UseCertResponders"/>
    <mds:propertyInput propertyName="application.handler.StatusProviders.OCSP.Responder.Default" propertyTitle="application.handler.StatusProviders.OCSP.Responder.Default"/>
  </mds:propertyInputGroup>
</mds:propertyInputForm>
<input type="submit" value="Check"/>
</form>
</body></html>
