<%@ page contentType="text/xml" import="java.util.*,net.rim.web.server.servlets.admincommands.monitor.StatisticMapping" %><?xml version="1.0" encoding="UTF-8"?>
<mappings>
<% List mappings = (List) request.getAttribute("mappings");
   if (mappings != null) for (Iterator it = mappings.iterator(); it.hasNext(); ) {
     StatisticMapping m = (StatisticMapping) it.next(); %>
  <mapping name="<%= m.getName() %>" statistic="<%= m.getStatistic() %>" operation="<%= m.getOperation() %>" color="<%= m.getColor() %>"/>
<% } %>
</mappings>
