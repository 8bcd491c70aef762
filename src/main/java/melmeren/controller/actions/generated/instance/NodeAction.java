package melmeren.controller.actions.generated.instance;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Base class for actions that target a single node, which is named by the node attribute.
 */
public class NodeAction extends XmlAction implements IUnmarshallable,
        IMarshallable {
    /**
     * node is read with no default, so the attribute is required, and it is written with no null
     * check. Subclasses handle it first by calling JiBX_binding_unmarshalAttr_2_0 and
     * JiBX_binding_marshalAttr_2_0 before their own attributes.
     */
    protected String node;

    /**
     * Get value of <b>node</b> attribute.
     *
     * @return attribute value
     */
    public String getNode() {
        return node;
    }

    /**
     * Set value of <b>node</b> attribute.
     *
     * @param value attribute value
     */
    public void setNode(String value) {
        node = value;
    }

    /**
     * Creates a new instance for the unmarshaller.
     */
    public static NodeAction JiBX_binding_newinstance_2_0(UnmarshallingContext ctx) throws JiBXException {
        return new NodeAction();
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
    public final NodeAction JiBX_binding_unmarshalAttr_2_0(UnmarshallingContext ctx) throws JiBXException {
        // attribute field: node
        node = ctx.attributeText(null, "node");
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
    public final NodeAction JiBX_binding_unmarshalAttr_2_1(UnmarshallingContext ctx) throws JiBXException {
        NodeAction instance = this;
        // A tracked push records this instance on the context's stack while attributes are read.
        // The pop must stay paired with it.
        ctx.pushTrackedObject(instance);
        instance = JiBX_binding_unmarshalAttr_2_0(ctx);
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
        // The index 8 must match the ones in marshal and JiBX_getIndex, because all three look up
        // the same factory entry.
        ctx.getUnmarshaller(8).unmarshal(this, ctx);
    }

    /**
     * Marshal attributes for this object.  This method is called by the marshalling code
     * in this and other mapping classes.  It is not meant to be used directly by client code.
     *
     * @param ctx marshalling context
     * @throws JiBXException on error in marshalling process
     */
    public final void JiBX_binding_marshalAttr_2_0(MarshallingContext ctx) throws JiBXException {
        // Marshal attribute: node
        ctx.attribute(0, "node", node);
    }

    /**
     * Marshal attributes for this object.  This method is called by the marshalling code
     * in this and other mapping classes.  It is not meant to be used directly by client code.
     *
     * @param ctx marshalling context
     * @throws JiBXException on error in marshalling process
     */
    public final void JiBX_binding_marshalAttr_2_1(MarshallingContext ctx) throws JiBXException {
        // This variant wraps the node write in a push and pop. JiBX_binding_marshalAttr_2_0 is the
        // form that subclasses call directly.
        ctx.pushObject(this);
        JiBX_binding_marshalAttr_2_0(ctx);
        ctx.popObject();
    }

    /**
     * Marshal an object of this type.
     *
     * @param ctx marshalling context
     * @throws JiBXException on error in marshalling process
     */
    public void marshal(IMarshallingContext ctx) throws JiBXException {
        ctx.getMarshaller(8,
            "melmeren.controller.actions.generated.instance.NodeAction").marshal(this, ctx);
    }

    /**
     * Get index of this class' mapping in the factory.
     */
    public int JiBX_getIndex() {
        return 8;
    }

    /** Static factory class list. */
    public static final String JiBX_bindingList = "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
}
