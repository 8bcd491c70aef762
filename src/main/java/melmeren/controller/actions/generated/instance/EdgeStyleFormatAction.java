/*
 * Adds an optional style string to the attributes of a format node action and maps it to and from
 * XML through the JiBX runtime. Reading fills the inherited FormatNodeAction attributes first,
 * then style, which is null when absent. Writing emits the inherited attributes and then style
 * only when it is not null. The unmarshal and marshal entry points use handler index 28, the same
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
 * Changes the edge style.
 */
public class EdgeStyleFormatAction extends FormatNodeAction
    implements IUnmarshallable, IMarshallable
{
    /**
     * Style text as carried in the style attribute; null means the attribute was absent or never
     * set.
     */
    protected String style;
    public static final String JiBX_bindingList =
        "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
    
    public java.lang.String getStyle() {
        return style;
    }
    
    public void setStyle(java.lang.String style) {
        this.style = style;
    }
    
    //
    // Methods for JiBX marshalling system
    //
    
    public static EdgeStyleFormatAction JiBX_binding_newinstance_4_0
            (UnmarshallingContext ctx) throws JiBXException {
        return new EdgeStyleFormatAction();
    }
    
    public final EdgeStyleFormatAction JiBX_binding_unmarshalAttr_4_0
            (UnmarshallingContext ctx)
            throws JiBXException {
        JiBX_binding_unmarshalAttr_3_0(ctx);
        // The three-argument attributeText makes style optional: a missing attribute leaves null
        // instead of failing the read.
        style = ctx.attributeText(null, "style", null);
        return this;
    }
    
    public final EdgeStyleFormatAction JiBX_binding_unmarshalAttr_4_1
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
        ctx.getUnmarshaller(28).unmarshal(this, ctx);
    }
    
    public final void JiBX_binding_marshalAttr_4_1
            (MarshallingContext ctx)
            throws JiBXException {
        JiBX_binding_marshalAttr_3_1(ctx);
        // A null style writes no attribute, so an element read without style is written back
        // without it.
        if (style != null) {
            ctx.attribute(0, "style", style);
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
        // Index 28 must equal JiBX_getIndex so both select the same binding.
        ctx.getMarshaller
            (28, "melmeren.controller.actions.generated.instance.EdgeStyleFormatAction"
        ).marshal(this, ctx);
    }
    
    public int JiBX_getIndex() {
        return 28;
    }
}
