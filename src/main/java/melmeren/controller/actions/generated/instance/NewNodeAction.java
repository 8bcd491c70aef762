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
 * A node action that also says where the new node goes: an optional position, an insertion index,
 * and an optional id for the new node.
 */
public class NewNodeAction extends NodeAction implements
        IUnmarshallable, IMarshallable {
    protected String position;
    protected int index;
    protected String newId;

    /**
     * Get value of <b>position</b> attribute.
     *
     * @return attribute value
     */
    public String getPosition() {
        return position;
    }

    /**
     * Get value of <b>index</b> attribute.
     *
     * @return attribute value
     */
    public int getIndex() {
        return index;
    }

    /**
     * Get value of <b>newId</b> attribute.
     *
     * @return attribute value
     */
    public String getNewId() {
        return newId;
    }

    /**
     * Set value of <b>position</b> attribute.
     *
     * @param value attribute value
     */
    public void setPosition(String value) {
        position = value;
    }

    /**
     * Set value of <b>index</b> attribute.
     *
     * @param value attribute value
     */
    public void setIndex(int value) {
        index = value;
    }

    /**
     * Set value of <b>newId</b> attribute.
     *
     * @param value attribute value
     */
    public void setNewId(String value) {
        newId = value;
    }

    /**
     * Creates a new instance for the unmarshaller.
     */
    public static NewNodeAction JiBX_binding_newinstance_3_0(UnmarshallingContext ctx) throws JiBXException {
        return new NewNodeAction();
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
    public final NewNodeAction JiBX_binding_unmarshalAttr_3_0(UnmarshallingContext ctx) throws JiBXException {
        // The inherited node attribute is read first and has no default, so it is required. The
        // three attributes below are optional.
        JiBX_binding_unmarshalAttr_2_0(ctx);
        // optional attributes: position, index, newId
        position = ctx.attributeText(null, "position", null);
        // A missing index reads as 0, and the marshaller leaves out an index of 0, so 0
        // round-trips as an absent attribute. For example, index 3 is written as "3" and read back
        // as 3, while index 0 writes nothing and reads back as 0.
        index = ctx.attributeInt(null, "index", 0);
        newId = ctx.attributeText(null, "newId", null);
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
    public final NewNodeAction JiBX_binding_unmarshalAttr_3_1(UnmarshallingContext ctx) throws JiBXException {
        NewNodeAction instance = this;
        ctx.pushTrackedObject(instance);
        instance = JiBX_binding_unmarshalAttr_3_0(ctx);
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
        ctx.getUnmarshaller(37).unmarshal(this, ctx);
    }

    /**
     * Marshal attributes for this object.  This method is called by the marshalling code
     * in this and other mapping classes.  It is not meant to be used directly by client code.
     *
     * @param ctx marshalling context
     * @throws JiBXException on error in marshalling process
     */
    public final void JiBX_binding_marshalAttr_3_1(MarshallingContext ctx) throws JiBXException {
        // attribute() returns the context, so each write reassigns it to keep calls chained on the
        // returned object.
        MarshallingContext context = ctx;
        JiBX_binding_marshalAttr_2_0(ctx);
        // Marshal attribute: position
        if (position != null) {
            context = context.attribute(0, "position", position);
        }
        // Marshal attribute: index
        if (index != 0) {
            context = context.attribute(0, "index", Utility.serializeInt(index));
        }
        // Marshal attribute: newId
        if (newId != null) {
            context.attribute(0, "newId", newId);
        }
    }

    /**
     * Marshal attributes for this object.  This method is called by the marshalling code
     * in this and other mapping classes.  It is not meant to be used directly by client code.
     *
     * @param ctx marshalling context
     * @throws JiBXException on error in marshalling process
     */
    public final void JiBX_binding_marshalAttr_3_2(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        JiBX_binding_marshalAttr_3_1(ctx);
        ctx.popObject();
    }

    /**
     * Marshal an object of this type.
     *
     * @param ctx marshalling context
     * @throws JiBXException on error in marshalling process
     */
    public void marshal(IMarshallingContext ctx) throws JiBXException {
        // The index 37 must match the ones in unmarshal and JiBX_getIndex, because all three look
        // up the same factory entry.
        ctx.getMarshaller(37,
            "melmeren.controller.actions.generated.instance.NewNodeAction").marshal(this, ctx);
    }

    /**
     * Get index of this class' mapping in the factory.
     */
    public int JiBX_getIndex() {
        return 37;
    }

    /** Static factory class list. */
    public static final String JiBX_bindingList = "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
}
