/*
 * Makes a pattern property object writable to and readable from XML via the JiBX runtime with no
 * fields of its own: the inherited PatternPropertyBase methods do the attribute work, while this
 * class adds its concrete type, a factory method, and the index 77 the context uses to find its
 * marshaller and unmarshaller.
 */
package melmeren.controller.actions.generated.instance;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class PatternEdgeWidth extends PatternPropertyBase implements IUnmarshallable, IMarshallable
{
    /**
     * Bar-delimited name of the binding factory class, which the JiBX runtime reads to find the
     * factory this class is bound through.
     */
    public static final String JiBX_bindingList =
        "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
    
    public static PatternEdgeWidth JiBX_binding_newinstance_2_0
        (UnmarshallingContext ctx) throws JiBXException {
        return new PatternEdgeWidth();
    }
    
    
    
    public final PatternEdgeWidth JiBX_binding_unmarshalAttr_2_0
        (UnmarshallingContext ctx) throws JiBXException {
        super.JiBX_binding_unmarshalAttr_1_0( ctx);
        return this;
    }
    
    public final PatternEdgeWidth JiBX_binding_unmarshalAttr_2_1
        (UnmarshallingContext ctx) throws JiBXException {
        // Pushing this before the inherited attribute read and popping it afterwards keeps the
        // unmarshalling context's object stack at the depth it had on entry.
        ctx.pushTrackedObject( this);
        JiBX_binding_unmarshalAttr_2_0( ctx);
        ctx.popObject();
        return this;
    }
    
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        ctx.getUnmarshaller(77).unmarshal(this, ctx);
    }
    
    
    
    public final void JiBX_binding_marshalAttr_2_1
        (MarshallingContext ctx) throws JiBXException {
        super.JiBX_binding_marshalAttr_1_1( ctx);
    }
    
    public final void JiBX_binding_marshalAttr_2_2
        (MarshallingContext ctx) throws JiBXException {
        ctx.pushObject( this);
        JiBX_binding_marshalAttr_2_1( ctx);
        ctx.popObject();
    }
    
    public void marshal(IMarshallingContext ctx) throws JiBXException {
        ctx.getMarshaller(77, "melmeren.controller.actions.generated.instance.PatternEdgeWidth").marshal(this, ctx);
    }
    
    /**
     * This 77 must match the indices passed to getUnmarshaller and getMarshaller, so the context
     * resolves handlers for this class and no other.
     */
    public int JiBX_getIndex() { return 77; }
}
