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
 * Enables or disables the cloud of a node and sets its color.
 */
public class AddCloudXmlAction extends NodeAction implements IUnmarshallable,IMarshallable {

	public boolean getEnabled() {
		return enabled;
	}

	public String getColor() {
		return color;
	}

	public void setEnabled(boolean enabled) {
	    this.enabled = enabled;
	}

	public void setColor(String color) {
	    this.color = color;
	}
	protected boolean enabled;
	protected String color;

/**
   * Default constructor.
   */
  public AddCloudXmlAction() {
    super();
  }
  
  /**
   * Factory that JiBX calls to create an empty instance; the attribute readers below then fill its
   * fields.
   */
  public static AddCloudXmlAction JiBX_binding_newinstance_3_0(UnmarshallingContext ctx) throws JiBXException { 
    return new AddCloudXmlAction();
  }
  
  /**
   * Reads the inherited node attributes first, then this class's own. "enabled" is required, and a
   * missing or unparsable value makes JiBX throw. "color" is optional and becomes null when
   * absent.
   */
  public final AddCloudXmlAction JiBX_binding_unmarshalAttr_3_0(UnmarshallingContext ctx) throws JiBXException {
    JiBX_binding_unmarshalAttr_2_0(ctx);
    enabled = ctx.attributeBoolean(null, "enabled");
    color = ctx.attributeText(null, "color", null);
    return this;
  }
  
  /**
   * Unmarshal attributes from XML.
   * 
   * @param ctx unmarshalling context
   * @return instance of class
   * @exception JiBXException on error in unmarshalling process
   */
  public final AddCloudXmlAction JiBX_binding_unmarshalAttr_3_1(UnmarshallingContext ctx) throws JiBXException {
    // Makes this object current on the context's object stack while attributes are read. The pop
    // must always follow the push, or the stack is left unbalanced.
    ctx.pushTrackedObject(this);
    JiBX_binding_unmarshalAttr_3_0(ctx);
    ctx.popObject();
    return this;
  }
  
  /**
   * Unmarshal this instance from XML.
   * 
   * @param ctx unmarshalling context
   * @exception JiBXException on error in unmarshalling process
   */
  public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
    // Index 12 must match the one used in marshal and JiBX_getIndex, or a different class's
    // mapping is applied.
    ctx.getUnmarshaller(12).unmarshal(this, ctx);
  }
  
  /**
   * Writes in the same order as reading: inherited attributes, then enabled. A null color is left
   * out, so it reads back as null.
   */
  public final void JiBX_binding_marshalAttr_3_1(MarshallingContext ctx) throws JiBXException {
    JiBX_binding_marshalAttr_2_0(ctx);
    MarshallingContext context = ctx.attribute(0, "enabled", Utility.serializeBoolean(enabled));
    if(color != null) {
      context.attribute(0, "color", color);
    }
  }
  
  /**
   * Marshal attributes to XML.
   * 
   * @param ctx marshalling context
   * @exception JiBXException on error in marshalling process
   */
  public final void JiBX_binding_marshalAttr_3_2(MarshallingContext ctx) throws JiBXException {
    ctx.pushObject(this);
    JiBX_binding_marshalAttr_3_1(ctx);
    ctx.popObject();
  }
  
  /**
   * Marshal this instance to XML.
   * 
   * @param ctx marshalling context
   * @exception JiBXException on error in marshalling process
   */
  public void marshal(IMarshallingContext ctx) throws JiBXException {
    ctx.getMarshaller(12, "melmeren.controller.actions.generated.instance.AddCloudXmlAction").marshal(this, ctx);
  }
  
  /** Factory definition name. */
  public static final String JiBX_bindingList =
    "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
  
  public int JiBX_getIndex() { return 12; }
}
