/*
 * Plain stand-in for the mind-map editor host: root of the JiBX-bound action classes. Its
 * subclasses declare the JiBX interfaces and start their own attribute chains.
 */
package melmeren.controller.actions.generated.instance;

public class XmlAction {
}
