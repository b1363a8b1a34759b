package org.daltenia.ccaddons.dof;

/**
 * Data class of a property: a simple value, one instance of another object type (DOFINSTANCE) or
 * a list of instances (DOFLIST).
 */
public enum DOFENUMDataClass
{
    STRING,
    INTEGER,
    LONG,
    BIGDECIMAL,
    BOOLEAN,
    DATE,
    TIMESTAMP,
    ENUM,
    DOFINSTANCE,
    DOFLIST
}
