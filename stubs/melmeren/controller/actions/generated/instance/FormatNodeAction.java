/*
 * Plain stand-in for the mind-map editor host: base of the node formatting actions. It adds no
 * attributes to NodeAction, so its level-3 binding methods hand on to NodeAction's level 2.
 */
package melmeren.controller.actions.generated.instance;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class FormatNodeAction extends NodeAction {

    public final FormatNodeAction JiBX_binding_unmarshalAttr_3_0(UnmarshallingContext ctx) throws JiBXException {
        JiBX_binding_unmarshalAttr_2_0(ctx);
        return this;
    }

    public final void JiBX_binding_marshalAttr_3_1(MarshallingContext ctx) throws JiBXException {
        JiBX_binding_marshalAttr_2_0(ctx);
    }
}
