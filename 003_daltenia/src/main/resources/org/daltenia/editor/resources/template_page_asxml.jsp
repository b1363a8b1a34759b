<?xml version="1.0" encoding="UTF-8"?>
<t:layoutdefinition ${namespaces}>
<!-- ========== CONTENT BEGIN ========== -->
<!-- ========== CONTENT END ========== -->
</t:layoutdefinition>
