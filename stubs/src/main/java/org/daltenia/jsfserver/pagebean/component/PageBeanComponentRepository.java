// Stand-in for the UI framework's page bean component repository: completes a component's page bean config with what the framework and the component's superclasses define in their [class].config resources.
package org.daltenia.jsfserver.pagebean.component;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class PageBeanComponentRepository
{
    /**
     * Adds the init parameters that every page bean component takes: those of the base class's
     * config resource org/daltenia/jsfserver/pagebean/component/PageBeanComponent.config, as far as
     * the config has no parameter of that name.
     */
    public static void addClassInitParameters(ClassLoader classLoader, PageBeanConfig config)
    {
        PageBeanConfig base = readConfig(classLoader, PageBeanComponent.class.getName());
        if (base == null)
            return;
        for (PageBeanConfigParam param : base.getParams())
        {
            boolean contained = false;
            for (PageBeanConfigParam p : config.getParams())
                contained |= p.getName().equals(param.getName());
            if (!contained)
                config.getParams().add(param);
        }
    }

    /**
     * Adds the parent exits that the superclasses of the class define in their config resources,
     * as far as the config has no exit of that id.
     */
    public static void addParentExitDefinitions(ClassLoader classLoader, String className, PageBeanConfig config)
    {
        try
        {
            for (Class c = Class.forName(className, false, classLoader).getSuperclass(); c != null; c = c.getSuperclass())
            {
                PageBeanConfig superConfig = readConfig(classLoader, c.getName());
                if (superConfig == null)
                    continue;
                for (PageBeanConfigParentExit exit : superConfig.getParentExits())
                {
                    boolean contained = false;
                    for (PageBeanConfigParentExit e : config.getParentExits())
                        contained |= e.getExitid().equals(exit.getExitid());
                    if (!contained)
                        config.getParentExits().add(exit);
                }
            }
        }
        catch (ClassNotFoundException e)
        {
            throw new Error("Page bean component class not found: " + className, e);
        }
    }

    /**
     * Null when the class has no config resource.
     */
    static PageBeanConfig readConfig(ClassLoader classLoader, String className)
    {
        try (InputStream is = classLoader.getResourceAsStream(className.replace('.', '/') + ".config"))
        {
            return is == null ? null : PageBeanConfig.createFromXML(new String(is.readAllBytes(), StandardCharsets.UTF_8));
        }
        catch (java.io.IOException e)
        {
            throw new Error("Problem reading config of " + className, e);
        }
    }
}
