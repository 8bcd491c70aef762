/*
 * Plain stand-in for the mind-map editor host: base of the node text actions. It adds no
 * attributes and no content to NodeAction, so its level-3 attribute methods hand on to
 * NodeAction's level 2 and its content methods read and write nothing.
 */
package melmeren.controller.actions.generated.instance;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class TextNodeAction extends NodeAction {

    public final TextNodeAction JiBX_binding_unmarshalAttr_3_0(UnmarshallingContext ctx) throws JiBXException {
        JiBX_binding_unmarshalAttr_2_0(ctx);
        return this;
    }

    public final TextNodeAction JiBX_binding_unmarshal_3_1(UnmarshallingContext ctx) throws JiBXException {
        return this;
    }

    public final void JiBX_binding_marshalAttr_3_2(MarshallingContext ctx) throws JiBXException {
        JiBX_binding_marshalAttr_2_0(ctx);
    }

    public final void JiBX_binding_marshal_3_3(MarshallingContext ctx) throws JiBXException {
    }
}
