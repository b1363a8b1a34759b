/*
 * Backs the code generator tool's screen: it shows a tree of the edited bean's inner classes,
 * properties and action methods as read by a CodeGenerator, and turns user commands into new
 * members whose code the CodeGenerator generates. Each prepare builds a fresh CodeGenerator and a
 * fresh tree, and row selection sets m_selectedRow. The createNew* methods open one input form at
 * a time by filling a pending ClassInfo, PropInfo or MethodInfo or by setting a rendered flag, and
 * the matching onOK* method commits it, generates code and inserts a row. Grid, list and tree
 * creation chain a class step and a property step against the root row, and rows for introspected
 * property types load their children lazily on first toggle.
 */
package org.daltenia.editor.codegen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.daltenia.editor.BeanIntrospectorDT;
import org.daltenia.editor.ControlAttributeUsage;
import org.daltenia.editor.Editor;
import org.daltenia.editor.IEditorTool;
import org.daltenia.editor.Logic;
import org.daltenia.editor.PageBeanComponentRepositoryDT;
import org.daltenia.editor.Tools;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.editor.util.ClassForName;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.ApplicationErrorInfo;
import org.daltenia.jsfserver.elements.BaseActionEvent;
import org.daltenia.jsfserver.elements.ICCComponentProperties;
import org.daltenia.jsfserver.elements.impl.BUTTONComponentTag;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeBinding;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.daltenia.jsfserver.elements.impl.ROWComponent;
import org.daltenia.jsfserver.elements.util.ValidValuesBinding;
import org.daltenia.jsfserver.session.SessionInfo;
import org.daltenia.util.log.CLog;

/**
 * Backing bean for the UI components of the CodeGenerator.
 */
public class CodeGeneratorBean implements Serializable, IEditorTool
{
    /**
     * Tree of rows, replaced by each successful prepare; its root row wraps the top-level
     * ClassInfo of the bean.
     */
    FIXGRIDTreeBinding<MyRow>   m_rows;

    /**
     * One tree row, and each constructor sets one of three fields. i_reference holds a ClassInfo,
     * PropInfo or MethodInfo of the edited source. i_beanClass holds the class of an introspected
     * property. i_methodName holds an introspected action method. Rows with i_reference are called
     * source rows below, and the others introspection rows; the two kinds differ in text, icon,
     * colour, popup menu and how their expression is built.
     */
    public class MyRow extends FIXGRIDTreeItem
    {
        /**
         * Source element shown by this row; null for introspection rows, which is what most
         * methods test first.
         */
        Object                  i_reference;

        /**
         * Class found by introspection for a property; rows with it can be expanded again via
         * onToggle.
         */
        Class                   i_beanClass;

        String                  i_methodName;

        /**
         * Set on the first toggle so generateClassNodes runs at most once per row; without it,
         * each expand would append another copy of the children.
         */
        boolean                 i_introspectionSubItemsLoaded = false;

        public MyRow(FIXGRIDTreeItem parentNode, Object reference)
        {
            super(parentNode);
            i_reference = reference;
        }

        /**
         * asFirst is handed to the FIXGRIDTreeItem constructor; the onOK* methods use this form
         * with true for newly created rows.
         */
        public MyRow(FIXGRIDTreeItem parentNode, Object reference, boolean asFirst)
        {
            super(parentNode, asFirst);
            i_reference = reference;
        }

        public MyRow(FIXGRIDTreeItem parentNode, Class propertyClass)
        {
            super(parentNode);
            i_beanClass = propertyClass;
        }

        public MyRow(FIXGRIDTreeItem parentNode, String methodName)
        {
            super(parentNode);
            i_methodName = methodName;
        }

        /**
         * Source rows take their text from the referenced info, with classes prefixed by "class ";
         * introspection rows fall back to the text given by setText in generateClassNodes.
         */
        public String getText()
        {
            if (i_reference != null)
            {
                if (i_reference instanceof CodeGenerator.ClassInfo)
                {
                    return "class " + ((CodeGenerator.ClassInfo) i_reference).getName();
                }
                else if (i_reference instanceof CodeGenerator.PropInfo)
                {
                    return ((CodeGenerator.PropInfo) i_reference).getName();
                }
                else if (i_reference instanceof CodeGenerator.MethodInfo)
                {
                    return ((CodeGenerator.MethodInfo) i_reference).getName();
                }
                else
                {
                    return "Hmmm.";
                }
            }
            return super.getText();
        }

        /**
         * Icon by row kind. For properties the type string is tested for "FIXGRID" before "List",
         * so a type "FIXGRIDListBinding<OrdersItem>" gets the table icon, not the list icon. Rows
         * holding only a method name reach the last return and get the same icon as source
         * methods.
         */
        public String getImage()
        {
            if (i_reference != null)
            {
                if (i_reference instanceof CodeGenerator.ClassInfo)
                {
                    return "/editor/images/icons/folder.png";
                }
                else if (i_reference instanceof CodeGenerator.PropInfo)
                {
                    if (((CodeGenerator.PropInfo) i_reference).getType() != null && ((CodeGenerator.PropInfo) i_reference).getType().contains("FIXGRID"))
                    {
                        return "/editor/images/icons/table.png";
                    }
                    else if (((CodeGenerator.PropInfo) i_reference).getType() != null && ((CodeGenerator.PropInfo) i_reference).getType().contains("List"))
                    {
                        return "/editor/images/icons/list.png";
                    }
                    else
                    {
                        return "/editor/images/icons/bullet_green.png";
                    }
                }
                else if (i_reference instanceof CodeGenerator.MethodInfo)
                {
                    return "/editor/images/icons/lightning.png";
                }
                return null;
            }
            else if (i_beanClass != null)
            {
                return "/editor/images/icons/cup.png";
            }
            return "/editor/images/icons/lightning.png";
        }

