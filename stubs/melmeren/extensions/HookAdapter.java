/*
 * Plain stand-in for the mind-map editor host: the base of its plug-in hooks. It keeps what the
 * host gives the hook (controller, name, properties, plug-in base) and leaves start-up and
 * shut-down empty for subclasses to override.
 */
package melmeren.extensions;

import java.util.Properties;
import java.util.logging.Logger;

import melmeren.modes.ModeController;

public abstract class HookAdapter implements MindMapHook {

    protected Logger logger = Logger.getLogger(getClass().getName());

    private ModeController controller;

    private String name;

    private Properties properties = new Properties();

    private Object pluginBaseClass;

    private PluginBaseClassSearcher baseClassSearcher;

    public ModeController getController() {
        return controller;
    }

    public void setController(ModeController controller) {
        this.controller = controller;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    /**
     * Answers the value the hook's properties hold for key, or the key itself when there is none.
     */
    public String getResourceString(String key) {
        return properties.getProperty(key, key);
    }

    public void startupMapHook() {
    }

    public void shutdownMapHook() {
    }

    public void setPluginBaseClass(PluginBaseClassSearcher baseClassSearcher) {
        this.baseClassSearcher = baseClassSearcher;
        this.pluginBaseClass = null;
    }

    /**
     * Answers the plug-in base, asking the searcher given to setPluginBaseClass the first time.
     */
    public Object getPluginBaseClass() {
        if (pluginBaseClass == null && baseClassSearcher != null) {
            pluginBaseClass = baseClassSearcher.getPluginBaseObject();
        }
        return pluginBaseClass;
    }
}
