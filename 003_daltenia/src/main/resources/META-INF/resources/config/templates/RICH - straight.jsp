<%@page contentType="text/html; charset=UTF-8"%>
<%@taglib prefix="f" uri="http://java.sun.com/jsf/core"%>
<%@taglib prefix="h" uri="http://java.sun.com/jsf/html"%>
<%@taglib prefix="t" uri="/WEB-INF/daltenia"%>
<f:view>
<h:form>
<f:subview id="g_sv">
<t:rowbodypane id="g_1">
<t:row id="g_2">
<t:label id="g_3" text="Name" width="100"/>
<t:field id="g_4" width="200"/>
</t:row>
<t:row id="g_5">
<t:button id="g_6" text="OK"/>
</t:row>
</t:rowbodypane>
<t:pageaddons id="g_pa"/>
</f:subview>
</h:form>
</f:view>
