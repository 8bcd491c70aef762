package melmeren.controller.actions.generated.instance;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * A submenu entry made of the base class's attributes and content plus a required name_ref
 * attribute.
 */
public class MenuSubmenu extends MenuCategoryBase implements
        IUnmarshallable, IMarshallable {
    protected String nameRef;

    /**
     * Get value of <b>name_ref</b> attribute.
     *
     * @return attribute value
     */
    public String getNameRef() {
        return nameRef;
    }

    /**
     * Set value of <b>name_ref</b> attribute.
     *
     * @param value attribute value
     */
    public void setNameRef(String value) {
        nameRef = value;
    }

    /**
     * Creates a new instance for the unmarshaller.
     */
    public static MenuSubmenu JiBX_binding_newinstance_2_0(UnmarshallingContext ctx) throws JiBXException {
        return new MenuSubmenu();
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
    public final MenuSubmenu JiBX_binding_unmarshalAttr_2_0(UnmarshallingContext ctx) throws JiBXException {
        // Base-class attributes are read before name_ref. The same order is used when writing in
        // JiBX_binding_marshalAttr_2_2.
        JiBX_binding_unmarshalAttr_1_0(ctx);
        // required attribute: nameRef
        nameRef = ctx.attributeText(null, "name_ref");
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
    public final MenuSubmenu JiBX_binding_unmarshalAttr_2_1(UnmarshallingContext ctx) throws JiBXException {
        MenuSubmenu instance = this;
        // Attribute reading uses a tracked push, while content reading in
        // JiBX_binding_unmarshal_2_2 uses a plain pushObject. The pop must stay paired with either
        // one.
        ctx.pushTrackedObject(instance);
        instance = JiBX_binding_unmarshalAttr_2_0(ctx);
        ctx.popObject();
        return instance;
    }

    /**
     * Unmarshal the content of this object.
     *
     * @param ctx unmarshalling context
     * @return object unmarshalled
     * @throws JiBXException on error in unmarshalling process
     */
    public final MenuSubmenu JiBX_binding_unmarshal_2_1(UnmarshallingContext ctx) throws JiBXException {
        // This class adds only an attribute, so its content is exactly the base class's content.
        JiBX_binding_unmarshal_1_1(ctx);
        return this;
    }

    /**
     * Unmarshal the content of this object, pushing it on the object stack.
     *
     * @param ctx unmarshalling context
     * @return object unmarshalled
     * @throws JiBXException on error in unmarshalling process
     */
    public final MenuSubmenu JiBX_binding_unmarshal_2_2(UnmarshallingContext ctx) throws JiBXException {
        MenuSubmenu instance = this;
        ctx.pushObject(instance);
        instance = JiBX_binding_unmarshal_2_1(ctx);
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
        // The index 94 must match the ones in marshal and JiBX_getIndex, because all three look up
        // the same factory entry.
        ctx.getUnmarshaller(94).unmarshal(this, ctx);
    }

    /**
     * Marshal attributes for this object.  This method is called by the marshalling code
     * in this and other mapping classes.  It is not meant to be used directly by client code.
     *
     * @param ctx marshalling context
     * @throws JiBXException on error in marshalling process
     */
    public final void JiBX_binding_marshalAttr_2_2(MarshallingContext ctx) throws JiBXException {
        // Base attributes are written first to mirror the read order. name_ref is written below
        // with no null check, unlike the optional attributes in the other action classes, so
        // nameRef has to be set before marshalling.
        JiBX_binding_marshalAttr_1_2(ctx);
        // Marshal attribute: nameRef
        ctx.attribute(0, "name_ref", nameRef);
    }

    /**
     * Marshal attributes for this object.  This method is called by the marshalling code
     * in this and other mapping classes.  It is not meant to be used directly by client code.
     *
     * @param ctx marshalling context
     * @throws JiBXException on error in marshalling process
     */
    public final void JiBX_binding_marshalAttr_2_3(MarshallingContext ctx) throws JiBXException {
        // This variant wraps the attribute write in a push and pop. JiBX_binding_marshalAttr_2_2
        // is the form for callers that have already pushed this object.
        ctx.pushObject(this);
        JiBX_binding_marshalAttr_2_2(ctx);
        ctx.popObject();
    }

    /**
     * Marshal the content of this object without pushing it on the object stack.
     *
     * @param ctx marshalling context
     * @throws JiBXException on error in marshalling process
     */
    public final void JiBX_binding_marshal_2_3(MarshallingContext ctx) throws JiBXException {
        // The content written is the base class's content unchanged, which matches
        // JiBX_binding_unmarshal_2_1.
        JiBX_binding_marshal_1_3(ctx);
    }

    /**
     * Marshal the content of this object.
     *
     * @param ctx marshalling context
     * @throws JiBXException on error in marshalling process
     */
    public final void JiBX_binding_marshal_2_4(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        JiBX_binding_marshal_2_3(ctx);
        ctx.popObject();
    }

    /**
     * Marshal an object of this type.
     *
     * @param ctx marshalling context
     * @throws JiBXException on error in marshalling process
     */
    public void marshal(IMarshallingContext ctx) throws JiBXException {
        ctx.getMarshaller(94,
            "melmeren.controller.actions.generated.instance.MenuSubmenu").marshal(this, ctx);
    }

    /**
     * Get index of this class' mapping in the factory.
     */
    public int JiBX_getIndex() {
        return 94;
    }

    /** Static factory class list. */
    public static final String JiBX_bindingList = "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
}
