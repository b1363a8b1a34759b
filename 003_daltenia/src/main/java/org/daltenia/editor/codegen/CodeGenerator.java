/*
 * Reads a bean's Java source file, parses it into a tree of ClassInfo, PropInfo and MethodInfo
 * objects, and generates Java text for properties, ActionEvent listener methods and inner classes.
 * The generated text is spliced into that same file right after the opening brace of the target
 * class. Both constructors first take indent, member prefix and visibility from ProjectInfo via
 * passProjectInfo, then call parseClass to build m_classInfo, which the generate*Code methods rely
 * on. Each generate*Code call re-reads the file, inserts the code, writes the file back and
 * notifies Logic. ClassInfo can also render its tree as XML and as CCGen annotation text, and can
 * build expressions from its expression base.
 */
package org.daltenia.editor.codegen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.daltenia.editor.Logic;
import org.daltenia.editor.Parser.JavaSourceParser;
import org.daltenia.editor.Parser.ParsedClass;
import org.daltenia.editor.Parser.ParsedMethod;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.tool.TransferJEE9;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;

public class CodeGenerator
{
    /**
     * Types whose generated member field is declared without a "= new T()" initializer; a
     * capitalized type not in this set gets one.
     */
    static Set<String>                        CLASSES_NOCONSTRUCTOR         = new HashSet<String>();
    /**
     * Capitalized types whose generated member property also gets a setter; lowercase (primitive)
     * types always get one.
     */
    static Set<String>                        CLASSES_WITHSETTER            = new HashSet<String>();

    static
    {
        CLASSES_NOCONSTRUCTOR.add("Character");
        CLASSES_NOCONSTRUCTOR.add("String");
        CLASSES_NOCONSTRUCTOR.add("Date");
        CLASSES_NOCONSTRUCTOR.add("java.util.Date");
        CLASSES_NOCONSTRUCTOR.add("Boolean");
        CLASSES_NOCONSTRUCTOR.add("Integer");
        CLASSES_NOCONSTRUCTOR.add("Long");
        CLASSES_NOCONSTRUCTOR.add("Float");
        CLASSES_NOCONSTRUCTOR.add("Double");
        CLASSES_NOCONSTRUCTOR.add("BigDecimal");
        CLASSES_NOCONSTRUCTOR.add("BigInteger");
        CLASSES_NOCONSTRUCTOR.add("LocalDate");
        CLASSES_NOCONSTRUCTOR.add("LocalTime");
        CLASSES_NOCONSTRUCTOR.add("LocalDateTime");
        CLASSES_NOCONSTRUCTOR.add("UUID");
        // The copy is made before the last two types are added, so IPageBean and
        // IComponentAdapterBinding get neither an initializer nor a setter.
        CLASSES_WITHSETTER.addAll(CLASSES_NOCONSTRUCTOR);
        CLASSES_NOCONSTRUCTOR.add("IPageBean");
        CLASSES_NOCONSTRUCTOR.add("IComponentAdapterBinding");
    }
    
    /**
     * Root of the parsed class tree, set by parseClass; generation code compares ClassInfo objects
     * against it by identity to tell the top-level class from inner classes.
     */
    ClassInfo                                m_classInfo;
    
    String                                   m_beanClassName;
    /**
     * Expression base of the top-level class, copied into the root ClassInfo by applyParsedClass.
     */
    String                                   m_beanClassExpressionBase;
    String                               m_sourceDirectory;
    ClassLoader                               m_beanClassClassLoader;
    String m_javaSourceEncoding;
    
    ProjectInfo m_projectInfo;
    
    /**
     * Defaults only; passProjectInfo overwrites all three in every constructor.
     */
    String                      m_piIndent = "    ";
    String                      m_piPrefix      = "m_";
    String                      m_piMemberVisibility = "";

