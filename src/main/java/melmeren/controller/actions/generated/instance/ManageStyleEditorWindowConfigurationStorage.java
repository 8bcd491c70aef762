/*
 * Adds an int divider position to WindowConfigurationStorage and binds it to the XML attribute
 * divider_position through JiBX. The unmarshalAttr and marshalAttr methods each run the superclass
 * level first and then handle divider_position. Their _1 and _2 variants wrap that work in a push
 * and pop of this object on the context stack. marshal and unmarshal delegate to the handler at
 * index 64, which JiBX_getIndex also reports.
 */
package melmeren.controller.actions.generated.instance;

public class ManageStyleEditorWindowConfigurationStorage extends melmeren.controller.actions.generated.instance.WindowConfigurationStorage 
implements org.jibx.runtime.IUnmarshallable, org.jibx.runtime.IMarshallable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    protected int _dividerPosition;


      //----------------/
     //- Constructors -/
    //----------------/

    public ManageStyleEditorWindowConfigurationStorage() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'dividerPosition'.
     * 
     * @return the value of field 'DividerPosition'.
     */
    public int getDividerPosition()
    {
        return this._dividerPosition;
    } //-- int getDividerPosition() 

    /**
     * Sets the value of field 'dividerPosition'.
     * 
     * @param dividerPosition the value of field 'dividerPosition'.
     */
    public void setDividerPosition(int dividerPosition)
    {
        this._dividerPosition = dividerPosition;
    } //-- void setDividerPosition(int) 

    public static melmeren.controller.actions.generated.instance.ManageStyleEditorWindowConfigurationStorage JiBX_binding_newinstance_3_0(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        return new melmeren.controller.actions.generated.instance.ManageStyleEditorWindowConfigurationStorage();
    }

    public final melmeren.controller.actions.generated.instance.ManageStyleEditorWindowConfigurationStorage JiBX_binding_unmarshalAttr_3_0(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        JiBX_binding_unmarshalAttr_2_0(ctx);
        // A missing attribute reads as 0. This pairs with the write side: 0 is never written, so a
        // stored 0 round-trips as an absent attribute.
        _dividerPosition = ctx.attributeInt(null,"divider_position", 0);
        return this;
    }

    public final melmeren.controller.actions.generated.instance.ManageStyleEditorWindowConfigurationStorage JiBX_binding_unmarshalAttr_3_1(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        // Brackets the read with a tracked push and a pop, so this object is current while both
        // the superclass attributes and its own are read.
        ctx.pushTrackedObject(this);
        JiBX_binding_unmarshalAttr_3_0(ctx);
        ctx.popObject();
        return this;
    }

    public void unmarshal(org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.getUnmarshaller(64).unmarshal(this, ctx);
    }

    public final void JiBX_binding_marshalAttr_3_1(org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        JiBX_binding_marshalAttr_2_1(ctx);
        // Skips the attribute when the value equals the read default. For example, 250 is written
        // as divider_position="250", while 0 writes nothing and reads back as 0 through the
        // default above.
        if (!(_dividerPosition == 0)) {
        ctx.attribute(0,"divider_position", org.jibx.runtime.Utility.serializeInt(_dividerPosition));
        }
    }

    public final void JiBX_binding_marshalAttr_3_2(org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.pushObject(this);
        JiBX_binding_marshalAttr_3_1(ctx);
        ctx.popObject();
    }

    public void marshal(org.jibx.runtime.IMarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.getMarshaller(64, "melmeren.controller.actions.generated.instance.ManageStyleEditorWindowConfigurationStorage").marshal(this, ctx);
    }

    public int JiBX_getIndex() {
        return 64;
    }

  public static final String JiBX_bindingList = "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
}
