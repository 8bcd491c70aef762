/*
 * Binds an element that carries no data: there are no fields and no attribute methods. There are
 * only the factory and the marshal and unmarshal entry points, both dispatching through the
 * handler at index 99 that JiBX_getIndex returns.
 */
package melmeren.controller.actions.generated.instance;

public class MenuSeparator implements org.jibx.runtime.IUnmarshallable, org.jibx.runtime.IMarshallable {


      //----------------/
     //- Constructors -/
    //----------------/

    public MenuSeparator() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public static melmeren.controller.actions.generated.instance.MenuSeparator JiBX_binding_newinstance_1_0(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        // Each read creates a new separator; since it holds no state, every instance has the same
        // content.
        return new melmeren.controller.actions.generated.instance.MenuSeparator();
    }

    public void unmarshal(org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.getUnmarshaller(99).unmarshal(this, ctx);
    }

    public void marshal(org.jibx.runtime.IMarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.getMarshaller(99, "melmeren.controller.actions.generated.instance.MenuSeparator").marshal(this, ctx);
    }

    public int JiBX_getIndex() {
        return 99;
    }

  public static final String JiBX_bindingList = "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
}
