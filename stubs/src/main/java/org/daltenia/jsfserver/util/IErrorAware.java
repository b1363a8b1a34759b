// Stand-in for the UI framework's error receiver: a bean or root object that handles the failures of the actions and value updates bound below it.
package org.daltenia.jsfserver.util;

import org.daltenia.jsfserver.elements.ApplicationErrorInfo;
import org.daltenia.jsfserver.elements.ApplicationErrorInfoDuringSet;

public interface IErrorAware
{
    void onApplicationError(ApplicationErrorInfo aei);

    void onApplicationErrorDuringSet(ApplicationErrorInfoDuringSet aeids);
}
