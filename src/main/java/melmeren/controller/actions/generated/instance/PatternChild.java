/*
 * Lets a pattern property object be read from and written to XML through the JiBX runtime without
 * adding fields: the inherited PatternPropertyBase methods read and write the attributes, while
 * this class supplies its own type, a factory method, and the index 78 that the context uses to
 * pick its handlers.
 */
package melmeren.controller.actions.generated.instance;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class PatternChild extends PatternPropertyBase implements IUnmarshallable, IMarshallable
{
    /**
     * Bar-delimited name of the binding factory class, which the JiBX runtime reads to locate the
     * factory for this class.
     */
    public static final String JiBX_bindingList =
        "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
    
    public static PatternChild JiBX_binding_newinstance_2_0
        (UnmarshallingContext ctx) throws JiBXException {
        return new PatternChild();
    }
    
    
    
    public final PatternChild JiBX_binding_unmarshalAttr_2_0
        (UnmarshallingContext ctx) throws JiBXException {
        super.JiBX_binding_unmarshalAttr_1_0( ctx);
        return this;
    }
    
    public final PatternChild JiBX_binding_unmarshalAttr_2_1
        (UnmarshallingContext ctx) throws JiBXException {
        // The push here and the pop after the inherited attribute read bracket the call, so the
        // context's object stack ends at the depth it started.
        ctx.pushTrackedObject( this);
        JiBX_binding_unmarshalAttr_2_0( ctx);
        ctx.popObject();
        return this;
    }
    
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        // The index 78 must match the one passed to getMarshaller and returned by JiBX_getIndex,
        // so both directions pick handlers for this class.
        ctx.getUnmarshaller(78).unmarshal(this, ctx);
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
        ctx.getMarshaller(78, "melmeren.controller.actions.generated.instance.PatternChild").marshal(this, ctx);
    }
    
    public int JiBX_getIndex() { return 78; }
}
