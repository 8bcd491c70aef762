/*
 * Adds an optional color string to the attributes of a format node action and maps it to and from
 * XML through the JiBX runtime. Reading fills the inherited FormatNodeAction attributes first,
 * then color, which is null when absent. Writing emits the inherited attributes and then color
 * only when it is not null. The unmarshal and marshal entry points use handler index 27, the same
 * value JiBX_getIndex returns.
 */
package melmeren.controller.actions.generated.instance;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Changes the edge color.
 */
public class EdgeColorFormatAction extends FormatNodeAction
    implements IUnmarshallable, IMarshallable
{
    /**
     * Color text as carried in the color attribute; null means the attribute was absent or never
     * set.
     */
    protected String color;
    public static final String JiBX_bindingList =
        "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
    
    public java.lang.String getColor() {
        return color;
    }
    
    public void setColor(java.lang.String color) {
        this.color = color;
    }
    
    //
    // Methods for JiBX marshalling system
    //
    
    public static EdgeColorFormatAction JiBX_binding_newinstance_4_0
            (UnmarshallingContext ctx) throws JiBXException {
        return new EdgeColorFormatAction();
    }
    
    public final EdgeColorFormatAction JiBX_binding_unmarshalAttr_4_0
            (UnmarshallingContext ctx)
            throws JiBXException {
        JiBX_binding_unmarshalAttr_3_0(ctx);
        // The three-argument attributeText makes color optional: a missing attribute leaves null
        // instead of failing the read.
        color = ctx.attributeText(null, "color", null);
        return this;
    }
    
    public final EdgeColorFormatAction JiBX_binding_unmarshalAttr_4_1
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
        ctx.getUnmarshaller(27).unmarshal(this, ctx);
    }
    
    public final void JiBX_binding_marshalAttr_4_1
            (MarshallingContext ctx)
            throws JiBXException {
        JiBX_binding_marshalAttr_3_1(ctx);
        // A null color writes no attribute, so an element read without color is written back
        // without it.
        if (color != null) {
            ctx.attribute(0, "color", color);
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
        // Index 27 must equal JiBX_getIndex so both select the same binding.
        ctx.getMarshaller
            (27, "melmeren.controller.actions.generated.instance.EdgeColorFormatAction"
        ).marshal(this, ctx);
    }
    
    public int JiBX_getIndex() {
        return 27;
    }
}
