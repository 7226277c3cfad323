<%@ page contentType="text/html" %>
<html><head><title>MDS - Cache settings</title></head>
<body>
<%@ include file="../menu.jspf" %>
<h2>Cache settings</h2>
<form method="post" action="<%= base %>/admin/CheckConfiguration">
<mds:propertyInputForm name="cached">
  <mds:propertyInputGroup name="Cache">
    <mds:propertyInput propertyName="application.cache.expiry.threads" propertyTitle="application.cache.expiry.threads"/>
    <mds:propertyInput propertyName="application.cache.expiry.after.hours" propertyTitle="application.cache.expiry.after.hours"/>
    <mds:propertyInput propertyName="application.cache.expiry.sweeper.minutes" propertyTitle="application.cache.expiry.sweeper.minutes"/>
    <mds:propertyInput propertyName="push.cache.size" propertyTitle="push.cache.size"/>
  </mds:propertyInputGroup>
</mds:propertyInputForm>
<input type="submit" value="Check"/>
</form>
</body></html>
