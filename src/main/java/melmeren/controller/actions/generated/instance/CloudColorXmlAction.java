/*
 * Holds one cloud color string on a node action and moves it to and from an XML element's
 * attributes through the JiBX runtime. On reading, the superclass attributes are read first and
 * then a required color attribute. On writing, the superclass attributes go out first, followed by
 * color. The unmarshal and marshal entry points look up the handler at index 14, the same value
 * JiBX_getIndex returns, so the three must stay in step.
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
 * Cloud color changes.
 */
public class CloudColorXmlAction extends NodeAction
    implements IUnmarshallable, IMarshallable
{
    /**
     * Color text exactly as read from or written to the color attribute; no format check is done
     * on it here.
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
    
    public static CloudColorXmlAction JiBX_binding_newinstance_3_0
            (UnmarshallingContext ctx) throws JiBXException {
        return new CloudColorXmlAction();
    }
    
    public final CloudColorXmlAction JiBX_binding_unmarshalAttr_3_0
            (UnmarshallingContext ctx)
            throws JiBXException {
        // The inherited node attributes are filled before color, so a failure there stops the read
        // before color is touched.
        JiBX_binding_unmarshalAttr_2_0(ctx);
        // The two-argument attributeText makes color required: an element without it makes the
        // read throw a JiBXException instead of leaving color null.
        color = ctx.attributeText(null, "color");
        return this;
    }
    
    public final CloudColorXmlAction JiBX_binding_unmarshalAttr_3_1
            (UnmarshallingContext ctx)
            throws JiBXException {
        // Pushing this object makes it the context's current object while the attributes are read;
        // popObject restores the previous one, so every push needs its pop.
        ctx.pushTrackedObject(this);
        JiBX_binding_unmarshalAttr_3_0(ctx);
        ctx.popObject();
        return this;
    }
    
    public void unmarshal(IUnmarshallingContext ctx)
            throws JiBXException {
        ctx.getUnmarshaller(14).unmarshal(this, ctx);
    }
    
    public final void JiBX_binding_marshalAttr_3_1
            (MarshallingContext ctx)
            throws JiBXException {
        JiBX_binding_marshalAttr_2_0(ctx);
        ctx.attribute(0, "color", color);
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
        ctx.getMarshaller
            (14, "melmeren.controller.actions.generated.instance.CloudColorXmlAction"
        ).marshal(this, ctx);
    }
    
    public int JiBX_getIndex() {
        return 14;
    }
}
