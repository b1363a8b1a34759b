<%@page contentType="text/html; charset=UTF-8"%>
<%@taglib prefix="f" uri="http://java.sun.com/jsf/core"%>
<%@taglib prefix="h" uri="http://java.sun.com/jsf/html"%>
<%@taglib prefix="t" uri="/WEB-INF/daltenia"%>
<f:view>
<h:form>
<f:subview id="g_sv">
<t:pagebeanroot id="g_1">
<t:row id="g_2"/>
</t:pagebeanroot>
</f:subview>
</h:form>
</f:view>
