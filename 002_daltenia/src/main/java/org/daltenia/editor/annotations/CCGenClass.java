package org.daltenia.editor.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a page bean class with the expression under which its page addresses it, e.g.
 * "#{d.CCTextDiff}".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CCGenClass
{
    String expressionBase();
}
