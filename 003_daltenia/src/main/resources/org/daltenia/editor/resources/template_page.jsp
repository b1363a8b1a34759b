<%@page contentType="text/html; charset=UTF-8"%>
<%@taglib prefix="f" uri="http://java.sun.com/jsf/core"%>
<%@taglib prefix="h" uri="http://java.sun.com/jsf/html"%>
@@taglibraries@@
<!-- ========== CONTENT BEGIN ========== -->
<!-- ========== CONTENT END ========== -->
