/*
 * Attribute name and value, plus setters for the mandatory, fixed and expression flags.
 */
package org.daltenia.editor;

public interface ITagAttributeInstance 
{
	public String getAttribute ();
	
	public String getValue ();
	
	public void makeMandatory ( boolean value );
	
	public void makeFixAttribute ( boolean value );
	
	public void makeEpxressionAttribute ( boolean value );    
}
