package melmeren.controller.actions.generated.instance;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * A format action that adds one optional color attribute to the attributes of FormatNodeAction.
 */
public class NodeColorFormatAction extends FormatNodeAction implements
        IUnmarshallable, IMarshallable {
    /**
     * color is optional. A missing attribute reads as null, and null is skipped when writing, so
     * an unset color stays absent across a round trip.
     */
    protected String color;

    /**
     * Get value of <b>color</b> attribute.
     *
     * @return attribute value
     */
    public String getColor() {
        return color;
    }

    /**
     * Set value of <b>color</b> attribute.
     *
     * @param value attribute value
     */
    public void setColor(String value) {
        color = value;
    }

    /**
     * Creates a new instance for the unmarshaller.
     */
    public static NodeColorFormatAction JiBX_binding_newinstance_4_0(UnmarshallingContext ctx) throws JiBXException {
        return new NodeColorFormatAction();
    }

    /**
     * Unmarshal attributes for this object.  This method is called by the
     * unmarshalling code in this and other mapping classes.  It is not meant to
     * be used directly by client code.
     *
     * @param ctx unmarshalling context
     * @return object unmarshalled
     * @throws JiBXException on error in unmarshalling process
     */
    public final NodeColorFormatAction JiBX_binding_unmarshalAttr_4_0(UnmarshallingContext ctx) throws JiBXException {
        // The parent's attributes are read first, and the writer keeps the same order.
        JiBX_binding_unmarshalAttr_3_0(ctx);
        // attribute field: color
        color = ctx.attributeText(null, "color", null);
        return this;
    }

    /**
     * Unmarshal attributes for this object.  This method is called by the
     * unmarshalling code in this and other mapping classes.  It is not meant to
     * be used directly by client code.
     *
     * @param ctx unmarshalling context
     * @return object unmarshalled
     * @throws JiBXException on error in unmarshalling process
     */
    public final NodeColorFormatAction JiBX_binding_unmarshalAttr_4_1(UnmarshallingContext ctx) throws JiBXException {
        NodeColorFormatAction instance = this;
        // A tracked push keeps this instance on the context's stack while attributes are read. The
        // pop must stay paired with it.
        ctx.pushTrackedObject(instance);
        instance = JiBX_binding_unmarshalAttr_4_0(ctx);
        ctx.popObject();
        return instance;
    }

    /**
     * Unmarshal an object of this type.
     *
     * @param ctx unmarshalling context
     * @throws JiBXException on error in unmarshalling process
     */
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        // The index 25 must match the ones in marshal and JiBX_getIndex, because all three look up
        // the same factory entry.
        ctx.getUnmarshaller(25).unmarshal(this, ctx);
    }

    /**
     * Marshal attributes for this object.  This method is called by the marshalling code
     * in this and other mapping classes.  It is not meant to be used directly by client code.
     *
     * @param ctx marshalling context
     * @throws JiBXException on error in marshalling process
     */
    public final void JiBX_binding_marshalAttr_4_1(MarshallingContext ctx) throws JiBXException {
        // The parent's attributes are written before color, mirroring the read order.
        JiBX_binding_marshalAttr_3_1(ctx);
        // Marshal attribute: color
        if (color != null) {
            // Only a non-null color is written, which pairs with the null default on the read
            // side.
            ctx.attribute(0, "color", color);
        }
    }

    /**
     * Marshal attributes for this object.  This method is called by the marshalling code
     * in this and other mapping classes.  It is not meant to be used directly by client code.
     *
     * @param ctx marshalling context
     * @throws JiBXException on error in marshalling process
     */
    public final void JiBX_binding_marshalAttr_4_2(MarshallingContext ctx) throws JiBXException {
        // This is the pushing variant. JiBX_binding_marshalAttr_4_1 writes the same attributes
        // without a push.
        ctx.pushObject(this);
        JiBX_binding_marshalAttr_4_1(ctx);
        ctx.popObject();
    }

    /**
     * Marshal an object of this type.
     *
     * @param ctx marshalling context
     * @throws JiBXException on error in marshalling process
     */
    public void marshal(IMarshallingContext ctx) throws JiBXException {
        ctx.getMarshaller(25,
            "melmeren.controller.actions.generated.instance.NodeColorFormatAction").marshal(this, ctx);
    }

    /**
     * Get index of this class' mapping in the factory.
     */
    public int JiBX_getIndex() {
        return 25;
    }

    /** Static factory class list. */
    public static final String JiBX_bindingList = "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
}