    /**
     * passProjectInfo must run first because it sets m_projectInfo, which the preview check reads;
     * the name, directory and encoding must be set before parseClass, which reads the file from
     * them.
     */
    public CodeGenerator(String beanClassName,
            String beanClassExpressionBase,
            ProjectInfo p_projectInfo,
            String p_sourceDirectory,
            ClassLoader p_beanClassClassLoader,
            String p_javaSourceEncoding)
            throws GenerationException
    {
        passProjectInfo(p_projectInfo);
        m_beanClassName = beanClassName;
        m_beanClassExpressionBase = beanClassExpressionBase;
        m_sourceDirectory = p_sourceDirectory;
        m_beanClassClassLoader = p_beanClassClassLoader;
        m_javaSourceEncoding = p_javaSourceEncoding;
        // The preview flag starts as true only when Logic reports that no preview configurator
        // class is available for this bean.
        m_renderedCreatePreviewGenerator = !Logic.checkIfPreviewConfiguratorClassIsAvailable(m_projectInfo, m_beanClassName);
        parseClass();
    }

    /**
     * Takes the name and class loader from a loaded class; the expression base comes from its
     * CCGenClass annotation and stays null without one, so ClassInfo.getExpression then yields
     * ".{name}".
     */
    public CodeGenerator(Class beanClass,
            ProjectInfo p_projectInfo,
            String p_sourceDirectory,
            String p_javaSourceEncoding)
            throws GenerationException
    {
        passProjectInfo(p_projectInfo);
        m_beanClassName = beanClass.getName();
        CCGenClass ccgc = (CCGenClass) beanClass.getAnnotation(CCGenClass.class);
        if (ccgc != null)
        {
            m_beanClassExpressionBase = ccgc.expressionBase();
        }
        m_beanClassClassLoader = beanClass.getClassLoader();
        m_sourceDirectory = p_sourceDirectory;
        m_javaSourceEncoding = p_javaSourceEncoding;
        m_renderedCreatePreviewGenerator = !Logic.checkIfPreviewConfiguratorClassIsAvailable(m_projectInfo, m_beanClassName);
        parseClass();
    }
    
    /**
     * ClassInfo is a non-static inner class, so it needs an enclosing generator; this factory
     * gives callers an empty one with null fields and empty lists.
     */
    public ClassInfo createClassInfo()
    {
        return new ClassInfo();
    }
    
    public String getSourceDirectory()
    {
        return m_sourceDirectory;
    }
    
    public ClassInfo getClassInfo()
    {
        return m_classInfo;
    }

    public void generatePropertyCode(PropInfo pi)
    {
        StringBuffer code = new StringBuffer();
        // The identity compare makes any property of a nested class an inner-class member, which
        // switches its field prefix in generateProperty.
        boolean innerClassMember = pi.i_classInfo != m_classInfo;
        // Top-level members need no extra indent; inner-class members go one indent level deeper.
        String prefix = pi.i_classInfo == m_classInfo ? "" : m_piIndent;
        generateProperty(code, pi, prefix, innerClassMember);
        insertCodeIntoSourceFile(code.toString(), pi.i_classInfo.i_name);
    }
    
    public void generateMethodCode(MethodInfo mi)
    {
        StringBuffer code = new StringBuffer();
        String prefix = mi.i_classInfo == m_classInfo ? "" : m_piIndent;
        generateMethod(code, mi, prefix);
        insertCodeIntoSourceFile(code.toString(), mi.i_classInfo.i_name);
    }
    
    /**
     * The class is nested one indent level inside the top-level class and inserted there;
     * generateClass writes package and imports only for m_classInfo, so none appear here.
     */
    public void generateInnerClassCode(ClassInfo ci)
    {
        StringBuffer code = new StringBuffer();
        generateClass(code, ci, m_piIndent);
        insertCodeIntoSourceFile(code.toString(), m_classInfo.i_name);
    }
    
