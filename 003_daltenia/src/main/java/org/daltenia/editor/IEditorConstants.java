/*
 * Shared editor constants: a marker for a missing runtime directory, a resource path, the
 * observer's waiting images and popup size, and Tomcat manager paths plus login values for reload,
 * start and stop.
 */
package org.daltenia.editor;

/**
 * All constants are here
 * 
 *
 */
public interface IEditorConstants 
{
	
	//*****************************
	//COMMON STUFF
	//*****************************
	String DIR_NORUNTIMEDIRECTORY = "<noRutimeDirectoryFound>";
	String PATH_CCLIBRARY_RESOURCEPATH = "org/daltenia/jsfserver/elements/impl/resources/";
	
	String COMPONENT_REFERENCE_URL = "http://www.vendor.example/ccdemos/workplace.componentreference.risc";
	
	//*****************************
	//OBSERVER
	//*****************************
	
	
	String IMAGE_WAITING_AUTO = "/editor/images/pictures/waiting_auto.png";
	
	String IMAGE_WAITING_RELOAD = "/editor/images/pictures/waiting_reload.png";
	
	String IMAGE_WAITING_HOTDEPLOY = "/editor/images/pictures/waiting_hotdeploy.png";
	
	int OBSERVERPOPUP_WIDTH = 900;
	
	int OBSERVERPOPUP_HEIGHT = 350;
	
	/**
	 * Both reload paths, like the start and stop paths below, carry a ${webapp} placeholder; the
	 * second reload path lacks the text segment after manager.
	 */
	String TOMCAT_RELOAD_URL = "/manager/text/reload?path=/${webapp}";
	String TOMCAT_RELOAD_URL_2 = "/manager/reload?path=/${webapp}";
	
	String TOMCAT_RELOAD_USERNAME = "cctoolset";
	
	String TOMCAT_RELOAD_PASSWORD = "<password>";
	
	String TOMCAT_RELOAD_STARTURL = "/manager/text/start?path=/${webapp}";
    
	String TOMCAT_RELOAD_STOPURL = "/manager/text/stop?path=/${webapp}";
}
