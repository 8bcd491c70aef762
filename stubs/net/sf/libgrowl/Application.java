/*
 * Plain stand-in for libgrowl (not served by any package registry): the application that
 * registers with a GNTP (Growl) listener.
 */
package net.sf.libgrowl;

public class Application {

    final String name;

    public Application(String name) {
        this.name = name;
    }
}
