package melmeren.extensions;

import melmeren.modes.ModeController;

import java.util.Properties;

/**
 * Map hooks are used to extend or add functionality to Melmeren.
 */
public interface MindMapHook {
	/** Name to be used in the extension properties file. */
	String getName();
	String getResourceString(String key);
	/**
	 * Per the comment below, setPluginBaseClass is called before startupMapHook. The setters
	 * configure the hook before it starts.
	 */
	void setController(ModeController controller);
	void setName(String name);
	void setProperties(Properties properties);

	/** Function to be overridden by anybody that writes a custom hook. */
	void startupMapHook();

	/** Function to be overridden by anybody that writes a custom hook. */
	void shutdownMapHook();
	
	/**
	 * Will be called before startupMapHook() and set the base class of the
	 * plugin.
	 */
	void setPluginBaseClass(PluginBaseClassSearcher baseClassSearcher);

	/**
	 * Interface to be implemented by classes that find a method plugin base of a
	 * specific class.
	 */
	public interface PluginBaseClassSearcher {
		/**
		 * Supplies the plugin base object that getPluginBaseClass may look up when none was set.
		 */
		Object getPluginBaseObject();
	}

	/**
	 * Retrieves the base class of this plugin that was set by
	 * setPluginBaseClass() and possibly searches for the base, if this was not
	 * set.
	 */
	Object getPluginBaseClass();
}
