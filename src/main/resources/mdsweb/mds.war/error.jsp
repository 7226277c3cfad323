<%@ page isErrorPage="true" contentType="text/html" %>
<% Throwable failure = (Throwable) request.getAttribute("javax.servlet.jsp.jspException");
   if (failure == null) failure = exception; %>
<html><head><title>MDS - Error</title></head>
<body>
<h2>Error</h2>
<p><%= failure == null ? "Unknown error" : String.valueOf(failure.getMessage()) %></p>
<p><a href="<%= request.getContextPath() %>/admin/Home">Home</a></p>
</body></html>
