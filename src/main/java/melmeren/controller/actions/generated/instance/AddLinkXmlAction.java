package melmeren.controller.actions.generated.instance;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Sets the link destination of a node.
 */
public class AddLinkXmlAction extends NodeAction implements IUnmarshallable,IMarshallable {

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
	    this.destination = destination;
	}

	protected String destination;

	/**
   * Default constructor.
   */
  public AddLinkXmlAction() {
    super();
  }
  
  public static AddLinkXmlAction JiBX_binding_newinstance_3_0(UnmarshallingContext ctx) throws JiBXException { 
    return new AddLinkXmlAction();
  }
  
  /**
   * Inherited node attributes are read first. destination is optional, and an absent attribute
   * leaves the field null.
   */
  public final AddLinkXmlAction JiBX_binding_unmarshalAttr_3_0(UnmarshallingContext ctx) throws JiBXException {
    JiBX_binding_unmarshalAttr_2_0(ctx);
    destination = ctx.attributeText(null, "destination", null);
    return this;
  }
  
  /**
   * Unmarshal attributes from XML.
   * 
   * @param ctx unmarshalling context
   * @return instance of class
   * @exception JiBXException on error in unmarshalling process
   */
  public final AddLinkXmlAction JiBX_binding_unmarshalAttr_3_1(UnmarshallingContext ctx) throws JiBXException {
    // Makes this object current on the context stack while its attributes are read. The pop must
    // balance the push.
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
    // Index 15 must agree with the marshaller lookup and JiBX_getIndex.
    ctx.getUnmarshaller(15).unmarshal(this, ctx);
  }
  
  public final void JiBX_binding_marshalAttr_3_1(MarshallingContext ctx) throws JiBXException {
    JiBX_binding_marshalAttr_2_0(ctx);
    // A null destination is omitted rather than written. Reading the output back therefore yields
    // null again, which keeps the round trip symmetric.
    if(destination != null) {
      ctx.attribute(0, "destination", destination);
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
    ctx.getMarshaller(15, "melmeren.controller.actions.generated.instance.AddLinkXmlAction").marshal(this, ctx);
  }
  
  /** Factory definition name. */
  public static final String JiBX_bindingList =
    "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
  
  public int JiBX_getIndex() { return 15; }
}
