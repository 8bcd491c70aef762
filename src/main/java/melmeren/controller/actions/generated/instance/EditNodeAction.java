/*
 * A text node action type that adds no fields, so an instance differs from a plain TextNodeAction
 * only in its class and in handler index 35. It has two pairs of read and write methods: one pair
 * for attributes and one for the rest of the element. Each pair only delegates to the matching
 * TextNodeAction method, with an outer method that pushes this object on the JiBX context around
 * the call. The unmarshal and marshal entry points use index 35, which JiBX_getIndex also returns.
 */
package melmeren.controller.actions.generated.instance;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class EditNodeAction extends TextNodeAction
    implements IUnmarshallable, IMarshallable
{
    public static final String JiBX_bindingList =
        "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
    
    //
    // Methods for JiBX marshalling system
    //
    
    public static EditNodeAction JiBX_binding_newinstance_4_0
            (UnmarshallingContext ctx) throws JiBXException {
        return new EditNodeAction();
    }
    
    public final EditNodeAction JiBX_binding_unmarshalAttr_4_0
            (UnmarshallingContext ctx)
            throws JiBXException {
        // Only the inherited TextNodeAction attributes are read; this class adds none.
        JiBX_binding_unmarshalAttr_3_0(ctx);
        return this;
    }
    
    public final EditNodeAction JiBX_binding_unmarshalAttr_4_1
            (UnmarshallingContext ctx)
            throws JiBXException {
        // The tracked push makes this object current on the context during the attribute reads;
        // popObject restores the previous one.
        ctx.pushTrackedObject(this);
        JiBX_binding_unmarshalAttr_4_0(ctx);
        ctx.popObject();
        return this;
    }
    
    public final EditNodeAction JiBX_binding_unmarshal_4_1
            (UnmarshallingContext ctx)
            throws JiBXException {
        // The part of the element beyond its attributes is read entirely by the TextNodeAction
        // reader.
        JiBX_binding_unmarshal_3_1(ctx);
        return this;
    }
    
    public final EditNodeAction JiBX_binding_unmarshal_4_2
            (UnmarshallingContext ctx)
            throws JiBXException {
        // A plain pushObject is used here, unlike the tracked push in the attribute reader, so
        // only this object's place on the context stack is set for the read.
        ctx.pushObject(this);
        JiBX_binding_unmarshal_4_1(ctx);
        ctx.popObject();
        return this;
    }
    
    public void unmarshal(IUnmarshallingContext ctx)
            throws JiBXException {
        ctx.getUnmarshaller
            (35).unmarshal(this, ctx);
    }
    
    public final void JiBX_binding_marshalAttr_4_2
            (MarshallingContext ctx)
            throws JiBXException {
        // Delegates to the superclass attribute writer, so the element carries exactly the
        // TextNodeAction attributes.
        JiBX_binding_marshalAttr_3_2(ctx);
    }
    
    public final void JiBX_binding_marshalAttr_4_3
            (MarshallingContext ctx)
            throws JiBXException {
        // The push makes this object current while its attributes are written; popObject restores
        // the previous one.
        ctx.pushObject(this);
        JiBX_binding_marshalAttr_4_2(ctx);
        ctx.popObject();
    }
    
    
    public final void JiBX_binding_marshal_4_3
        (MarshallingContext ctx)
         throws JiBXException {
        // Writing of the part beyond the attributes is passed whole to the TextNodeAction writer.
        JiBX_binding_marshal_3_3(ctx);
    }
    
    public final void JiBX_binding_marshal_4_4
        (MarshallingContext ctx)
         throws JiBXException {
        // This object is pushed around the call so it is current while that part is written.
        ctx.pushObject(this);
        JiBX_binding_marshal_4_3(ctx);
        ctx.popObject();
    }
    
    
    public void marshal(IMarshallingContext ctx)
            throws JiBXException {
        // Index 35 must match JiBX_getIndex so that marshalling and the object's reported index
        // select the same binding.
        ctx.getMarshaller
            (35, "melmeren.controller.actions.generated.instance.EditNodeAction"
        ).marshal(this, ctx);
    }
    
    public int JiBX_getIndex() {
        return 35;
    }
}
