/*
 * Gives a pattern property object two-way XML mapping through the JiBX runtime with no fields of
 * its own: attribute reading and writing are delegated to the PatternPropertyBase methods, while
 * this class supplies its own type, a factory method, and the index 75 under which the context
 * looks up its marshaller and unmarshaller.
 */
package melmeren.controller.actions.generated.instance;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class PatternEdgeColor extends PatternPropertyBase implements IUnmarshallable, IMarshallable
{
    /**
     * Bar-delimited name of the binding factory class, which the JiBX runtime reads to find the
     * factory this class belongs to.
     */
    public static final String JiBX_bindingList =
        "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
    
    public static PatternEdgeColor JiBX_binding_newinstance_2_0
        (UnmarshallingContext ctx) throws JiBXException {
        return new PatternEdgeColor();
    }
    
    
    
    public final PatternEdgeColor JiBX_binding_unmarshalAttr_2_0
        (UnmarshallingContext ctx) throws JiBXException {
        super.JiBX_binding_unmarshalAttr_1_0( ctx);
        return this;
    }
    
    public final PatternEdgeColor JiBX_binding_unmarshalAttr_2_1
        (UnmarshallingContext ctx) throws JiBXException {
        // The push here and the pop after the inherited attribute read bracket that call, so the
        // context's object stack ends at the same depth it started.
        ctx.pushTrackedObject( this);
        JiBX_binding_unmarshalAttr_2_0( ctx);
        ctx.popObject();
        return this;
    }
    
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        ctx.getUnmarshaller(75).unmarshal(this, ctx);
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
        // Uses the same index, 75, as the unmarshal lookup and JiBX_getIndex, so reading and
        // writing go through this class's own handlers.
        ctx.getMarshaller(75, "melmeren.controller.actions.generated.instance.PatternEdgeColor").marshal(this, ctx);
    }
    
    public int JiBX_getIndex() { return 75; }
}