        /**
         * Only property rows and introspected bean-class rows have a type; classes, methods and
         * method-name rows return null.
         */
        public String getType()
        {
            if (i_reference != null)
            {
                if (i_reference instanceof CodeGenerator.PropInfo)
                {
                    return ((CodeGenerator.PropInfo) i_reference).getType();
                }
                return null;
            }
            else if (i_beanClass != null)
            {
                return i_beanClass.getName();
            }
            return null;
        }

        /**
         * Rows are marked abstract for non-member properties (i_member false), for every method
         * and for classes whose checkIfAbstract returns true; introspection rows never are.
         */
        public boolean isAbstract()
        {
            if (i_reference != null)
            {
                if (i_reference instanceof CodeGenerator.PropInfo)
                {
                    return !((CodeGenerator.PropInfo) i_reference).i_member;
                }
                else if (i_reference instanceof CodeGenerator.MethodInfo)
                {
                    return true;
                }
                else if (i_reference instanceof CodeGenerator.ClassInfo)
                {
                    return ((CodeGenerator.ClassInfo) i_reference).checkIfAbstract();
                }
                return false;
            }
            return false;
        }

        @Override
        public void onRowSelect()
        {
            super.onRowSelect();
            // Remembers this row so later create and onOK actions resolve the target class from it
            // through findClassInfoForNode.
            selectRow(this);
        }

