package org.daltenia.eclnteditor_springboot;

import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.SessionTrackingMode;

import java.util.HashSet;
import java.util.Set;

import org.daltenia.jsfserver.util.CCInitialize;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.ServletContextInitializer;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.web.context.ServletContextAware;
import org.springframework.web.socket.server.standard.ServerEndpointExporter;

@SpringBootApplication
public class SBApplication extends SpringBootServletInitializer  
{
	/**
	 * The configDir arguments are applied before SpringApplication.run is called, so they
	 * take effect before the context and the servlet context initializers run. Each matching
	 * argument is passed on in order, and arguments without the prefix are ignored.
	 */
	public static void main(String[] args) {
		for (String arg : args)
		{
			if (arg.startsWith("configDir="))
			{
				String dir = arg.substring("configDir=".length());
				org.daltenia.editor.Logic.initConfigDir(dir);
			}
		}
		SpringApplication.run(SBApplication.class, args);
	}
    
    /**
     * Used when the application is deployed as a WAR into an external servlet container instead of
     * being started through main.
     */
    protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
        return application.sources(SBApplication.class);
    }

    @Bean
    public ServletContextAware endpointExporterInitializer(
            final ApplicationContext applicationContext) 
    {
        return new ServletContextAware() 
        {
            @Override
            public void setServletContext(ServletContext servletContext) 
            {
                // The exporter is built and initialized by hand once the servlet context is known.
                // WebSocket polling is post-initialized only after that, which completes what
                // initializer() switched off.
                ServerEndpointExporter exporter = new ServerEndpointExporter();
                exporter.setApplicationContext(applicationContext);
                exporter.afterPropertiesSet();
                exporter.afterSingletonsInstantiated();
                CCInitialize.postInitializeWebSocketPolling(servletContext);
            }
        };
    }
    
    @Bean
    public ServletContextInitializer initializer() 
    {
        return new ServletContextInitializer() 
        {
            @Override
            public void onStartup(ServletContext servletContext) 
            throws ServletException 
            {
                // URL is the only tracking mode, so the session id travels in URLs and no session
                // cookie is used.
                Set<SessionTrackingMode> stms = new HashSet<SessionTrackingMode>();
                stms.add(SessionTrackingMode.URL);
                servletContext.setSessionTrackingModes(stms);
                try
                {
                	// The timeout is given in minutes, and Integer.MAX_VALUE means sessions
                	// practically never expire. Containers that reject the call keep their
                	// default.
                	servletContext.setSessionTimeout(Integer.MAX_VALUE);
                }
                catch (Throwable t)
                {
                	// ignored if the servlet container does not allow it
                }
                
                // This must run before initializeCCEnvironment so that WebSocket polling is not
                // set up during the environment start. endpointExporterInitializer sets it up
                // later.
                CCInitialize.setInitWebSocketPolling(false);
                CCInitialize.initializeCCEnvironment(servletContext, true);
                
                // set the parent class loader for hot deployed classes
                org.daltenia.jsfserver.managedbean.HotDeployManager.setCurrentParentClassLoader(SBApplication.this.getClass().getClassLoader());

                // trigger creation of a new class loader instance for webapp related classes
                org.daltenia.jsfserver.managedbean.HotDeployManager.triggerCreationOfNewInstance();
            }
        };
    }
}
