/*
 * Extends MenuActionBase with one boolean, selected, and binds it to an optional selected
 * attribute through JiBX. Reading and writing each run the base level first (field, key_ref, name)
 * and then handle selected. The _1 and _2 wrappers push this object onto the context around that
 * work. marshal and unmarshal dispatch through the handler at index 98.
 */
package melmeren.controller.actions.generated.instance;

public class MenuRadioAction extends melmeren.controller.actions.generated.instance.MenuActionBase 
implements org.jibx.runtime.IUnmarshallable, org.jibx.runtime.IMarshallable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    protected boolean _selected;


      //----------------/
     //- Constructors -/
    //----------------/

    public MenuRadioAction() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'selected'.
     * 
     * @return the value of field 'Selected'.
     */
    public boolean getSelected()
    {
        return this._selected;
    } //-- boolean getSelected() 

    /**
     * Sets the value of field 'selected'.
     * 
     * @param selected the value of field 'selected'.
     */
    public void setSelected(boolean selected)
    {
        this._selected = selected;
    } //-- void setSelected(boolean) 

    public static melmeren.controller.actions.generated.instance.MenuRadioAction JiBX_binding_newinstance_2_0(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        return new melmeren.controller.actions.generated.instance.MenuRadioAction();
    }

    public final melmeren.controller.actions.generated.instance.MenuRadioAction JiBX_binding_unmarshalAttr_2_0(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        JiBX_binding_unmarshalAttr_1_0(ctx);
        // An absent attribute reads as false, which is what lets the writer below drop the
        // attribute for false without changing the round-tripped value.
        _selected = ctx.attributeBoolean(null,"selected", false);
        return this;
    }

    public final melmeren.controller.actions.generated.instance.MenuRadioAction JiBX_binding_unmarshalAttr_2_1(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        // Pushes this object as tracked for the read; the following popObject must stay paired
        // with it.
        ctx.pushTrackedObject(this);
        JiBX_binding_unmarshalAttr_2_0(ctx);
        ctx.popObject();
        return this;
    }

    public void unmarshal(org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.getUnmarshaller(98).unmarshal(this, ctx);
    }

    public final void JiBX_binding_marshalAttr_2_1(org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        JiBX_binding_marshalAttr_1_1(ctx);
        // Written only when true: true produces selected="true" through serializeBoolean, while
        // false emits nothing and the read default restores false.
        if (!(_selected == false)) {
        ctx.attribute(0,"selected", org.jibx.runtime.Utility.serializeBoolean(_selected));
        }
    }

    public final void JiBX_binding_marshalAttr_2_2(org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        // The same bracket for writing, using pushObject instead of the tracked form used when
        // reading.
        ctx.pushObject(this);
        JiBX_binding_marshalAttr_2_1(ctx);
        ctx.popObject();
    }

    public void marshal(org.jibx.runtime.IMarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.getMarshaller(98, "melmeren.controller.actions.generated.instance.MenuRadioAction").marshal(this, ctx);
    }

    public int JiBX_getIndex() {
        return 98;
    }

  public static final String JiBX_bindingList = "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
}
