package javax.faces.application;

/**
 * One application instance for the whole runtime.
 */
public class Application
{
	static Application s_instance = new Application();

	public static Application getInstance()
	{
		return s_instance;
	}
}
