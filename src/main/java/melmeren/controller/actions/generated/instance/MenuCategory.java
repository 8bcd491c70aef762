/*
 * Binds a subclass of MenuCategoryBase that adds no fields and only forwards its binding calls to
 * the base level. Unlike the menu action classes, it has two paths: attribute methods
 * (unmarshalAttr, marshalAttr) and content methods (unmarshal_2_x, marshal_2_x). Each path has an
 * inner method that calls the base and an outer one that pushes and pops this object around it.
 * marshal and unmarshal route through the handler at index 93.
 */
package melmeren.controller.actions.generated.instance;

public class MenuCategory extends melmeren.controller.actions.generated.instance.MenuCategoryBase 
implements org.jibx.runtime.IUnmarshallable, org.jibx.runtime.IMarshallable {


      //----------------/
     //- Constructors -/
    //----------------/

    public MenuCategory() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public static melmeren.controller.actions.generated.instance.MenuCategory JiBX_binding_newinstance_2_0(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        return new melmeren.controller.actions.generated.instance.MenuCategory();
    }

    public final melmeren.controller.actions.generated.instance.MenuCategory JiBX_binding_unmarshalAttr_2_0(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        JiBX_binding_unmarshalAttr_1_0(ctx);
        return this;
    }

    public final melmeren.controller.actions.generated.instance.MenuCategory JiBX_binding_unmarshalAttr_2_1(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.pushTrackedObject(this);
        JiBX_binding_unmarshalAttr_2_0(ctx);
        ctx.popObject();
        return this;
    }

    public final melmeren.controller.actions.generated.instance.MenuCategory JiBX_binding_unmarshal_2_1(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        JiBX_binding_unmarshal_1_1(ctx);
        return this;
    }

    /**
     * Wraps the content read with pushObject, not the pushTrackedObject that unmarshalAttr_2_1
     * uses for the attribute read.
     */
    public final melmeren.controller.actions.generated.instance.MenuCategory JiBX_binding_unmarshal_2_2(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.pushObject(this);
        JiBX_binding_unmarshal_2_1(ctx);
        ctx.popObject();
        return this;
    }

    public void unmarshal(org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.getUnmarshaller(93).unmarshal(this, ctx);
    }

    /**
     * The suffix numbers are offset from the base: attribute write 2_2 calls base 1_2 and content
     * write 2_3 calls base 1_3. A renumbering at one level must be matched at the other.
     */
    public final void JiBX_binding_marshalAttr_2_2(org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        JiBX_binding_marshalAttr_1_2(ctx);
    }

    public final void JiBX_binding_marshalAttr_2_3(org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.pushObject(this);
        JiBX_binding_marshalAttr_2_2(ctx);
        ctx.popObject();
    }

    /**
     * Content write; like every method here, it adds nothing to what the base level emits.
     */
    public final void JiBX_binding_marshal_2_3(org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        JiBX_binding_marshal_1_3(ctx);
    }

    public final void JiBX_binding_marshal_2_4(org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.pushObject(this);
        JiBX_binding_marshal_2_3(ctx);
        ctx.popObject();
    }

    public void marshal(org.jibx.runtime.IMarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.getMarshaller(93, "melmeren.controller.actions.generated.instance.MenuCategory").marshal(this, ctx);
    }

    public int JiBX_getIndex() {
        return 93;
    }

  public static final String JiBX_bindingList = "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
}
