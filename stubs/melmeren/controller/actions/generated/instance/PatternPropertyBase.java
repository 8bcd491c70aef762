/*
 * Plain stand-in for the mind-map editor host: base of the pattern property elements. It binds
 * no attributes of its own, so its level-1 methods read and write nothing.
 */
package melmeren.controller.actions.generated.instance;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class PatternPropertyBase {

    public final PatternPropertyBase JiBX_binding_unmarshalAttr_1_0(UnmarshallingContext ctx) throws JiBXException {
        return this;
    }

    public final void JiBX_binding_marshalAttr_1_1(MarshallingContext ctx) throws JiBXException {
    }
}