    /**
     * Returns true only when the flag is set and both project info and bean class name are
     * present.
     */
    public boolean getRenderedCreatePreviewGenerator()
    {
        if (!m_renderedCreatePreviewGenerator) return false;
        if (m_projectInfo == null) return false;
        if (m_beanClassName == null) return false;
        return true;
    }
    
    public void setRenderedCreatePreviewGenerator(boolean b)
    {
        m_renderedCreatePreviewGenerator = b;
    }

    /**
     * Whole-file read, modify and write; the path always comes from m_beanClassName, so
     * inner-class code lands in the same file as the top class.
     */
    private void insertCodeIntoSourceFile(String code, String className)
    {
        String source = readSourceFile();
        source = insertCodeIntoSource(source, code, className);
        writeSourceFile(source);
        Logic.triggerSrcUpdateInEclipse(m_projectInfo);
    }
    
    /**
     * Splices the code right after the '{' found by findInsertIndex, so new members become the
     * first lines of the class body. Example: in "class A {}" the '{' is at 8, giving "class A {"
     * + code + "}".
     */
    private String insertCodeIntoSource(String source, String code, String className)
    {
        int index = findInsertIndex(source, className);
        // The code passes through TransferJEE9.transferCode before it is spliced in.
        code = TransferJEE9.transferCode(code);
        source = source.substring(0, index + 1) + code.toString() + source.substring(index + 1);
        return source;
    }
    
    /**
     * Finds occurrences of "class <name>" and skips any match followed by a letter, digit or
     * underscore, so "Foo" does not match "class FooBar". Example: with "class FooBar {" before
     * "class Foo {", the first match is followed by 'B' and skipped, the second by ' ' and
     * accepted. Returns the index of the next '{' after the match.
     */
    private int findInsertIndex(String source, String className)
    {
        int index = -1;
        while(true)
        {
            String classString = "class " + className;
            // Starting at index + 1 moves each search past the previous match; the initial -1
            // makes the first search start at 0.
            index = source.indexOf(classString, index + 1);
            if (index < 0)
            {
                throw new Error("Could not find insert index for " + className);
            }
            char c = source.charAt(index + classString.length());
            if ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz01234567890_".indexOf(c) >= 0) continue; // check next index
            // found!
            index = source.indexOf("{", index);
            break;
        }
        return index;
    }
    
    private String readSourceFile()
    {
        // Package dots become directories. Example: "src" and "a.b.C" give "src/a/b/C.java".
        String fileName      = m_sourceDirectory + "/" + m_beanClassName.replace('.', '/') + ".java";
        return FileManager.readTextFile(fileName, m_javaSourceEncoding, true);
    }
    private void writeSourceFile(String code)
    {
        String fileName      = m_sourceDirectory + "/" + m_beanClassName.replace('.', '/') + ".java";
        FileManager.writeTextFile(fileName, code, m_javaSourceEncoding, true);
    }
    
    /**
     * Can be called again to rebuild m_classInfo from the current file; any read or parse failure
     * is logged and rethrown as GenerationException, and m_classInfo is then not reassigned.
     */
    public void parseClass() throws GenerationException
    {
        try
        {
            String javaFileName = m_sourceDirectory + "/" + m_beanClassName.replace('.', '/') + ".java";
            String javaCode = FileManager.readTextFile(javaFileName, m_javaSourceEncoding, true);
            
            ParsedClass pc = new JavaSourceParser(javaCode).parseJavaCode();

            m_classInfo = applyParsedClass(pc, true);
        } catch (Throwable t)
        {
            CLog.L.log(CLog.LL_ERR, "Error parsing the source file for " + m_beanClassName, t);
            throw new GenerationException(t);
        }
    }
    
