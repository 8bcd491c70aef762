/*
 * Adds a boolean italic flag to FormatNodeAction and maps it to and from an XML attribute named
 * italic through the JiBX runtime. Reading goes from the newinstance factory to the tracked
 * unmarshalAttr wrapper, which runs the superclass attribute reader and then stores italic.
 * Writing mirrors this with the marshalAttr pair. The public marshal and unmarshal both go through
 * the context handler at index 23, the same value JiBX_getIndex returns.
 */
package melmeren.controller.actions.generated.instance;

public class ItalicNodeAction extends melmeren.controller.actions.generated.instance.FormatNodeAction 
implements org.jibx.runtime.IUnmarshallable, org.jibx.runtime.IMarshallable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    protected boolean _italic;


      //----------------/
     //- Constructors -/
    //----------------/

    public ItalicNodeAction() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'italic'.
     * 
     * @return the value of field 'Italic'.
     */
    public boolean getItalic()
    {
        return this._italic;
    } //-- boolean getItalic() 

    /**
     * Sets the value of field 'italic'.
     * 
     * @param italic the value of field 'italic'.
     */
    public void setItalic(boolean italic)
    {
        this._italic = italic;
    } //-- void setItalic(boolean) 

    /**
     * Factory the binding calls to get a blank instance before attributes are filled in; the
     * context argument is not used.
     */
    public static melmeren.controller.actions.generated.instance.ItalicNodeAction JiBX_binding_newinstance_4_0(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        return new melmeren.controller.actions.generated.instance.ItalicNodeAction();
    }

    public final melmeren.controller.actions.generated.instance.ItalicNodeAction JiBX_binding_unmarshalAttr_4_0(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        JiBX_binding_unmarshalAttr_3_0(ctx);
        // Unlike the defaulted reads in the sibling classes, no fallback value is passed here, so
        // the italic attribute has no default.
        _italic = ctx.attributeBoolean(null, "italic");
        return this;
    }

    public final melmeren.controller.actions.generated.instance.ItalicNodeAction JiBX_binding_unmarshalAttr_4_1(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        // Makes this object the context's current tracked object for the read; the matching
        // popObject below keeps the context stack balanced.
        ctx.pushTrackedObject(this);
        JiBX_binding_unmarshalAttr_4_0(ctx);
        ctx.popObject();
        return this;
    }

    public void unmarshal(org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.getUnmarshaller(23).unmarshal(this, ctx);
    }

    public final void JiBX_binding_marshalAttr_4_1(org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        JiBX_binding_marshalAttr_3_1(ctx);
        // Written on every marshal, even when false, which matches the read side that supplies no
        // default.
        ctx.attribute(0,"italic", org.jibx.runtime.Utility.serializeBoolean(_italic));
    }

    public final void JiBX_binding_marshalAttr_4_2(org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.pushObject(this);
        JiBX_binding_marshalAttr_4_1(ctx);
        ctx.popObject();
    }

    public void marshal(org.jibx.runtime.IMarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.getMarshaller(23, "melmeren.controller.actions.generated.instance.ItalicNodeAction").marshal(this, ctx);
    }

    public int JiBX_getIndex() {
        return 23;
    }

  public static final String JiBX_bindingList = "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
}
