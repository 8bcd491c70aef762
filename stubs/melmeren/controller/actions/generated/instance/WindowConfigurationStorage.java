/*
 * Plain stand-in for the mind-map editor host: base of the stored window configurations. It binds
 * no attributes of its own, so its level-2 methods read and write nothing.
 */
package melmeren.controller.actions.generated.instance;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class WindowConfigurationStorage {

    public final WindowConfigurationStorage JiBX_binding_unmarshalAttr_2_0(UnmarshallingContext ctx) throws JiBXException {
        return this;
    }

    public final void JiBX_binding_marshalAttr_2_1(MarshallingContext ctx) throws JiBXException {
    }
}