    /**
     * Recursively converts the parser's tree. Only the top class receives the expression base, and
     * inner classes are converted first and sorted by name.
     */
    private ClassInfo applyParsedClass(ParsedClass parsedClass, boolean isTopClass)
    {
        ClassInfo ci = new ClassInfo();
        ci.i_name = parsedClass.getName();
        if (isTopClass)
        {
            ci.i_expressionbase = "#{undefined}";
            ci.i_expressionbase = m_beanClassExpressionBase;
        }
        
        List<ParsedClass> innerClasses = parsedClass.getInnerClasses();
        for (ParsedClass innerClass : innerClasses)
        {
            ClassInfo ici = applyParsedClass(innerClass, false);
            ci.i_classes.add(ici);
        }
        Collections.sort(ci.i_classes);

        // Each method whose name ValueManager.decodePropertyName turns into a property name
        // becomes a PropInfo typed by the method's result type; i_member keeps its default false.
        List<ParsedMethod> methods = parsedClass.getMethods();
        for (ParsedMethod method : methods)
        {
            String propertyName = ValueManager.decodePropertyName(method.getName());
            if (propertyName == null) continue;

            PropInfo pi = new PropInfo(ci);
            pi.setName(propertyName);
            pi.setType(method.getResultType());
            ci.i_properties.add(pi);
            Collections.sort(ci.i_properties);
        }
        
        // A second pass turns each method with exactly one parameter whose type ends in
        // "ActionEvent" into a MethodInfo holding only its name. Both "ActionEvent" and
        // "javax.faces.event.ActionEvent" match.
        for (ParsedMethod method : methods)
        {
            if (method.getParameters().size() == 1)
            {
                if (method.getParameters().get(0).getType().endsWith("ActionEvent"))
                {
                    MethodInfo mi = new MethodInfo(ci);
                    mi.i_name = method.getName();
                    ci.i_methods.add(mi);
                }
            }
        }
        Collections.sort(ci.i_methods);
        return ci;
    }
    
    /**
     * Emits a full class declaration. Every generated class implements java.io.Serializable, and
     * the body order is: base-class specific members, then nested classes one indent deeper, then
     * properties, then listener methods.
     */
    private void generateClass(StringBuffer code, ClassInfo ci, String prefix)
    {
        // Package line and wildcard imports are written only for the top-level class.
        if (m_classInfo == ci)
        {
            if (ci.i_package != null) 
            {
                code.append("package " + ci.i_package + ";\n");
                code.append("\n");
            }
            code.append("import java.io.*;\n");
            code.append("import java.lang.*;\n");
            code.append("import java.util.*;\n");
            code.append("import org.daltenia.jsfserver.elements.*;\n");
            code.append("import org.daltenia.jsfserver.elements.impl.*;\n");
            code.append("import org.daltenia.jsfserver.elements.util.*;\n");
            code.append("import javax.faces.event.*;\n");
        }
        code.append("\n");
        code.append(prefix + "public");
        code.append(" class " + ci.i_name);
        if (ci.i_extends != null)
        {
            code.append(" extends " + ci.i_extends);
        }
        code.append(" implements java.io.Serializable");
        code.append("\n");
        code.append(prefix + "{\n");
        
        // A FIXGRIDTreeItem subclass gets a constructor that passes parentNode on to super.
        if ("FIXGRIDTreeItem".equals(ci.i_extends))
        {
            code.append(prefix + m_piIndent + "public " + ci.i_name + "(FIXGRIDTreeItem parentNode)\n");
            code.append(prefix + m_piIndent + "{\n");
            code.append(prefix + m_piIndent + m_piIndent + "super(parentNode);\n");
            code.append(prefix + m_piIndent + "}\n");
        }
        // All three grid item bases get empty onRowSelect and onRowExecute bodies; tree items also
        // get onToggle below.
        if ("FIXGRIDTreeItem".equals(ci.i_extends) || "FIXGRIDItem".equals(ci.i_extends) || "ARRAYGRIDItem".equals(ci.i_extends))
        {
            code.append(prefix + m_piIndent + "public void onRowSelect()\n");
            code.append(prefix + m_piIndent + "{\n");
            code.append(prefix + m_piIndent + "}\n");
            code.append(prefix + m_piIndent + "public void onRowExecute()\n");
            code.append(prefix + m_piIndent + "{\n");
            code.append(prefix + m_piIndent + "}\n");
            
        }
        if ("FIXGRIDTreeItem".equals(ci.i_extends))
        {
            code.append(prefix + m_piIndent + "public void onToggle()\n");
            code.append(prefix + m_piIndent + "{\n");
            code.append(prefix + m_piIndent + "}\n");
        }

        for (int i=0; i<ci.i_classes.size(); i++)
        {
            generateClass(code, ci.i_classes.get(i), prefix + m_piIndent);
        }
        for (int i=0; i<ci.i_properties.size(); i++)
        {
            // The class prefix is passed unchanged because generateProperty adds one indent
            // itself; members of any nested class are marked as inner-class members.
            generateProperty(code, ci.i_properties.get(i), prefix, ci != m_classInfo);
        }
        for (int i=0; i<ci.i_methods.size(); i++)
        {
            generateMethod(code, ci.i_methods.get(i), prefix);
        }
        code.append(prefix + "}\n");
    }

