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
public class NodeBackgroundColorFormatAction extends FormatNodeAction
        implements IUnmarshallable, IMarshallable {
    /**
     * color is optional. An absent attribute reads as null, and a null color is not written, so an
     * unset color round-trips as absent.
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
    public static NodeBackgroundColorFormatAction JiBX_binding_newinstance_4_0(UnmarshallingContext ctx) throws JiBXException {
        return new NodeBackgroundColorFormatAction();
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
    public final NodeBackgroundColorFormatAction JiBX_binding_unmarshalAttr_4_0(UnmarshallingContext ctx) throws JiBXException {
        // The parent's attributes are read before color. The write side keeps the same order.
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
    public final NodeBackgroundColorFormatAction JiBX_binding_unmarshalAttr_4_1(UnmarshallingContext ctx) throws JiBXException {
        NodeBackgroundColorFormatAction instance = this;
        // A tracked push keeps this instance on the context's stack during the attribute read. The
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
        // The index 26 must match the ones in marshal and JiBX_getIndex, because all three look up
        // the same factory entry.
        ctx.getUnmarshaller(26).unmarshal(this, ctx);
    }

    /**
     * Marshal attributes for this object.  This method is called by the marshalling code
     * in this and other mapping classes.  It is not meant to be used directly by client code.
     *
     * @param ctx marshalling context
     * @throws JiBXException on error in marshalling process
     */
    public final void JiBX_binding_marshalAttr_4_1(MarshallingContext ctx) throws JiBXException {
        // The parent's attributes are written first, in the same order they are read.
        JiBX_binding_marshalAttr_3_1(ctx);
        // Marshal attribute: color
        if (color != null) {
            // Only a non-null color is written. This matches the null default used when reading.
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
        // without touching the object stack.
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
        ctx.getMarshaller(26,
            "melmeren.controller.actions.generated.instance.NodeBackgroundColorFormatAction").marshal(this, ctx);
    }

    /**
     * Get index of this class' mapping in the factory.
     */
    public int JiBX_getIndex() {
        return 26;
    }

    /** Static factory class list. */
    public static final String JiBX_bindingList = "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
}
