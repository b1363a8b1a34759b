// Stand-in for the UI framework's dispatcher interface: creates and keeps the page beans of one dispatcher and knows its owner chain.
package org.daltenia.jsfserver.managedbean;

import java.util.List;

import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;

public interface IDispatcher
{
    /**
     * The bean of this class, created on first request and handed this dispatcher.
     */
    Object getDispatchedBean(Class<?> beanClass);

    boolean checkIfDispatchedBeanIsLoaded(Class<?> beanClass);

    void removeDispatchedBean(Class<?> beanClass);

    IDispatcher getOwner();

    IDispatcher getTopOwner();

    List<IDispatcher> getChildDispatchers();

    ModalPopup createModalPopup();

    ModelessPopup createModelessPopup();

    String getContentReplace();
}
