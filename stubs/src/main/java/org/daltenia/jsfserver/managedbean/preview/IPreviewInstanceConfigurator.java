// Stand-in for the UI framework's preview configurator: fills a page bean instance with sample data when the layout editor previews its page.
package org.daltenia.jsfserver.managedbean.preview;

public interface IPreviewInstanceConfigurator<T>
{
    void configureForPreview(String beanName, T instance);
}
