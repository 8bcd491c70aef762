package melmeren.extensions;

/**
 * register and deRegister attach this hook to, and detach it from, the mode controller's events.
 */
public interface HookRegistration {
    /**
     * Dereregisteres the plugin from the mode controller.
     */
    void deRegister();

    /**
     * Register the hook in the mode controller in order to make the hook get events.
     */
    void register();
}
