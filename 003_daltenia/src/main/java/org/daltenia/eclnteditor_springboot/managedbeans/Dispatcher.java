/*
 * Subclasses the workplace dispatcher without adding behaviour: both constructors pass straight to
 * the parent, getStaticDispatcherInfo describes this class, and getDialogSessionInstance casts the
 * parent's session instance to this type.
 */
package org.daltenia.eclnteditor_springboot.managedbeans;

import org.daltenia.workplace.IWorkpageContainer;
import org.daltenia.workplace.WorkpageDispatcher;

public class Dispatcher extends org.daltenia.workplace.WorkpageDispatcher
{
  public Dispatcher()
  {
    super();
  }
  
  public Dispatcher(IWorkpageContainer workpageContainer)
  {
    super(workpageContainer);
  }
  
  public static DispatcherInfo getStaticDispatcherInfo()
  {
    DispatcherInfo di = new DispatcherInfo(Dispatcher.class);
    return di;
  }
  
  public static Dispatcher getDialogSessionInstance()
  {
    // The cast throws ClassCastException if the session holds a dispatcher of another type.
    return (Dispatcher) WorkpageDispatcher.getDialogSessionInstance();
  }
}
