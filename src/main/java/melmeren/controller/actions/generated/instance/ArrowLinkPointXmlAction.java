package melmeren.controller.actions.generated.instance;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Sets the start and end points of an arrow link.
 */
public class ArrowLinkPointXmlAction extends XmlAction implements IUnmarshallable,IMarshallable {

	public String getId() {
	    return id;
	}

	public String getEndPoint() {
		return endPoint;
	}

	public String getStartPoint() {
		return startPoint;
	}

	public void setId(String id) {
	    this.id = id;
	}

	public void setEndPoint(String endPoint) {
	    this.endPoint = endPoint;
	}

	public void setStartPoint(String startPoint) {
	    this.startPoint = startPoint;
	}

	protected String id;

	protected String endPoint;
	protected String startPoint;

    /**
   * Default constructor.
   */
  public ArrowLinkPointXmlAction() {
    super();
  }
  
  public static ArrowLinkPointXmlAction JiBX_binding_newinstance_2_0(UnmarshallingContext ctx) throws JiBXException { 
    return new ArrowLinkPointXmlAction();
  }
  
  /**
   * id is required, and a missing id makes JiBX throw. end_point and start_point are optional and
   * independent of each other; each becomes null when its attribute is absent.
   */
  public final ArrowLinkPointXmlAction JiBX_binding_unmarshalAttr_2_0(UnmarshallingContext ctx) throws JiBXException {
    id = ctx.attributeText(null, "id");
    endPoint = ctx.attributeText(null, "end_point", null);
    startPoint = ctx.attributeText(null, "start_point", null);
    return this;
  }
  
  /**
   * Unmarshal attributes from XML.
   * 
   * @param ctx unmarshalling context
   * @return instance of class
   * @exception JiBXException on error in unmarshalling process
   */
  public final ArrowLinkPointXmlAction JiBX_binding_unmarshalAttr_2_1(UnmarshallingContext ctx) throws JiBXException {
    // Makes this object current on the context stack for the duration of the attribute reads. The
    // pop must balance the push.
    ctx.pushTrackedObject(this);
    JiBX_binding_unmarshalAttr_2_0(ctx);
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
    // Index 20 must agree with the marshaller lookup and JiBX_getIndex.
    ctx.getUnmarshaller(20).unmarshal(this, ctx);
  }
  
  /**
   * Attributes are written in the order id, end_point, start_point. Each point is skipped when
   * null, so any combination of present points reads back unchanged.
   */
  public final void JiBX_binding_marshalAttr_2_1(MarshallingContext ctx) throws JiBXException {
    MarshallingContext context = ctx.attribute(0, "id", id);
    if(endPoint != null) {
      // Keeps chaining on the context returned by attribute, so start_point is written on the same
      // context whether or not end_point was.
      context = context.attribute(0, "end_point", endPoint);
    }
    if(startPoint != null) {
      context.attribute(0, "start_point", startPoint);
    }
  }
  
  /**
   * Marshal attributes to XML.
   * 
   * @param ctx marshalling context
   * @exception JiBXException on error in marshalling process
   */
  public final void JiBX_binding_marshalAttr_2_2(MarshallingContext ctx) throws JiBXException {
    ctx.pushObject(this);
    JiBX_binding_marshalAttr_2_1(ctx);
    ctx.popObject();
  }
  
  /**
   * Marshal this instance to XML.
   * 
   * @param ctx marshalling context
   * @exception JiBXException on error in marshalling process
   */
  public void marshal(IMarshallingContext ctx) throws JiBXException {
    ctx.getMarshaller(20, "melmeren.controller.actions.generated.instance.ArrowLinkPointXmlAction")
            .marshal(this, ctx);
  }
  
  /** Factory definition name. */
  public static final String JiBX_bindingList =
    "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
  
  public int JiBX_getIndex() { return 20; }
}
