<%@ page import="ibi.web.EdaWebAccessBean" %>
<HTML><HEAD><TITLE>EDA Response</TITLE></HEAD>
<BODY>
<%= ((EdaWebAccessBean) request.getAttribute("EDA_ResultBean")).getResultHtmlTable() %>
</BODY></HTML>
