<%@page contentType="text/html; charset=UTF-8"%>
<%-- Preview page of the layout editor: shows the layout that the request parameter ccpreviewpagename names. --%>
<jsp:include page="${param.ccpreviewpagename}"/>
