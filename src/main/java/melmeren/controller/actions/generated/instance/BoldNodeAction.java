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
 * Holds a command for the Bold node action.
 */
public class BoldNodeAction extends FormatNodeAction implements IUnmarshallable,IMarshallable {


	public boolean getBold() {
		return bold;
	}

	public void setBold(boolean bold) {
	    this.bold = bold;
	}

	protected boolean bold;

	/**
   * Default constructor.
   */
  public BoldNodeAction() {
    super();
  }
  
  public static BoldNodeAction JiBX_binding_newinstance_4_0(UnmarshallingContext ctx) throws JiBXException { 
    return new BoldNodeAction();
  }
  
  /**
   * This level builds on FormatNodeAction's level-3 reader. That reader runs first, so the
   * inherited attributes are filled before bold. bold is required, and a missing value makes JiBX
   * throw.
   */
  public final BoldNodeAction JiBX_binding_unmarshalAttr_4_0(UnmarshallingContext ctx) throws JiBXException {
    JiBX_binding_unmarshalAttr_3_0(ctx);
    bold = ctx.attributeBoolean(null, "bold");
    return this;
  }
  
  /**
   * Unmarshal attributes from XML.
   * 
   * @param ctx unmarshalling context
   * @return instance of class
   * @exception JiBXException on error in unmarshalling process
   */
  public final BoldNodeAction JiBX_binding_unmarshalAttr_4_1(UnmarshallingContext ctx) throws JiBXException {
    // Makes this object current on the context stack while attributes are read. The pop must
    // balance the push.
    ctx.pushTrackedObject(this);
    JiBX_binding_unmarshalAttr_4_0(ctx);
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
    // Index 22 must match the marshaller lookup and JiBX_getIndex.
    ctx.getUnmarshaller(22).unmarshal(this, ctx);
  }
  
  /**
   * Inherited attributes are written first, matching the read order. bold is always written, as
   * "true" or "false" by Utility.serializeBoolean.
   */
  public final void JiBX_binding_marshalAttr_4_1(MarshallingContext ctx) throws JiBXException {
    JiBX_binding_marshalAttr_3_1(ctx);
    ctx.attribute(0, "bold", Utility.serializeBoolean(bold));
  }
  
  /**
   * Marshal attributes to XML.
   * 
   * @param ctx marshalling context
   * @exception JiBXException on error in marshalling process
   */
  public final void JiBX_binding_marshalAttr_4_2(MarshallingContext ctx) throws JiBXException {
    ctx.pushObject(this);
    JiBX_binding_marshalAttr_4_1(ctx);
    ctx.popObject();
  }
  
  /**
   * Marshal this instance to XML.
   * 
   * @param ctx marshalling context
   * @exception JiBXException on error in marshalling process
   */
  public void marshal(IMarshallingContext ctx) throws JiBXException {
    ctx.getMarshaller(22, "melmeren.controller.actions.generated.instance.BoldNodeAction").marshal(this, ctx);
  }
  
  /** Factory definition name. */
  public static final String JiBX_bindingList =
    "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
  
  public int JiBX_getIndex() { return 22; }
}