    /**
     * Writes an empty listener that takes a fully qualified ActionEvent, one indent deeper than
     * the class prefix.
     */
    private void generateMethod(StringBuffer code, MethodInfo mi, String prefix)
    {
        code.append(prefix + "\n");
        code.append(prefix + m_piIndent + "public void " + mi.i_name + "(javax.faces.event.ActionEvent event) {}\n");
    }
    
    /**
     * With the configured prefix "m_", fields of inner-class members use "i_" instead; any other
     * prefix is kept as is.
     */
    private void generateProperty(StringBuffer code, PropInfo pi, String prefix, boolean innerClassMember)
    {
        String propertyPrefix = m_piPrefix;
        if (innerClassMember && "m_".equals(propertyPrefix)) propertyPrefix = "i_";
        
        // Capitalizes only the first letter, e.g. "name" gives getName and setName; an empty or
        // null name throws here.
        String propertyName = pi.i_name.substring(0, 1).toUpperCase() + pi.i_name.substring(1);
        // A member property gets a field and a getter, and a setter only when withSetter holds.
        // "String" gets no initializer and a setter; "List<Item>" gets "= new ArrayList<Item>()"
        // and no setter; "int" gets no initializer and a setter; "IPageBean" gets neither. A null
        // or empty type keeps the setter and has no initializer.
        if (pi.i_member)
        {
            boolean withConstructor = false;
            boolean withSetter = true;
            // check if there is an explicit construction
            if (pi.i_type != null && pi.i_type.length() >= 1)
            {
                withSetter = false;
                String firstChar = pi.i_type.substring(0,1);
                if (firstChar.toUpperCase().equals(firstChar))
                {
                    if (CLASSES_NOCONSTRUCTOR.contains(pi.i_type) == false)
                    {
                        withConstructor = true;
                    }
                }
                // Lowercase first characters are treated as primitives and always get a setter.
                if (firstChar.toUpperCase().equals(firstChar))
                {
                    if (CLASSES_WITHSETTER.contains(pi.i_type))
                    {
                        withSetter = true;
                    }
                }
                else
                {
                    withSetter = true;
                }
            }
            
            code.append("\n");
            if (withConstructor)
            {
                String classTypeLeft = pi.i_type;
                String classTypeRight = pi.i_type;
                // Only the right-hand side is changed, so the field keeps the List interface type
                // while it is built as an ArrayList.
                if (classTypeLeft.startsWith("List<"))
                {
                    classTypeRight = classTypeRight.replace("List<", "ArrayList<");
                }
                code.append(prefix + m_piIndent + m_piMemberVisibility + classTypeLeft + " " + propertyPrefix + pi.i_name + " = new " + classTypeRight + "();\n");
            }
            else
            {
                code.append(prefix + m_piIndent + m_piMemberVisibility +  pi.i_type + " " + propertyPrefix + pi.i_name + ";\n");
            }
            code.append(prefix + m_piIndent + "public " + pi.i_type + " get" + propertyName + "() { return " + propertyPrefix + pi.i_name + "; }\n");
            if (withSetter)
            {
                code.append(prefix + m_piIndent + "public void set" + propertyName + "(" + pi.i_type + " value) { this." + propertyPrefix + pi.i_name + " = value; }\n");
            }
        }
        else
        {
            code.append("\n");
            code.append(prefix + m_piIndent + "public " + pi.i_type + " get" + propertyName + "() { return null; }\n");
            code.append(prefix + m_piIndent + "public void set" + propertyName + "(" + pi.i_type + " value) {}\n");
        }
    }

