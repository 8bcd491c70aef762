/*
 * Adds an integer width to the attributes of a format node action and maps it to and from XML
 * through the JiBX runtime. Reading fills the inherited FormatNodeAction attributes first, then
 * width, which defaults to 0 when absent. Writing emits the inherited attributes and then width
 * only when it is non-zero. The unmarshal and marshal entry points use handler index 29, the same
 * value JiBX_getIndex returns.
 */
package melmeren.controller.actions.generated.instance;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Changes the edge width. Width is an integer; 0 is not written out.
 */
public class EdgeWidthFormatAction extends FormatNodeAction
    implements IUnmarshallable, IMarshallable
{
    /**
     * Width as an int; 0 stands both for an explicit 0 and for a missing attribute, and the two
     * cannot be told apart after reading.
     */
    protected int width;
    public static final String JiBX_bindingList =
        "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
    
    public int getWidth() {
        return width;
    }
    
    public void setWidth(int width) {
        this.width = width;
    }
    
    //
    // Methods for JiBX marshalling system
    //
    
    public static EdgeWidthFormatAction JiBX_binding_newinstance_4_0
            (UnmarshallingContext ctx) throws JiBXException {
        return new EdgeWidthFormatAction();
    }
    
    public final EdgeWidthFormatAction JiBX_binding_unmarshalAttr_4_0
            (UnmarshallingContext ctx)
            throws JiBXException {
        JiBX_binding_unmarshalAttr_3_0(ctx);
        // attributeInt returns 0 when width is absent and throws a JiBXException when the text is
        // not a valid integer.
        width = ctx.attributeInt(null, "width", 0);
        return this;
    }
    
    public final EdgeWidthFormatAction JiBX_binding_unmarshalAttr_4_1
            (UnmarshallingContext ctx)
            throws JiBXException {
        // The push makes this object current on the context during the reads; popObject restores
        // the previous one.
        ctx.pushTrackedObject(this);
        JiBX_binding_unmarshalAttr_4_0(ctx);
        ctx.popObject();
        return this;
    }
    
    public void unmarshal(IUnmarshallingContext ctx)
            throws JiBXException {
        ctx.getUnmarshaller(29).unmarshal(this, ctx);
    }
    
    public final void JiBX_binding_marshalAttr_4_1
            (MarshallingContext ctx)
            throws JiBXException {
        JiBX_binding_marshalAttr_3_1(ctx);
        // Zero is skipped to mirror the read default: width 2 writes width="2", while width 0
        // writes nothing and reads back as 0.
        if (width != 0) {
            ctx.attribute(0, "width", Utility.serializeInt
                (width));
        }
    }
    
    public final void JiBX_binding_marshalAttr_4_2
            (MarshallingContext ctx)
            throws JiBXException {
        ctx.pushObject(this);
        JiBX_binding_marshalAttr_4_1(ctx);
        ctx.popObject();
    }
    
    public void marshal(IMarshallingContext ctx)
            throws JiBXException {
        // Index 29 must equal JiBX_getIndex so both select the same binding.
        ctx.getMarshaller
            (29, "melmeren.controller.actions.generated.instance.EdgeWidthFormatAction"
        ).marshal(this, ctx);
    }
    
    public int JiBX_getIndex() {
        return 29;
    }
}
