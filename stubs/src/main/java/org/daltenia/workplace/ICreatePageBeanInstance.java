// Stand-in for the UI framework's ICreatePageBeanInstance.
package org.daltenia.workplace;

public interface ICreatePageBeanInstance
{
}