        /**
         * This and the next two tests are null-safe checks on i_reference, so all three return
         * false for introspection rows.
         */
        boolean representsClass()
        {
            if (i_reference == null)
                return false;
            if (i_reference instanceof CodeGenerator.ClassInfo)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        boolean representsProperty()
        {
            if (i_reference == null)
                return false;
            if (i_reference instanceof CodeGenerator.PropInfo)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        boolean representsMethod()
        {
            if (i_reference == null)
                return false;
            if (i_reference instanceof CodeGenerator.MethodInfo)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        /**
         * Handles a row's popup command by opening the matching form. m_selectedRow is left
         * unchanged here, whereas onGridPopupAction first resets it to the root row. Unknown
         * commands do nothing.
         */
        @Override
        public void processTREENDOEAction(ActionEvent event)
        {
            super.processTREENDOEAction(event);
            // The cast goes through Object so it compiles whatever the static relation of the two
            // event types; at run time it throws a ClassCastException if the event is not a
            // BaseActionEvent.
            BaseActionEvent bae = (BaseActionEvent) (Object) event;

            if (bae.getCommand().equals("cmdNEWPROPERTY"))
            {
                createNewProperty();
            }
            else if (bae.getCommand().equals("cmdNEWCLASS"))
            {
                createNewClass();
            }
            else if (bae.getCommand().equals("cmdNEWMETHOD"))
            {
                createNewMethod();
            }
            else if (bae.getCommand().equals("cmdNEWGRID"))
            {
                createNewGrid();
            }
            else if (bae.getCommand().equals("cmdNEWTREE"))
            {
                createNewTree();
            }
            else if (bae.getCommand().equals("cmdNEWLIST"))
            {
                createNewList();
            }
        }

        /**
         * Source properties and methods supply their own expression, classes give null. For an
         * introspection row the texts of the row and of its introspection ancestors are joined
         * with dots up to the nearest source row, whose expression gets this path spliced in
         * before its closing brace. Example: rows "address" (source property with expression
         * "#{x.address}") > "city" > "zip"; for "zip" the loop builds "city.zip" and the result is
         * "#{x.address.city.zip}". Introspection rows are only created below a source property
         * row, so the loop finds one.
         */
        public String getExpression()
        {
            if (i_reference != null)
            {
                if (i_reference instanceof CodeGenerator.PropInfo)
                {
                    return ((CodeGenerator.PropInfo) i_reference).getExpression();
                }
                else if (i_reference instanceof CodeGenerator.MethodInfo)
                {
                    return ((CodeGenerator.MethodInfo) i_reference).getExpression();
                }
                return null;
            }
            else
            {
                // we take the expression of the parent node here and complete it
                MyRow currentRow = this;
                // Starts the path with this row's own text; each loop pass prepends one ancestor's
                // text.
                String result = this.getText();
                MyRow parentRow;
                while (true)
                {
                    parentRow = (MyRow) currentRow.getParentNode();
                    if (parentRow.i_reference != null)
                    {
                        break;
                    }
                    result = parentRow.getText() + "." + result;

                    currentRow = parentRow;
                }
                String expression = parentRow.getExpression();
                // Cuts the last character, the "}" of the ancestor's expression, then appends
                // ".path}".
                result = expression.substring(0, expression.length() - 1) + "." + result + "}";
                return result;
            }
        }

        /**
         * Text colour depends on the session style. In the two named editor styles source rows get
         * "#F0F0F0" and introspection rows a grey; any other style uses black for source rows and
         * "#808080" for the others.
         */
        public String getForeground()
        {
            if ("cceditorlightrisc".equals(SessionInfo.getSessionInstance().getStyle()))
            {
                if (this.i_reference != null)
                {
                    return "#F0F0F0";
                }
                return "#C0C0C0";
            }
            else if ("cceditor".equals(SessionInfo.getSessionInstance().getStyle()))
            {
                if (this.i_reference != null)
                {
                    return "#F0F0F0";
                }
                return "#808080";
            }
            else
            {
                if (this.i_reference != null)
                {
                    return "#000000";
                }
                return "#808080";
            }
        }

        /**
         * Lazily adds child rows on the first toggle. A property row resolves its declared type to
         * a Class first and gets children only when that succeeds; an introspected bean-class row
         * uses its class directly. The flag is set before loading, so a load that throws is not
         * tried again on later toggles.
         */
        @Override
        public void onToggle()
        {
            super.onToggle();
            if (i_introspectionSubItemsLoaded)
            {
                return;
            }
            i_introspectionSubItemsLoaded = true;
            if (representsProperty())
            {
                CodeGenerator.PropInfo pi = (CodeGenerator.PropInfo) i_reference;
                String className = pi.getType();
                Class piClass = findClassForType(className);
                if (piClass != null)
                {
                    generateClassNodes(piClass);
                }
            }
            if (i_beanClass != null)
            {
                generateClassNodes(i_beanClass);
            }
        }

        /**
         * Adds one i_beanClass row per property found by BeanIntrospectorDT, each with status 1
         * like property rows in addClassInfoToTree, and one method-name row per action method,
         * which keeps the default status.
         */
        private void generateClassNodes(Class piClass)
        {
            List<BeanIntrospectorDT.ManagedBeanInfo> beans = BeanIntrospectorDT.readPropertiesOfClass(piClass, new ArrayList(), new ArrayList(), m_projectInfo);
            for (int i = 0; i < beans.size(); i++)
            {
                BeanIntrospectorDT.ManagedBeanInfo bean = beans.get(i);
                MyRow row = new MyRow(this, bean.m_class);
                row.setText(bean.m_name);
                row.setStatus(1);
            }
            List<String> methods = BeanIntrospectorDT.readActionMethodsOfClass(piClass, new ArrayList(), new ArrayList());
            for (int i = 0; i < methods.size(); i++)
            {
                MyRow row = new MyRow(this, methods.get(i));
                row.setText(row.i_methodName);
            }
        }

        /**
         * Resolves a property type string with the bean class loader. A name containing a dot is
         * tried once as given. A simple name is tried against java.lang, java.util, java.math and
         * the two framework element packages in that order, and the first one that loads wins.
         * Example: "BigDecimal" fails for java.lang and java.util and is found as
         * java.math.BigDecimal. Null means not found.
         */
        private Class findClassForType(String className)
        {
            ClassLoader cl = m_logic.m_beanClassClassLoader;
            if (className.indexOf('.') >= 0)
            {
                try
                {
                    // Any Throwable, including linkage errors, counts as not found.
                    return ClassForName.invoke(className, cl);
                }
                catch (Throwable t)
                {
                    return null;
                }
            }
            String name = "java.lang." + className;
            try
            {
                return ClassForName.invoke(name, cl);
            }
            catch (Throwable e)
            {
            }
            name = "java.util." + className;
            try
            {
                return ClassForName.invoke(name, cl);
            }
            catch (Throwable e)
            {
            }
            name = "java.math." + className;
            try
            {
                return ClassForName.invoke(name, cl);
            }
            catch (Throwable e)
            {
            }
            name = "org.daltenia.jsfserver.elements.impl." + className;
            try
            {
                return ClassForName.invoke(name, cl);
            }
            catch (Throwable e)
            {
            }
            name = "org.daltenia.jsfserver.elements.util." + className;
            try
            {
                return ClassForName.invoke(name, cl);
            }
            catch (Throwable e)
            {
            }
            return null;
        }

        /**
         * Source rows return "ALL", introspection rows "NO".
         */
        public String getPopupmenu()
        {
            if (this.i_reference != null)
            {
                return "ALL";
            }
            else
            {
                return "NO";
            }
        }

        /**
         * Drag payload is "expression:" plus the row's expression, e.g.
         * "expression:#{x.address.city}"; class rows have no expression and so give null.
         */
        public String getDragInfo()
        {
            String expression = getExpression();
            if (expression != null)
            {
                return "expression:" + expression;
            }
            else
            {
                return null;
            }
        }
    }

    /**
     * Tree binding for MyRow rows; onGridAction only forwards to the base class.
     */
    public class MyFIXGRIDTREEBinding extends FIXGRIDTreeBinding<MyRow>
    {

        public MyFIXGRIDTREEBinding(FIXGRIDTreeItem rootNode)
        {
            super(rootNode);
        }

        @Override
        public void onGridAction(ActionEvent event)
        {
            super.onGridAction(event);
        }

    }

    // Basic info of bean              
    String                  m_fileName              = "";

    String                  m_sourceDirectory;

    // logic for the code generation
    CodeGenerator           m_logic;

    /**
     * Reset to these defaults by each prepare.
     */
    String                  m_newPropertyName       = "newProperty";

    String                  m_newPropertyType       = "String";

    /**
     * Row that new properties and methods are placed under or beside; null after prepare until a
     * row is selected or selectRow is called.
     */
    MyRow                   m_selectedRow;

    /**
     * Built on first use by getVvsType and kept across prepare calls, so the page bean component
     * list is read only once.
     */
    ValidValuesBinding      m_validTypes;

    /**
     * Built on first use by getVvsExtends and kept across prepare calls.
     */
    ValidValuesBinding      m_validExtends;

    /**
     * Property being edited in the new-property form; non-null makes isNewPropertyRendered true.
     * It is set by createNewProperty, committed by onOKNewProperty and cleared by
     * closeAllFoldables.
     */
    CodeGenerator.PropInfo  m_selectedProperty;

    /**
     * Method being edited in the new-method form, with the same life cycle as m_selectedProperty.
     */
    CodeGenerator.MethodInfo m_selectedMethod;

    /**
     * Inner class being edited in the new-class form, with the same life cycle; onOKNewGrid,
     * onOKNewList and onOKNewTree also fill it.
     */
    CodeGenerator.ClassInfo m_selectedClassInfo;

    /**
     * Input of the grid form; createNewGrid resets it to "grid" and false.
     */
    String                  m_newGridName           = "grid";

    boolean                 m_newGridIsArrayGrid    = false;

    String                  m_newTreeName           = "tree";

    String                  m_newListName           = "grid";

    boolean                 m_newListIsServerSideScrollingList = false;

    /**
     * Flags that show the list, grid and tree forms; set by the matching createNew* method and
     * cleared by closeAllFoldables.
     */
    boolean                 m_newListRendered       = false;

    boolean                 m_newGridRendered       = false;

    boolean                 m_newTreeRendered       = false;

    ProjectInfo             m_projectInfo;

    //************************************************************************
    //************************************************************************
    //************************************************************************
    // API
    //************************************************************************
    //************************************************************************
    //************************************************************************
    public FIXGRIDTreeBinding<MyRow> getRows()
    {
        return m_rows;
    }

    /**
     * True only when a bean is loaded but its tree root has no child rows, i.e. nothing was read
     * from the class.
     */
    public boolean getHintVisible()
    {
        if (m_logic == null || m_logic.m_beanClassName == null)
        {
            return false;
        }
        if (m_rows.getRootNode().getChildNodes().size() == 0)
        {
            return true;
        }
        return false;
    }

    public boolean getHintNoFileVisible()
    {
        // True whenever no bean class is loaded, including before the first prepare.
        if (m_logic == null || m_logic.m_beanClassName == null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public void setFileName(String value)
    {
        m_fileName = value;
    }

    /**
     * Returns the bean class name rather than m_fileName, shortened for display: a 40-character
     * name becomes "..." followed by its last 25 characters, 28 characters in all; names of 25
     * characters or fewer are returned unchanged.
     */
    public String getFileName()
    {
        if (m_logic.m_beanClassName == null)
        {
            return null;
        }
        String result = m_logic.m_beanClassName;
        if (result.length() > 25)
        {
            result = "..." + result.substring(result.length() - 25);
        }
        return result;
    }

    public boolean isNewClassRendered()
    {
        // Form visibility follows the pending object: the class form shows while
        // m_selectedClassInfo is set, and the property and method forms below work the same way.
        if (getSelectedClass() == null)
        {
            return false;
        }
        return true;
    }

    public boolean isNewGridRendered()
    {
        return m_newGridRendered;
    }

    public boolean isNewTreeRendered()
    {
        return m_newTreeRendered;
    }

    public boolean isNewPropertyRendered()
    {
        if (getSelectedProperty() == null)
        {
            return false;
        }
        return true;
    }

    public boolean isNewMethodRendered()
    {
        if (getSelectedMethod() == null)
        {
            return false;
        }
        return true;
    }

    public boolean isExpressionRendered()
    {
        return true;
    }

    public void setNewGridName(String value)
    {
        m_newGridName = value;
    }

    public String getNewGridName()
    {
        return m_newGridName;
    }

    public boolean isNewGridIsArrayGrid()
    {
        return m_newGridIsArrayGrid;
    }

    public void setNewGridIsArrayGrid(boolean newGridIsArrayGrid)
    {
        this.m_newGridIsArrayGrid = newGridIsArrayGrid;
    }

    public void setNewTreeName(String value)
    {
        m_newTreeName = value;
    }

    public String getNewTreeName()
    {
        return m_newTreeName;
    }

    public void setNewPropertyType(String value)
    {
        m_newPropertyType = value;
    }

    public String getNewPropertyType()
    {
        return m_newPropertyType;
    }

    public void setNewPropertyName(String value)
    {
        m_newPropertyName = value;
    }

    public String getNewPropertyName()
    {
        return m_newPropertyName;
    }

    public String getNewListName()
    {
        return m_newListName;
    }

    public void setNewListName(String newListName)
    {
        this.m_newListName = newListName;
    }

    public boolean isNewListIsServerSideScrollingList()
    {
        return m_newListIsServerSideScrollingList;
    }

    public void setNewListIsServerSideScrollingList(boolean newListIsServerSideScrollingList)
    {
        this.m_newListIsServerSideScrollingList = newListIsServerSideScrollingList;
    }

    public boolean isNewListRendered()
    {
        return m_newListRendered;
    }

    /**
     * Heading entries of getVvsType start with "-----"; picking one stores a null type rather than
     * the heading text. Calls without a pending property are ignored.
     */
    public void setSelectedPropertyType(String value)
    {
        if (m_selectedProperty == null)
        {
            return;
        }
        if (value != null && value.startsWith("-----"))
        {
            value = null;
        }
        m_selectedProperty.setType(value);
    }

    public String getSelectedPropertyType()
    {
        if (m_selectedProperty == null)
        {
            // Gives visible text instead of null when no property is pending.
            return "ERR: No property selected!";
        }
        return m_selectedProperty.getType();
    }

    public MyRow getSelectedRow()
    {
        return m_selectedRow;
    }

    public CodeGenerator.ClassInfo getSelectedClass()
    {
        return m_selectedClassInfo;
    }

    public CodeGenerator.PropInfo getSelectedProperty()
    {
        return m_selectedProperty;
    }

    public CodeGenerator.MethodInfo getSelectedMethod()
    {
        return m_selectedMethod;
    }

    /**
     * Resets selection and pending input, builds a CodeGenerator for the given class and a tree
     * whose root wraps its top-level ClassInfo, then fills the tree. Failures are logged and shown
     * on the status bar; if the CodeGenerator constructor throws, m_logic and m_rows keep their
     * previous values while the fields assigned before it stay reset.
     */
    public void prepare(Class beanClass, ProjectInfo projectInfo, String sourceDirectory, String javaSourceEncoding)
    {
        try
        {
            m_projectInfo = projectInfo;
            m_selectedRow = null;
            m_selectedProperty = null;
            m_selectedClassInfo = null;
            m_selectedMethod = null;
            m_newPropertyName = "newProperty";
            m_newPropertyType = "String";
            m_fileName = "";
            m_logic = new CodeGenerator(beanClass, projectInfo, sourceDirectory, javaSourceEncoding);
            CodeGenerator.ClassInfo ci = m_logic.getClassInfo();
            MyRow top = new MyRow(null, ci);
            m_rows = new MyFIXGRIDTREEBinding(top);
            addClassInfoToTree(ci, top);
        }
        catch (Throwable t)
        {
            CLog.L.log(CLog.LL_ERR, "Error when opening the Code Generator", t);
            Statusbar.outputError("Error when opening the code generator " + t.toString());
        }
    }

    /**
     * Same steps as the other prepare, but the CodeGenerator is built from a class name, an
     * expression base and a class loader; onRefresh uses this form with the values of the current
     * CodeGenerator.
     */
    public void prepare(String beanClassName, String beanClassExpressionBase, ProjectInfo projectInfo, String sourceDirectory, ClassLoader beanClassLoader,
            String javaSourceEncoding)
    {
        try
        {
            m_projectInfo = projectInfo;
            m_selectedRow = null;
            m_selectedProperty = null;
            m_selectedClassInfo = null;
            m_selectedMethod = null;
            m_newPropertyName = "newProperty";
            m_newPropertyType = "String";
            m_fileName = "";
            m_logic = new CodeGenerator(beanClassName, beanClassExpressionBase, projectInfo, sourceDirectory, beanClassLoader, javaSourceEncoding);
            CodeGenerator.ClassInfo ci = m_logic.getClassInfo();
            MyRow top = new MyRow(null, ci);
            m_rows = new MyFIXGRIDTREEBinding(top);
            addClassInfoToTree(ci, top);
        }
        catch (Throwable t)
        {
            CLog.L.log(CLog.LL_ERR, "Error when opening the Code Generator", t);
            Statusbar.outputError("Error when opening the code generator " + t.toString());
        }
    }

    public void onRefresh(ActionEvent ae)
    {
        // Without a loaded bean there is nothing to re-read.
        if (m_logic == null)
        {
            return;
        }
        // Re-reads the source by building a new CodeGenerator and tree from the current one's
        // settings, which drops the current selection and any pending member.
        prepare(m_logic.m_beanClassName, m_logic.m_beanClassExpressionBase, m_logic.m_projectInfo, m_logic.getSourceDirectory(), m_logic.m_beanClassClassLoader,
                m_logic.m_javaSourceEncoding);
    }

    public boolean getRenderedCreatePreviewGenerator()
    {
        if (m_logic == null)
        {
            return false;
        }
        else
        {
            // Visibility of the create-preview button is kept by the CodeGenerator, so it starts
            // again for each prepare.
            return m_logic.getRenderedCreatePreviewGenerator();
        }
    }

    /**
     * Creates the preview configurator for the loaded bean, then hides the create button by
     * clearing the CodeGenerator flag. Failures are shown as an alert and leave the button
     * visible.
     */
    public void onCreatePreviewConfigurator(ActionEvent event)
    {
        try
        {
            String fileName = Logic.createPreviewConfigurator(m_projectInfo, m_logic.m_beanClassName);
            m_logic.setRenderedCreatePreviewGenerator(false);
            Statusbar.outputSuccess("Preview configurator was created: " + fileName);
        }
        catch (Throwable t)
        {
            Statusbar.outputAlert(t.toString());
        }
    }

    /**
     * Opens the new-method form after closing any other form. The owning class comes from the
     * selected row: a class row is used itself, a property or method row gives its parent's class,
     * and no selection or an introspection row gives null.
     */
    public void createNewMethod()
    {
        closeAllFoldables();
        CodeGenerator.ClassInfo ci = findClassInfoForSelection();
        CodeGenerator.MethodInfo mi = new CodeGenerator.MethodInfo(ci);
        mi.i_name = "onNewMethod";
        mi.i_editable = true;
        m_selectedMethod = mi;
    }

    /**
     * Commits the pending method: adds it to its class, ends editing and generates its code. The
     * new row is inserted first under the selected row when that is a class row, otherwise under
     * the selected row's parent; it gets status 2 like method rows read from source and becomes
     * the selected item. Failures are shown on the status bar and logged.
     */
    public void onOKNewMethod(ActionEvent event)
    {
        try
        {
            CodeGenerator.MethodInfo mi = m_selectedMethod;
            CodeGenerator.ClassInfo ci = mi.i_classInfo;
            ci.i_methods.add(mi);
            mi.setEditable(false);
            m_logic.generateMethodCode(mi);
            MyRow newNode;
            if (m_selectedRow.representsClass())
            {
                newNode = new MyRow(m_selectedRow, mi, true);
            }
            else
            {
                newNode = new MyRow(m_selectedRow.getParentNode(), mi, true);
            }
            newNode.setStatus(2);
            m_rows.deselectCurrentSelection();
            m_rows.selectItem(newNode);
            m_selectedMethod = null;
            Statusbar.outputSuccess("Created method " + mi.getName());
        }
        catch (Throwable t)
        {
            Statusbar.outputError(t.toString());
            CLog.L.log(CLog.LL_ERR, "", t);
        }
    }

    public void createNewProperty()
    {
        closeAllFoldables();
        // Any form left open is closed first, so only the new property's form is pending.
        CodeGenerator.PropInfo pi = proposeNewProperty();
        m_selectedProperty = pi;

    }

    /**
     * Builds the proposal for a new member property of the class resolved from the selected row,
     * using the selected editor control as described below, and marks it editable for the form.
     */
    private CodeGenerator.PropInfo proposeNewProperty()
    {
        CodeGenerator.ClassInfo ci = findClassInfoForSelection();
        CodeGenerator.PropInfo pi = new CodeGenerator.PropInfo(ci);
        pi.i_member = true;

        //***************************************************************************
        //*** If the control selected in the editor has a page bean binding, its
        //*** name and type are proposed for the new property
        //***************************************************************************
        try
        {
            // Any Throwable in this lookup, such as one caused by a missing current editor, is
            // swallowed and leads to the fallback below.
            Tools t = Tools.getDialogSessionInstance();
            Editor e = t.getCurrentEditor();
            Editor.ControlNode n = e.getSelectedNode();
            if (n != null)
            {
                if (n.getAttributesMap().containsKey(ICCComponentProperties.ATT_pagebeanbinding))
                {
                    String tag = n.getTag();
                    // Controls whose tag contains "INCLUDE" are not used for the proposal.
                    if (!tag.contains("INCLUDE"))
                    {
                        pi.i_name = n.getTagName();
                        pi.i_type = ControlAttributeUsage.getPropertyClassName(tag, ICCComponentProperties.ATT_pagebeanbinding);
                    }
                }
            }
        }
        catch (Throwable e)
        {
        }

        //***************************************************************************
        //*** Fall back to the default name and type if no type could be derived
        //***************************************************************************
        if (pi.i_type == null)
        {
            // Both name and type are reset, so a tag name taken above is dropped when no type
            // could be derived for it.
            pi.i_name = "newProperty";
            pi.i_type = "String";
        }

        pi.i_editable = true;
        return pi;
    }

    /**
     * Commits the pending property: adds it to its class, ends editing and generates its code,
     * then inserts a row with status 1 first under the selected class row, or first under the
     * selected row's parent when a member row is selected, and selects it. The grid, list and tree
     * steps also call this with a null event.
     */
    public void onOKNewProperty(ActionEvent event)
    {
        try
        {
            CodeGenerator.PropInfo pi = m_selectedProperty;
            CodeGenerator.ClassInfo ci = pi.i_classInfo;
            ci.i_properties.add(pi);
            pi.i_editable = false;
            m_logic.generatePropertyCode(pi);
            MyRow newNode;
            if (m_selectedRow != null && m_selectedRow.representsClass())
            {
                newNode = new MyRow(m_selectedRow, pi, true);
            }
            else
            {
                newNode = new MyRow(m_selectedRow.getParentNode(), pi, true);
            }
            newNode.setStatus(1);
            m_rows.deselectCurrentSelection();
            m_rows.selectItem(newNode);
            m_selectedProperty = null;
            Statusbar.outputSuccess("Created property " + pi.getName());
        }
        catch (Throwable t)
        {
            Statusbar.outputError(t.toString());
            CLog.L.log(CLog.LL_ERR, "", t);
        }
    }

    /**
     * Opens the grid form with default input after closing any other form.
     */
    public void createNewGrid()
    {
        this.closeAllFoldables();
        m_newGridRendered = true;
        m_newGridName = "grid";
        m_newGridIsArrayGrid = false;
    }

    /**
     * Opens the list form with default input after closing any other form.
     */
    public void createNewList()
    {
        this.closeAllFoldables();
        m_newListRendered = true;
        m_newListName = "listXxx";
        m_newListIsServerSideScrollingList = false;
    }

    /**
     * Creates a grid in two steps in the top-level class: an inner item class, then a member
     * property typed with a binding of that class. A blank name is rejected before anything
     * changes. Example: name "orders" gives class "OrdersItem" and type
     * "FIXGRIDListBinding<OrdersItem>", or "ARRAYGRIDListBinding<OrdersItem>" when the array flag
     * is set.
     */
    public void onOKNewGrid(ActionEvent event)
    {
        if (m_newGridName == null || m_newGridName.trim().length() == 0)
        {
            Statusbar.outputError("Please specify a grid name.");
            return;
        }
        m_rows.deselectCurrentSelection();
        // Selecting the root row makes the property step resolve the top-level class in
        // findClassInfoForSelection.
        selectRow((MyRow) m_rows.getRootNode());
        // Only the first character is upper-cased; the rest of the name is kept as typed.
        String gridInnerClassName = m_newGridName.substring(0, 1).toUpperCase() + m_newGridName.substring(1) + "Item";
        String gridClassName = "FIXGRIDListBinding<" + gridInnerClassName + ">";
        if (m_newGridIsArrayGrid)
        {
            gridClassName = "ARRAYGRIDListBinding<" + gridInnerClassName + ">";
        }

        // STEP 1: create internal class
        createNewClass();
        // Every grid item class first gets FIXGRIDItem as base; array grids then replace it with
        // ARRAYGRIDItem.
        m_selectedClassInfo.setExtends("FIXGRIDItem");
        if (m_newGridIsArrayGrid)
        {
            m_selectedClassInfo.setExtends("ARRAYGRIDItem");
        }
        m_selectedClassInfo.setName(gridInnerClassName);
        // onOKNewClass adds the class to the top-level class and selects its new row in the grid.
        onOKNewClass(null);
        m_selectedClassInfo = null;// because we continue in the root class right away
        m_rows.deselectCurrentSelection();
        // Selecting the root row again keeps the property in the top-level class rather than in
        // the new inner class.
        selectRow((MyRow) m_rows.getRootNode());

        // STEP 2: create property
        createNewProperty();
        m_selectedProperty.setName(m_newGridName);
        m_selectedProperty.setMember(true);
        m_selectedProperty.setType(gridClassName);
        // The property row lands first under the root because the root is a class row.
        onOKNewProperty(null);
        m_selectedProperty = null;// keep things clean, especially to have dialog disappearing
    }

    /**
     * Creates a list with the same two steps as onOKNewGrid. Example: name "customers" gives item
     * class "CustomersItem" extending Object and a member property "customers" of type
     * "List<CustomersItem>", or "ServerSideScrollList<CustomersItem>" when the server-side
     * scrolling flag is set.
     */
    public void onOKNewList(ActionEvent event)
    {
        if (m_newListName == null || m_newListName.trim().length() == 0)
        {
            Statusbar.outputError("Please specify a list name.");
            return;
        }
        m_rows.deselectCurrentSelection();
        selectRow((MyRow) m_rows.getRootNode());
        String listInnerClassName = m_newListName.substring(0, 1).toUpperCase() + m_newListName.substring(1) + "Item";
        String listClassName = "List<" + listInnerClassName + ">";
        if (m_newListIsServerSideScrollingList)
        {
            listClassName = "ServerSideScrollList<" + listInnerClassName + ">";
        }

        // STEP 1: create internal class
        createNewClass();
        m_selectedClassInfo.setExtends("Object");
        if (m_newListIsServerSideScrollingList)
        {
            m_selectedClassInfo.setExtends("Object");
        }
        m_selectedClassInfo.setName(listInnerClassName);
        onOKNewClass(null);
        m_selectedClassInfo = null;// because we continue in the root class right away
        m_rows.deselectCurrentSelection();
        selectRow((MyRow) m_rows.getRootNode());

        // STEP 2: create property
        createNewProperty();
        m_selectedProperty.setName(m_newListName);
        m_selectedProperty.setMember(true);
        m_selectedProperty.setType(listClassName);
        onOKNewProperty(null);
        m_selectedProperty = null;// keep things clean, especially to have dialog disappearing
    }

    /**
     * Opens the tree form with the default name after closing any other form.
     */
    public void createNewTree()
    {
        this.closeAllFoldables();
        m_newTreeRendered = true;
        m_newTreeName = "tree";
    }

    /**
     * Creates a tree with the same two steps as onOKNewGrid, but the suffix is "Node": name "menu"
     * gives class "MenuNode" extending FIXGRIDTreeItem and a member property "menu" of type
     * "FIXGRIDTreeBinding<MenuNode>".
     */
    public void onOKNewTree(ActionEvent event)
    {
        if (m_newTreeName == null || m_newTreeName.trim().length() == 0)
        {
            Statusbar.outputError("Please specify a tree name.");
            return;
        }
        m_rows.deselectCurrentSelection();
        selectRow((MyRow) m_rows.getRootNode());
        String treeInnerClassName = m_newTreeName.substring(0, 1).toUpperCase() + m_newTreeName.substring(1) + "Node";
        String treeClassName = "FIXGRIDTreeBinding<" + treeInnerClassName + ">";

        // STEP 1: create internal class
        createNewClass();
        m_selectedClassInfo.setExtends("FIXGRIDTreeItem");
        m_selectedClassInfo.setName(treeInnerClassName);
        onOKNewClass(null);
        m_selectedClassInfo = null;// because we continue in the root class right away
        m_rows.deselectCurrentSelection();
        selectRow((MyRow) m_rows.getRootNode());

        // STEP 2: create property
        createNewProperty();
        m_selectedProperty.setName(m_newTreeName);
        m_selectedProperty.setMember(true);
        m_selectedProperty.setType(treeClassName);
        onOKNewProperty(null);
        m_selectedProperty = null;// keep things clean, especially to have dialog disappearing
    }

    /**
     * The CodeGenerator creates the ClassInfo; it stays pending, and outside any class list, until
     * onOKNewClass adds it.
     */
    public void createNewClass()
    {
        closeAllFoldables();
        CodeGenerator.ClassInfo nci = m_logic.createClassInfo();
        nci.i_name = "newClass";
        nci.i_editable = true;
        m_selectedClassInfo = nci;
    }

    /**
     * Unlike properties and methods, the new class always goes into the top-level ClassInfo and
     * first under the root row, whatever row is selected. It is then generated and selected, and
     * the pending class is cleared. Failures are shown on the status bar and logged.
     */
    public void onOKNewClass(ActionEvent event)
    {
        try
        {
            CodeGenerator.ClassInfo nci = m_selectedClassInfo;
            CodeGenerator.ClassInfo ci = m_logic.getClassInfo();
            ci.i_classes.add(nci);
            nci.i_editable = false;
            m_logic.generateInnerClassCode(nci);
            MyRow newNode = new MyRow(m_rows.getRootNode(), nci, true);
            m_rows.deselectCurrentSelection();
            m_rows.selectItem(newNode);
            m_selectedClassInfo = null;
            Statusbar.outputSuccess("Created inner class " + nci.getName());
        }
        catch (Throwable t)
        {
            Statusbar.outputError(t.toString());
            CLog.L.log(CLog.LL_ERR, "", t);
        }
    }

    /**
     * Popup on the grid itself: the root row is selected first, so every command targets the
     * top-level class. Unknown commands only leave that selection.
     */
    public void onGridPopupAction(ActionEvent event)
    {
        BaseActionEvent bae = (BaseActionEvent) (Object) event;

        selectRow((MyRow) m_rows.getRootNode());
        if (bae.getCommand().equals("cmdNEWPROPERTY"))
            createNewProperty();
        else if (bae.getCommand().equals("cmdNEWMETHOD"))
            createNewMethod();
        else if (bae.getCommand().equals("cmdNEWCLASS"))
            createNewClass();
        else if (bae.getCommand().equals("cmdNEWGRID"))
            createNewGrid();
        else if (bae.getCommand().equals("cmdNEWTREE"))
            createNewTree();
        else if (bae.getCommand().equals("cmdNEWLIST"))
            createNewList();
    }

    /**
     * Built on first call. Group headings start with "-----", which setSelectedPropertyType maps
     * to a null type. Page bean component classes found through the bean and design-time class
     * loaders are appended under their own heading by simple name: "a.b.MyComp" becomes "MyComp",
     * and a name without a dot stays whole because lastIndexOf gives -1.
     */
    public ValidValuesBinding getVvsType()
    {
        if (m_validTypes == null)
        {
            m_validTypes = new ValidValuesBinding();

            m_validTypes.addValidValue("----- Simple data types", null);
            m_validTypes.addValidValue("String", null);
            m_validTypes.addValidValue("BigDecimal", null);
            m_validTypes.addValidValue("BigInteger", null);
            m_validTypes.addValidValue("boolean", null);
            m_validTypes.addValidValue("Boolean", null);
            m_validTypes.addValidValue("int", null);
            m_validTypes.addValidValue("Integer", null);
            m_validTypes.addValidValue("Date", null);
            m_validTypes.addValidValue("double", null);
            m_validTypes.addValidValue("Double", null);
            m_validTypes.addValidValue("float", null);
            m_validTypes.addValidValue("Float", null);
            m_validTypes.addValidValue("LocalDate", null);
            m_validTypes.addValidValue("LocalTime", null);
            m_validTypes.addValidValue("LocalDateTime", null);
            m_validTypes.addValidValue("long", null);
            m_validTypes.addValidValue("String", null);
            m_validTypes.addValidValue("----- Special data types", null);
            m_validTypes.addValidValue("Trigger", "Trigger (*TRIGGER attribute)");
            m_validTypes.addValidValue("ValidValuesBinding", "ValidValuesBinding (COMBOBOX-VALIDVALUESBINDING)");
            m_validTypes.addValidValue("----- Including pages", null);
            m_validTypes.addValidValue("IPageBean", null);
            m_validTypes.addValidValue("----- Adapter bidning", null);
            m_validTypes.addValidValue("IComponentAdapterBinding", null);
            m_validTypes.addValidValue("----- Dedicated binding of components", null);
            m_validTypes.addValidValue("AREASELECTORBinding", null);
            m_validTypes.addValidValue("ARRAYGRIDListBinding<class>", null);
            m_validTypes.addValidValue("CLIENTSECIDBinding", null);
            m_validTypes.addValidValue("DYNAMICCONTENTBinding", null);
            m_validTypes.addValidValue("FIXGRIDListBinding<class>", null);
            m_validTypes.addValidValue("FIXGRIDTreeBinding<class>", null);
            m_validTypes.addValidValue("IMAGESHAKERBinding", null);
            m_validTypes.addValidValue("KEYSELECTORBinding", null);
            m_validTypes.addValidValue("MULTILABELBinding", null);
            m_validTypes.addValidValue("ROWDYNAMICCONTENTBinding", null);
            m_validTypes.addValidValue("TILEDAREABinding", null);

            List<String> pbcs = PageBeanComponentRepositoryDT.readPageBeanClasses(m_logic.m_beanClassClassLoader,
                    m_projectInfo.getCurrentDesignTimeIndependentClassLoader());
            // The component heading is added only when at least one class was found.
            if (pbcs.size() > 0)
            {
                m_validTypes.addValidValue("---------- PageBeanComponents", null);
                for (String pbc : pbcs)
                {
                    int index = pbc.lastIndexOf('.');
                    m_validTypes.addValidValue(pbc.substring(index + 1), null);
                }
            }
        }
        return m_validTypes;
    }

    /**
     * Built on first call and kept for the life of the bean.
     */
    public ValidValuesBinding getVvsExtends()
    {
        if (m_validExtends == null)
        {
            m_validExtends = new ValidValuesBinding();

            m_validExtends.addValidValue("FIXGRIDItem", null);
            m_validExtends.addValidValue("FIXGRIDTreeItem", null);
        }
        return m_validExtends;
    }

    /**
     * Adds the "Re-read Java Source" button only while the row is still empty, so repeated calls
     * don't add it again; its action expression points to onRefresh.
     */
    public void popuplateToolRow(ROWComponent toolRow)
    {
        if (toolRow.getChildCount() == 0)
        {
            BUTTONComponentTag bct = new BUTTONComponentTag();
            bct.setText("Re-read Java Source");
            bct.setContentareafilled("false");
            bct.setImage("/editor/images/icons/arrow_refresh.png");
            bct.setActionListener("#{t.codeGenerator.onRefresh}");
            toolRow.getChildren().add(bct.createBaseComponent());
        }
    }

    @Override
    public void save()
    {
    }

    //************************************************************************
    //************************************************************************
    //************************************************************************
    // Intrnal
    //************************************************************************
    //************************************************************************
    //************************************************************************
    public void onApplicationError(ApplicationErrorInfo ae)
    {
        // Ignored while no bean is loaded; otherwise the exception is rethrown, Errors and
        // RuntimeExceptions as they are and any other exception wrapped in an Error.
        if (m_logic == null)
        {
            return;
        }
        if (ae.getException() instanceof Error)
            throw (Error) ae.getException();
        if (ae.getException() instanceof RuntimeException)
            throw (RuntimeException) ae.getException();
        throw new Error(ae.getException());
    }

    /**
     * Only sets the field; the grid's visual selection is changed separately through m_rows.
     */
    private void selectRow(MyRow row)
    {
        m_selectedRow = row;
    }

    /**
     * Depth-first fill of the tree: each nested class row gets its own members below it before the
     * properties and then the methods of ci are appended, in the order of their lists. Properties
     * get status 1 and methods status 2, matching the rows created by the onOK* methods.
     */
    private void addClassInfoToTree(CodeGenerator.ClassInfo ci, MyRow top)
    {
        List<CodeGenerator.ClassInfo> classes = ci.getClasses();
        for (int i = 0; i < classes.size(); i++)
        {
            MyRow classNode = new MyRow(top, classes.get(i));
            addClassInfoToTree(classes.get(i), classNode);
        }

        List<CodeGenerator.PropInfo> properties = ci.getProperties();
        for (int i = 0; i < properties.size(); i++)
        {
            MyRow propNode = new MyRow(top, properties.get(i));
            propNode.setStatus(1);
        }

        List<CodeGenerator.MethodInfo> methods = ci.getMethods();
        for (int i = 0; i < methods.size(); i++)
        {
            MyRow propNode = new MyRow(top, methods.get(i));
            propNode.setStatus(2);
        }
    }

    private CodeGenerator.ClassInfo findClassInfoForSelection()
    {
        return findClassInfoForNode(m_selectedRow);
    }

    /**
     * A class row gives its own ClassInfo; a property or method row gives its parent row's
     * reference as the owning class. A null node or an introspection row gives null.
     */
    private CodeGenerator.ClassInfo findClassInfoForNode(MyRow node)
    {
        if (node == null)
        {
            return null;
        }
        if (node.i_reference == null)
        {
            return null;
        }
        if (node.i_reference instanceof CodeGenerator.ClassInfo)
        {
            return (CodeGenerator.ClassInfo) node.i_reference;
        }
        else
        {
            return (CodeGenerator.ClassInfo) ((MyRow) node.getParentNode()).i_reference;
        }
    }

    /**
     * Clears every pending member and every form flag, so each create* call that runs it first
     * leaves at most one form open.
     */
    private void closeAllFoldables()
    {
        m_newGridRendered = false;
        m_selectedProperty = null;
        m_selectedMethod = null;
        m_selectedClassInfo = null;
        m_newTreeRendered = false;
        m_newListRendered = false;
    }
}