    /**
     * Describes one bean property inside its owning ClassInfo; lists of these are sorted by name.
     */
    public static class PropInfo implements Comparable<PropInfo>
    {
        String                                       i_name;
        String                                       i_type;
        boolean                                     i_member;
        ClassInfo                                i_classInfo;
        boolean                                     i_editable = false;
        
        public PropInfo(ClassInfo classInfo)
        {
            i_classInfo = classInfo;
        }
        public void setName(String value)
        {
            i_name = value;
        }
        public String getName()
        {
            return i_name;
        }
        public void setType(String value)
        {
            i_type = value;
        }
        public String getType()
        {
            return i_type;
        }
        public boolean isMember()
        {
            return i_member;
        }
        public void setMember(boolean b)
        {
            i_member = b;
        }
        public boolean isEditable()
        {
            return i_editable;
        }
        public void setEditable(boolean b)
        {
            i_editable = b;
        }
        
        /**
         * Writes one self-closing property element with XML-encoded name and type; the member
         * attribute appears only when it is true.
         */
        public void appendXML(StringBuffer code, String prefix)
        {
            code.append(prefix + "<property");
            if (i_name != null)    code.append(" name=\"" + ValueManager.encodeIntoValidXMLString(i_name) + "\"");
            if (i_type != null)    code.append(" type=\"" + ValueManager.encodeIntoValidXMLString(i_type) + "\"");
            if (i_member)          code.append(" member=\"" + i_member + "\"");
            code.append("/>\n");
        }
        
        /**
         * Builds the expression from the owning class's expression base and this property's name.
         */
        public String getExpression()
        {
            return i_classInfo.getExpression(i_name);
        }
        
        /**
         * Null names are compared as "" so they sort first; the sorts in applyParsedClass rely on
         * this ordering.
         */
        public int compareTo(PropInfo o)
        {
            String s1 = i_name;
            String s2 = o.i_name;
            if (s1 == null) s1 = "";
            if (s2 == null) s2 = "";
            return s1.compareTo(s2);
        }
    }

    /**
     * Describes one ActionEvent listener method by name inside its owning ClassInfo.
     */
    public static class MethodInfo implements Comparable<MethodInfo>
    {
        String                                       i_name;
        ClassInfo                                i_classInfo;
        boolean                                     i_editable = false;
                
        public MethodInfo(ClassInfo classInfo)
        {
            i_classInfo = classInfo;
        }
        
        public void setName(String value)
        {
            i_name = value;
        }
        public String getName()
        {
            return i_name;
        }
        public boolean isEditable()
        {
            return i_editable;
        }
        public void setEditable(boolean b)
        {
            i_editable = b;
        }
        
        /**
         * Writes one self-closing method element; the name attribute appears only when it is not
         * null.
         */
        public void appendXML(StringBuffer code, String prefix)
        {
            code.append(prefix + "<method");
            if (i_name != null)    code.append(" name=\"" + ValueManager.encodeIntoValidXMLString(i_name) + "\"");
            code.append("/>\n");
        }
        
        public String getExpression()
        {
            return i_classInfo.getExpression(i_name);
        }
        
