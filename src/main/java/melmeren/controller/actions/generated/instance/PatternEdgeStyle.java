/*
 * Maps a pattern property object to and from XML through the JiBX runtime without adding fields:
 * the PatternPropertyBase methods handle the attributes in both directions, while this class
 * contributes only its own type, a factory method, and the index 76 that the context uses to
 * select its marshaller and unmarshaller.
 */
package melmeren.controller.actions.generated.instance;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class PatternEdgeStyle extends PatternPropertyBase implements IUnmarshallable, IMarshallable
{
    /**
     * Bar-delimited name of the binding factory class, which the JiBX runtime reads to locate the
     * factory for this class.
     */
    public static final String JiBX_bindingList =
        "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
    
    public static PatternEdgeStyle JiBX_binding_newinstance_2_0
        (UnmarshallingContext ctx) throws JiBXException {
        return new PatternEdgeStyle();
    }
    
    
    
    public final PatternEdgeStyle JiBX_binding_unmarshalAttr_2_0
        (UnmarshallingContext ctx) throws JiBXException {
        super.JiBX_binding_unmarshalAttr_1_0( ctx);
        return this;
    }
    
    public final PatternEdgeStyle JiBX_binding_unmarshalAttr_2_1
        (UnmarshallingContext ctx) throws JiBXException {
        ctx.pushTrackedObject( this);
        JiBX_binding_unmarshalAttr_2_0( ctx);
        ctx.popObject();
        return this;
    }
    
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        ctx.getUnmarshaller(76).unmarshal(this, ctx);
    }
    
    
    
    public final void JiBX_binding_marshalAttr_2_1
        (MarshallingContext ctx) throws JiBXException {
        super.JiBX_binding_marshalAttr_1_1( ctx);
    }
    
    public final void JiBX_binding_marshalAttr_2_2
        (MarshallingContext ctx) throws JiBXException {
        // The pop after the inherited attribute write must pair with this push, so the marshalling
        // context's object stack returns to the depth it had before.
        ctx.pushObject( this);
        JiBX_binding_marshalAttr_2_1( ctx);
        ctx.popObject();
    }
    
    public void marshal(IMarshallingContext ctx) throws JiBXException {
        ctx.getMarshaller(76, "melmeren.controller.actions.generated.instance.PatternEdgeStyle").marshal(this, ctx);
    }
    
    /**
     * This 76 must agree with the indices passed to getUnmarshaller and getMarshaller above, so
     * each lookup resolves to this class.
     */
    public int JiBX_getIndex() { return 76; }
}
