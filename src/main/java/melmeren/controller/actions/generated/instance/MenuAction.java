/*
 * Adds nothing to MenuActionBase, since every binding method here forwards to the base level. A
 * MenuAction therefore reads and writes exactly the field, key_ref and name attributes. Its only
 * difference is that it is a distinct bound type, dispatched by index 96 in marshal, unmarshal and
 * JiBX_getIndex.
 */
package melmeren.controller.actions.generated.instance;

public class MenuAction extends melmeren.controller.actions.generated.instance.MenuActionBase 
implements org.jibx.runtime.IUnmarshallable, org.jibx.runtime.IMarshallable {


      //----------------/
     //- Constructors -/
    //----------------/

    public MenuAction() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public static melmeren.controller.actions.generated.instance.MenuAction JiBX_binding_newinstance_2_0(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        return new melmeren.controller.actions.generated.instance.MenuAction();
    }

    public final melmeren.controller.actions.generated.instance.MenuAction JiBX_binding_unmarshalAttr_2_0(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        // Delegates to the base reader, which reads field with no default and reads key_ref and
        // name with null defaults.
        JiBX_binding_unmarshalAttr_1_0(ctx);
        return this;
    }

    public final melmeren.controller.actions.generated.instance.MenuAction JiBX_binding_unmarshalAttr_2_1(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.pushTrackedObject(this);
        JiBX_binding_unmarshalAttr_2_0(ctx);
        ctx.popObject();
        return this;
    }

    public void unmarshal(org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.getUnmarshaller(96).unmarshal(this, ctx);
    }

    public final void JiBX_binding_marshalAttr_2_1(org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        // The base writer always emits field but emits key_ref and name only when non-null, so a
        // null in either round-trips through the null read default.
        JiBX_binding_marshalAttr_1_1(ctx);
    }

    public final void JiBX_binding_marshalAttr_2_2(org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        // Pushes this object for the length of the write; the popObject that follows keeps the
        // context stack balanced.
        ctx.pushObject(this);
        JiBX_binding_marshalAttr_2_1(ctx);
        ctx.popObject();
    }

    public void marshal(org.jibx.runtime.IMarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.getMarshaller(96, "melmeren.controller.actions.generated.instance.MenuAction").marshal(this, ctx);
    }

    public int JiBX_getIndex() {
        return 96;
    }

  public static final String JiBX_bindingList = "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
}
