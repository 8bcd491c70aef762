package melmeren.controller.actions.generated.instance;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Carries an arrow link id and an optional color. It extends XmlAction directly, so its bindings
 * start at level 2 and have no inherited attributes to handle.
 */
public class ArrowLinkColorXmlAction extends XmlAction implements IUnmarshallable,IMarshallable{

    public String getId() {
		return id;
	}

	public String getColor() {
		return color;
	}

	public void setId(String id) {
	    this.id = id;
	}

	public void setColor(String color) {
	    this.color = color;
	}

	protected String id;
	protected String color;

	/**
	 * No state is set here. The JiBX factory below relies on this no-argument constructor.
	 */
	public ArrowLinkColorXmlAction ()
	{}
    
	public static ArrowLinkColorXmlAction JiBX_binding_newinstance_2_0(UnmarshallingContext ctx) throws JiBXException { 
        return new ArrowLinkColorXmlAction();
      }
      
      /**
       * Nothing inherited is read before these fields. id is required, and a missing id makes JiBX
       * throw. color is optional and becomes null when absent.
       */
      public final ArrowLinkColorXmlAction JiBX_binding_unmarshalAttr_2_0(UnmarshallingContext ctx) throws JiBXException {
        id = ctx.attributeText(null, "id");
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
      public final ArrowLinkColorXmlAction JiBX_binding_unmarshalAttr_2_1(UnmarshallingContext ctx) throws JiBXException {
        // Makes this object current on the context stack while attributes are read. The pop must
        // follow so the stack stays balanced.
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
        // Index 18 must match the marshaller lookup and JiBX_getIndex.
        ctx.getUnmarshaller(18).unmarshal(this, ctx);
      }
      
      /**
       * id is always written first. color is added only when non-null, so a null color reads back
       * as null.
       */
      public final void JiBX_binding_marshalAttr_2_1(MarshallingContext ctx) throws JiBXException {
        MarshallingContext context = ctx.attribute(0, "id", id);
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
        ctx.getMarshaller(18, "melmeren.controller.actions.generated.instance.ArrowLinkColorXmlAction")
                .marshal(this, ctx);
      }
      
      /** Factory definition name. */
      public static final String JiBX_bindingList =
        "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
      
      public int JiBX_getIndex() { return 18; }
}
