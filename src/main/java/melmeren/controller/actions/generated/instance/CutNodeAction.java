/*
 * A node action type that adds no fields, so an instance differs from a plain NodeAction only in
 * its class and in handler index 5. Its read and write methods just delegate to the inherited
 * attribute handlers, wrapped in a push and pop of this object on the JiBX context. The unmarshal
 * and marshal entry points use index 5, which JiBX_getIndex also returns.
 */
package melmeren.controller.actions.generated.instance;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class CutNodeAction extends NodeAction
    implements IUnmarshallable, IMarshallable
{
    public static final String JiBX_bindingList =
        "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
    
    //
    // Methods for JiBX marshalling system
    //
    
    public static CutNodeAction JiBX_binding_newinstance_3_0
            (UnmarshallingContext ctx) throws JiBXException {
        return new CutNodeAction();
    }
    
    public final CutNodeAction JiBX_binding_unmarshalAttr_3_0
            (UnmarshallingContext ctx)
            throws JiBXException {
        // Only the inherited attributes are read, since this class has no fields of its own to
        // fill.
        JiBX_binding_unmarshalAttr_2_0(ctx);
        return this;
    }
    
    public final CutNodeAction JiBX_binding_unmarshalAttr_3_1
            (UnmarshallingContext ctx)
            throws JiBXException {
        // Pushing this object makes it current on the context while the inherited attributes are
        // read; popObject restores the previous one.
        ctx.pushTrackedObject(this);
        JiBX_binding_unmarshalAttr_3_0(ctx);
        ctx.popObject();
        return this;
    }
    
    public void unmarshal(IUnmarshallingContext ctx)
            throws JiBXException {
        ctx.getUnmarshaller(5).unmarshal(this, ctx);
    }
    
    public final void JiBX_binding_marshalAttr_3_1
            (MarshallingContext ctx)
            throws JiBXException {
        // Writes exactly the inherited attributes, so the element's attributes are those of
        // NodeAction alone.
        JiBX_binding_marshalAttr_2_0(ctx);
    }
    
    public final void JiBX_binding_marshalAttr_3_2
            (MarshallingContext ctx)
            throws JiBXException {
        ctx.pushObject(this);
        JiBX_binding_marshalAttr_3_1(ctx);
        ctx.popObject();
    }
    
    public void marshal(IMarshallingContext ctx)
            throws JiBXException {
        // Index 5 must match JiBX_getIndex so that marshalling and the object's reported index
        // select the same binding.
        ctx.getMarshaller
            (5, "melmeren.controller.actions.generated.instance.CutNodeAction"
        ).marshal(this, ctx);
    }
    
    public int JiBX_getIndex() {
        return 5;
    }
}
