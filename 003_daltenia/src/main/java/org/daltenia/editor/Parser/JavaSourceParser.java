/*
 * Turns a Java source string into a tree of ParsedClass objects that list public, non-static
 * methods with their parameter names and types. parseJavaCode parses the text with JavaParser,
 * walks the syntax tree through parseTree, sorts the result by name and returns it. The first
 * public class or interface found becomes the root. parseTree carries the class and the method
 * under construction down the recursion as arguments, and some nodes clear them so that only
 * direct members are attached. Any failure is logged and yields null, including source without a
 * public class.
 */
package org.daltenia.editor.Parser;

import com.github.javaparser.StaticJavaParser;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.Modifier;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.EnumDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.Parameter;
import com.github.javaparser.ast.expr.ObjectCreationExpr;
import com.github.javaparser.ast.stmt.BlockStmt;

import java.util.Iterator;
import java.util.List;

import org.daltenia.util.log.CLog;

/**
 * Parser for Java source
 * 
 */
public class JavaSourceParser {
	String m_source;

	ParsedClass m_rootClass;

	public JavaSourceParser(String source) {
		m_source = source;
	}

	public ParsedClass parseJavaCode() {
		try {
			CompilationUnit cu = StaticJavaParser.parse(m_source);

			parseTree(cu, 0, null, null);

			// With no public class in the source, m_rootClass stays null, so this call throws and
			// the method returns null.
			m_rootClass.sort();

			return m_rootClass;
		} catch (Throwable t) {
			t.printStackTrace();
			CLog.L.log(CLog.LL_ERR, "Problem parsing class", t);
		}
		return null;
	}

	private void parseTree(Node node, int level, ParsedClass currentPc, ParsedMethod currentMethod) {

		String dist = "";
		for (int i = 0; i < level; i++)
			dist += "..";

		if (node instanceof ClassOrInterfaceDeclaration) {
			ClassOrInterfaceDeclaration coid = (ClassOrInterfaceDeclaration) node;
			// A non-public class returns before the child loop, so its whole body is skipped,
			// including any nested public classes.
			if (checkIfPublic(coid) == false)
				return;

			ParsedClass pc = new ParsedClass();
			pc.setName(coid.getNameAsString());
			if (m_rootClass == null) {
				m_rootClass = pc;
			} else if (coid.isInterface() == false) {
				currentPc.getInnerClasses().add(pc);
			}
			currentPc = pc;
			currentMethod = null;

		} else if (node instanceof MethodDeclaration) {
			if (currentPc != null) {
				MethodDeclaration md = (MethodDeclaration) node;
				if (checkIfPublic(md) == true) {
					if (!checkIfStatic(md)) {
						ParsedMethod pm = new ParsedMethod();
						pm.setName(md.getNameAsString());
						pm.setResultType(md.getTypeAsString());
						currentPc.getMethods().add(pm);
						currentMethod = pm;
					}
				}
			}
			// Cleared so that declarations inside the method cannot attach to the class;
			// currentMethod stays set for the children so that the method's Parameter nodes reach
			// it.
			currentPc = null;
		} else if (node instanceof Parameter) {
			if (currentMethod != null) {
				Parameter p = (Parameter) node;
				ParsedParameter pp = new ParsedParameter();
				pp.setName(p.getNameAsString());
				pp.setType(p.getTypeAsString());
				currentMethod.getParameters().add(pp);
			}
			// Cleared so the parameter's own child nodes add nothing more.
			currentPc = null;
			currentMethod = null;
		} else if (node instanceof BlockStmt || node instanceof ObjectCreationExpr || node instanceof EnumDeclaration) // a block is not used for relevant content
		{
			// Method bodies, anonymous classes and enums stop collection, so parameters of lambdas
			// or methods inside them are not recorded.
			currentPc = null;
			currentMethod = null;
		}

		List<Node> childNodes = node.getChildNodes();
		for (Node childNode : childNodes) {
			parseTree(childNode, level + 1, currentPc, currentMethod);
		}
	}

	/**
	 * Scans the declared modifiers for the keyword; an exception while reading them counts as
	 * false, as in both checkIfPublic overloads.
	 */
	private boolean checkIfStatic(MethodDeclaration md) {
		try {
			NodeList<Modifier> modifiers = md.getModifiers();
			for (Modifier modifier : modifiers) {
				if (modifier.getKeyword() == Modifier.Keyword.STATIC) {
					return true;
				}
			}
			return false;
		} catch (Throwable t) {
			return false;
		}
	}

	private boolean checkIfPublic(ClassOrInterfaceDeclaration coid) {
		try {
			NodeList<Modifier> modifiers = coid.getModifiers();
			for (Modifier modifier : modifiers) {
				if (modifier.getKeyword() == Modifier.Keyword.PUBLIC) {
					return true;
				}
			}
			return false;
		} catch (Throwable t) {
			return false;
		}
	}

	private boolean checkIfPublic(MethodDeclaration md) {
		try {
			NodeList<Modifier> modifiers = md.getModifiers();
			for (Modifier modifier : modifiers) {
				if (modifier.getKeyword() == Modifier.Keyword.PUBLIC) {
					return true;
				}
			}
			return false;
		} catch (Throwable t) {
			return false;
		}
	}

}