        public int compareTo(MethodInfo o)
        {
            String s1 = i_name;
            String s2 = o.i_name;
            if (s1 == null) s1 = "";
            if (s2 == null) s2 = "";
            return s1.compareTo(s2);
        }
    }

    /**
     * Non-static on purpose of use: appendAnnotation reads m_piIndent from the enclosing
     * generator.
     */
    public class ClassInfo implements Comparable<ClassInfo>
    {
        String                                       i_name;
        String                                       i_extends;
        String                                   i_package;
        String                               i_expressionbase;
        
        boolean                                     i_editable = false;
                
        public void setName(String value)
        {
            i_name = value;
        }
        public String getName()
        {
            return i_name;
        }
        public void setExtends(String value)
        {
            i_extends = value;
        }
        public String getExtends()
        {
            return i_extends;
        }
        public boolean isEditable()
        {
            return i_editable;
        }
        public void setEditable(boolean b)
        {
            i_editable = b;
        }
        
        /**
         * After parsing, these lists are sorted by name, and generation, XML and annotations all
         * emit them in list order.
         */
        List<PropInfo> i_properties = new ArrayList<PropInfo>();
        List<ClassInfo> i_classes = new ArrayList<ClassInfo>();
        List<MethodInfo> i_methods = new ArrayList<MethodInfo>();
        public List<PropInfo> getProperties()
        {
            return i_properties;
        }
        public List<ClassInfo> getClasses()
        {
            return i_classes;
        }
        public List<MethodInfo> getMethods()
        {
            return i_methods;
        }
        
        public int compareTo(ClassInfo o)
        {
            String s1 = i_name;
            String s2 = o.i_name;
            if (s1 == null) s1 = "";
            if (s2 == null) s2 = "";
            return s1.compareTo(s2);
        }
        
        /**
         * Nested elements are indented two more spaces, in the order classes, properties, methods.
         */
        public void appendXML(StringBuffer code, String prefix)
        {
            code.append(prefix + "<class");
            if (i_name != null)    code.append(" name=\"" + i_name + "\"");
            if (i_extends != null) code.append(" extends=\"" + ValueManager.encodeIntoValidXMLString(i_extends) + "\"");
            if (i_package != null) code.append(" package=\"" + ValueManager.encodeIntoValidXMLString(i_package) + "\"");
            if (i_expressionbase != null) code.append(" expressionbase=\"" + ValueManager.encodeIntoValidXMLString(i_expressionbase) + "\"");
            code.append(">\n");
            for (int i=0; i<i_classes.size(); i++)
            {
                i_classes.get(i).appendXML(code, prefix + "  ");
            }
            for (int i=0; i<i_properties.size(); i++)
            {
                i_properties.get(i).appendXML(code, prefix + "  ");
            }
            for (int i=0; i<i_methods.size(); i++)
            {
                i_methods.get(i).appendXML(code, prefix + "  ");
            }
            code.append(prefix + "</class>\n");
        }
        
