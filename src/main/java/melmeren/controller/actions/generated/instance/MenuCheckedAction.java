/*
 * Binds a MenuActionBase subtype that adds no state, since each binding method forwards to the
 * base level. Its XML therefore carries the same field, key_ref and name attributes as MenuAction.
 * Only the type itself and the dispatch index 97 used by marshal, unmarshal and JiBX_getIndex set
 * it apart.
 */
package melmeren.controller.actions.generated.instance;

public class MenuCheckedAction extends melmeren.controller.actions.generated.instance.MenuActionBase 
implements org.jibx.runtime.IUnmarshallable, org.jibx.runtime.IMarshallable {


      //----------------/
     //- Constructors -/
    //----------------/

    public MenuCheckedAction() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public static melmeren.controller.actions.generated.instance.MenuCheckedAction JiBX_binding_newinstance_2_0(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        return new melmeren.controller.actions.generated.instance.MenuCheckedAction();
    }

    public final melmeren.controller.actions.generated.instance.MenuCheckedAction JiBX_binding_unmarshalAttr_2_0(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        // The base reads field without a default, while key_ref and name default to null, so field
        // is the only attribute read without a fallback.
        JiBX_binding_unmarshalAttr_1_0(ctx);
        return this;
    }

    public final melmeren.controller.actions.generated.instance.MenuCheckedAction JiBX_binding_unmarshalAttr_2_1(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        // Brackets the read with pushTrackedObject and popObject; dropping the pop would leave
        // this object on the context stack for later reads.
        ctx.pushTrackedObject(this);
        JiBX_binding_unmarshalAttr_2_0(ctx);
        ctx.popObject();
        return this;
    }

    public void unmarshal(org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.getUnmarshaller(97).unmarshal(this, ctx);
    }

    public final void JiBX_binding_marshalAttr_2_1(org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        JiBX_binding_marshalAttr_1_1(ctx);
    }

    public final void JiBX_binding_marshalAttr_2_2(org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.pushObject(this);
        JiBX_binding_marshalAttr_2_1(ctx);
        ctx.popObject();
    }

    public void marshal(org.jibx.runtime.IMarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.getMarshaller(97, "melmeren.controller.actions.generated.instance.MenuCheckedAction").marshal(this, ctx);
    }

    public int JiBX_getIndex() {
        return 97;
    }

  public static final String JiBX_bindingList = "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
}
