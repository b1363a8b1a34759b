/*
 * Three constants naming the inheritance choices NO, EXTENDSPARENT and EXTENDSCONTROLVARIANT.
 */
package org.daltenia.editor.editortools.logic;

public enum ENUMControlInheritanceType
{
	NO,
	EXTENDSPARENT,
	EXTENDSCONTROLVARIANT;
}