        public void appendAnnotation(StringBuffer code, String prefix, boolean isInnerClass)
        {
            if (!isInnerClass)
            {
                code.append(prefix + "@CCGenClass\n");
                code.append(prefix + "(\n");
                code.append(prefix + m_piIndent + "expressionBase=\"" + i_expressionbase + "\",\n");
                code.append(prefix + m_piIndent + "innerClasses=\n");
                code.append(prefix + m_piIndent + "{\n");
                for (int i=0; i<i_classes.size(); i++)
                {
                    ClassInfo ci = i_classes.get(i);
                    ci.appendAnnotation(code, prefix + m_piIndent + m_piIndent, true);
                    // A comma goes between entries but not after the last. Example: with two inner
                    // classes, the first ends with ",\n" and the second with "\n".
                    if (i<i_classes.size()-1)
                    {
                        code.append(",\n");
                    }
                    else
                    {
                        code.append("\n");
                    }
                }
                code.append(prefix + m_piIndent + "},\n");
            }
            else
            {
                code.append(prefix + "@CCGenInnerClass\n");
                code.append(prefix + "(\n");
                code.append(prefix + m_piIndent + "name=\"" + i_name + "\",\n");
                code.append(prefix + m_piIndent + "parentClass=" + i_extends + ".class,\n");
            }
            code.append(prefix + m_piIndent + "properties=\n");
            code.append(prefix + m_piIndent + "{\n");
            for (int i=0; i<i_properties.size(); i++)
            {
                PropInfo pi = i_properties.get(i);
                // The type is written as a class literal, e.g. type "String" gives
                // "type=String.class".
                code.append(prefix + m_piIndent + m_piIndent + "@CCGenProperty(name=\"" + pi.i_name + "\",type=" + pi.i_type + ".class,withMember=" + pi.i_member + ")");
                if (i<i_properties.size()-1)
                {
                    code.append(",\n");
                }
                else
                {
                    code.append("\n");
                }
            }
            code.append(prefix + m_piIndent + "},\n");
            code.append(prefix + m_piIndent + "methodALs=\n");
            code.append(prefix + m_piIndent + "{\n");
            for (int i=0; i<i_methods.size(); i++)
            {
                MethodInfo mi = i_methods.get(i);
                code.append(prefix + m_piIndent + m_piIndent + "@CCGenMethodAL(name=\"" + mi.i_name + "\")");
                if (i<i_methods.size()-1)
                {
                    code.append(",\n");
                }
                else
                {
                    code.append("\n");
                }
            }
            code.append(prefix + m_piIndent + "}\n");
            code.append(prefix + ")");
            // Only the top level closes with a newline and @CCGenClassEnd; an inner entry ends at
            // ")" so the caller's loop can append the comma.
            if (!isInnerClass)
            {
                code.append("\n");
                code.append(prefix + "@CCGenClassEnd\n");
            }
        }
        
        /**
         * Returns true when the class has at least one listener method or at least one non-member
         * property, and false for an empty class or one whose properties are all members.
         */
        public boolean checkIfAbstract()
        {
            if (i_methods.size() > 0) return true;
            for (int i=0; i<i_properties.size(); i++)
            {
                PropInfo pi = i_properties.get(i);
                if (!pi.isMember()) return true;
            }
            return false;
        }
        
        /**
         * Drops the last character of the base and appends ".sub}". Example: "#{bean}" with "name"
         * gives "#{bean.name}". A null base gives ".{name}", a null sub-expression gives null, and
         * an empty base throws.
         */
        public String getExpression(String subExpression)
        {
            if (subExpression == null) return null;
            if (i_expressionbase == null) return ".{" + subExpression + "}";
            return i_expressionbase.substring(0, i_expressionbase.length() - 1) + "." + subExpression + "}";
        }
    }

    /**
     * Builds the indent as N spaces from the configured count, e.g. 4 gives "    ", and zero or
     * less gives "". The ProjectInfo must be non-null because its getters are called here.
     */
    private void passProjectInfo(ProjectInfo pi)
    {
        m_projectInfo = pi;
        m_piPrefix = pi.getCodegeneratorMemberprefix();
        m_piIndent = "";
        for (int i=0;i<pi.getCodegeneratorIndent(); i++)
        {
            m_piIndent += " ";
        }
        m_piMemberVisibility = pi.getCodegeneratorMembervisibility();
        // A non-empty visibility gets a trailing space, so "private" produces "private String
        // m_x;" in generateProperty.
        if (m_piMemberVisibility != null && m_piMemberVisibility.length() > 0)
        {
            m_piMemberVisibility = m_piMemberVisibility + " ";
        }
    }
    
    /**
     * Set by both constructors and by setRenderedCreatePreviewGenerator; read through
     * getRenderedCreatePreviewGenerator.
     */
    boolean m_renderedCreatePreviewGenerator = false;
    
}
