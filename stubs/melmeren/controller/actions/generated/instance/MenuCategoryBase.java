/*
 * Plain stand-in for the mind-map editor host: base of the menu category elements. It binds no
 * attributes and no content of its own, so its level-1 methods read and write nothing.
 */
package melmeren.controller.actions.generated.instance;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class MenuCategoryBase {

    public final MenuCategoryBase JiBX_binding_unmarshalAttr_1_0(UnmarshallingContext ctx) throws JiBXException {
        return this;
    }

    public final MenuCategoryBase JiBX_binding_unmarshal_1_1(UnmarshallingContext ctx) throws JiBXException {
        return this;
    }

    public final void JiBX_binding_marshalAttr_1_2(MarshallingContext ctx) throws JiBXException {
    }

    public final void JiBX_binding_marshal_1_3(MarshallingContext ctx) throws JiBXException {
    }
}
