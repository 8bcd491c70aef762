package melmeren.controller.actions.generated.instance;

/**
 * Common attributes of menu actions: field, plus the optional key_ref and name. MenuAction,
 * MenuCheckedAction and MenuRadioAction call these readers and writers before handling their own
 * attributes.
 */
public class MenuActionBase implements org.jibx.runtime.IUnmarshallable, org.jibx.runtime.IMarshallable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    protected String _field;

    protected String _keyRef;

    protected String _name;


      //----------------/
     //- Constructors -/
    //----------------/

    public MenuActionBase() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'field'.
     * 
     * @return the value of field 'Field'.
     */
    public String getField()
    {
        return this._field;
    } //-- String getField() 

    /**
     * Returns the value of field 'keyRef'.
     * 
     * @return the value of field 'KeyRef'.
     */
    public String getKeyRef()
    {
        return this._keyRef;
    } //-- String getKeyRef() 

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public String getName()
    {
        return this._name;
    } //-- String getName() 

    /**
     * Sets the value of field 'field'.
     * 
     * @param field the value of field 'field'.
     */
    public void setField(String field)
    {
        this._field = field;
    } //-- void setField(String) 

    /**
     * Sets the value of field 'keyRef'.
     * 
     * @param keyRef the value of field 'keyRef'.
     */
    public void setKeyRef(String keyRef)
    {
        this._keyRef = keyRef;
    } //-- void setKeyRef(String) 

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(String name)
    {
        this._name = name;
    } //-- void setName(String) 

    public static melmeren.controller.actions.generated.instance.MenuActionBase JiBX_binding_newinstance_1_0(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        return new melmeren.controller.actions.generated.instance.MenuActionBase();
    }

    public final melmeren.controller.actions.generated.instance.MenuActionBase JiBX_binding_unmarshalAttr_1_0(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        // field is read with no default, so it has no fallback. key_ref and name fall back to null
        // when absent.
        _field = ctx.attributeText(null,"field");
        _keyRef = ctx.attributeText(null,"key_ref", null);
        _name = ctx.attributeText(null,"name", null);
        return this;
    }

    public final melmeren.controller.actions.generated.instance.MenuActionBase JiBX_binding_unmarshalAttr_1_1(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        // Pushes this instance while the attributes are read. Every return through this method
        // pops it again.
        ctx.pushTrackedObject(this);
        JiBX_binding_unmarshalAttr_1_0(ctx);
        ctx.popObject();
        return this;
    }

    public void unmarshal(org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.getUnmarshaller(95).unmarshal(this, ctx);
    }

    public final void JiBX_binding_marshalAttr_1_1(org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        // field is written unconditionally, which matches its read without a default.
        ctx.attribute(0,"field", _field);
        // A null optional attribute is left out and reads back as null, so null survives a round
        // trip. The same holds for name below.
        if (_keyRef != null) {
            ctx.attribute(0,"key_ref", _keyRef);
        }
        if (_name != null) {
            ctx.attribute(0,"name", _name);
        }
    }

    public final void JiBX_binding_marshalAttr_1_2(org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.pushObject(this);
        JiBX_binding_marshalAttr_1_1(ctx);
        ctx.popObject();
    }

    public void marshal(org.jibx.runtime.IMarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.getMarshaller(95, "melmeren.controller.actions.generated.instance.MenuActionBase").marshal(this, ctx);
    }

    /**
     * Must match the index used in unmarshal and marshal.
     */
    public int JiBX_getIndex() {
        return 95;
    }

  public static final String JiBX_bindingList = "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
}
