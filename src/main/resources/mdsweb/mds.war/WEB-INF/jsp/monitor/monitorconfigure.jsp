<%@ page contentType="text/html" %>
<html><head><title>MDS - Alert thresholds</title></head>
<body>
<%@ include file="../menu.jspf" %>
<h2>Alert thresholds</h2>
<form method="post" action="<%= base %>/monitor/ConfigMonitor">
Statistic (name#field): <input type="text" name="addThreshold"/>
Type: <select name="thresholdType"><option value="0">upper</option><option value="1">lower</option></select>
Value: <input type="text" name="thresholdValue"/>
Message: <input type="text" name="alertMsg"/>
<input type="submit" name="action" value="Add threshold"/>
</form>
<form method="post" action="<%= base %>/monitor/ConfigMonitor">
Threshold (name#field#type): <input type="text" name="delThreshold"/>
<input type="submit" name="action" value="Delete threshold(s)"/>
</form>
<form method="post" action="<%= base %>/monitor/ConfigMonitor">
History length: <input type="text" name="historyLength"/>
<input type="submit" name="action" value="Update"/>
<input type="submit" name="action" value="Save current alert configuration"/>
</form>
</body></html>
