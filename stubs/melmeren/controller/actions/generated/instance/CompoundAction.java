/*
 * Plain stand-in for the mind-map editor host: only named by JiBX_MungeAdapter.
 */
package melmeren.controller.actions.generated.instance;

public class CompoundAction {
}
