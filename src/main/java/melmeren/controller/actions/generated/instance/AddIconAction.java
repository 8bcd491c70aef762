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
 * Adds an icon to a node.
 */
public class AddIconAction extends NodeAction implements IUnmarshallable,IMarshallable {

	public String getIconName() {
		return iconName;
	}

	public int getIconPosition() {
		return iconPosition;
	}

	public void setIconName(String iconName) {
	    this.iconName = iconName;
	}

	public void setIconPosition(int iconPosition) {
	    this.iconPosition = iconPosition;
	}

	protected String iconName;
	protected int iconPosition;

	/**
   * Default constructor.
   */
  public AddIconAction() {
    super();
  }
  
  public static AddIconAction JiBX_binding_newinstance_3_0(UnmarshallingContext ctx) throws JiBXException { 
    return new AddIconAction();
  }
  
  /**
   * Reads the inherited node attributes first. Both icon_name and icon_position are required here.
   * A missing attribute, or an icon_position that is not an integer, makes JiBX throw.
   */
  public final AddIconAction JiBX_binding_unmarshalAttr_3_0(UnmarshallingContext ctx) throws JiBXException {
    JiBX_binding_unmarshalAttr_2_0(ctx);
    iconName = ctx.attributeText(null, "icon_name");
    iconPosition = ctx.attributeInt(null, "icon_position");
    return this;
  }
  
  /**
   * Unmarshal attributes from XML.
   * 
   * @param ctx unmarshalling context
   * @return instance of class
   * @exception JiBXException on error in unmarshalling process
   */
  public final AddIconAction JiBX_binding_unmarshalAttr_3_1(UnmarshallingContext ctx) throws JiBXException {
    // Keeps this object current on the context stack during the attribute reads. The pop must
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
    // Index 9 must stay in step with the marshaller lookup and JiBX_getIndex.
    ctx.getUnmarshaller(9).unmarshal(this, ctx);
  }
  
  /**
   * Both attributes are always written, after the inherited ones. For example, an iconPosition of
   * 3 is written as icon_position="3".
   */
  public final void JiBX_binding_marshalAttr_3_1(MarshallingContext ctx) throws JiBXException {
    JiBX_binding_marshalAttr_2_0(ctx);
    ctx.attribute(0, "icon_name", iconName).attribute(0, "icon_position", Utility.serializeInt(iconPosition));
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
    ctx.getMarshaller(9, "melmeren.controller.actions.generated.instance.AddIconAction").marshal(this, ctx);
  }
  
  /** Factory definition name. */
  public static final String JiBX_bindingList =
    "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
  
  public int JiBX_getIndex() { return 9; }
}
