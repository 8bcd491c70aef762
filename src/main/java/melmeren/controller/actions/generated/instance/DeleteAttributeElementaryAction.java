/*
 * Adds an integer row to the inherited node attributes and maps it to and from XML through the
 * JiBX runtime. Reading fills the superclass attributes first, then row, which defaults to 0 when
 * absent. Writing skips row when it is 0, so a round trip of 0 yields no attribute and reads back
 * as 0 again. The unmarshal and marshal entry points use handler index 47, matching JiBX_getIndex.
 */
package melmeren.controller.actions.generated.instance;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/** Specifies which entry is to be deleted. Works only on the given node.*/
public class DeleteAttributeElementaryAction extends NodeAction
    implements IUnmarshallable, IMarshallable
{
    /**
     * Row index of the entry; it is 0 both when set to 0 and when the attribute was missing, so
     * the two cases cannot be told apart after reading.
     */
    protected int row;
    public static final String JiBX_bindingList =
        "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
    
    public int getRow() {
        return row;
    }
    
    public void setRow(int row) {
        this.row = row;
    }
    
    //
    // Methods for JiBX marshalling system
    //
    
    public static DeleteAttributeElementaryAction JiBX_binding_newinstance_3_0
            (UnmarshallingContext ctx) throws JiBXException {
        return new DeleteAttributeElementaryAction();
    }
    
    public final DeleteAttributeElementaryAction JiBX_binding_unmarshalAttr_3_0
            (UnmarshallingContext ctx)
            throws JiBXException {
        JiBX_binding_unmarshalAttr_2_0(ctx);
        // attributeInt returns the default 0 when row is absent and throws a JiBXException when
        // the text is not a valid integer.
        row = ctx.attributeInt(null, "row", 0);
        return this;
    }
    
    public final DeleteAttributeElementaryAction JiBX_binding_unmarshalAttr_3_1
            (UnmarshallingContext ctx)
            throws JiBXException {
        // The push makes this object current on the context during the reads; popObject restores
        // the previous one.
        ctx.pushTrackedObject(this);
        JiBX_binding_unmarshalAttr_3_0(ctx);
        ctx.popObject();
        return this;
    }
    
    public void unmarshal(IUnmarshallingContext ctx)
            throws JiBXException {
        ctx.getUnmarshaller(47).unmarshal(this, ctx);
    }
    
    public final void JiBX_binding_marshalAttr_3_1
            (MarshallingContext ctx)
            throws JiBXException {
        JiBX_binding_marshalAttr_2_0(ctx);
        // Zero is skipped to mirror the read default: row 0 writes no attribute and reads back as
        // 0, while row 3 writes row="3".
        if (row != 0) {
            ctx.attribute(0, "row", Utility.serializeInt
                (row));
        }
    }
    
    public final void JiBX_binding_marshalAttr_3_2
            (MarshallingContext ctx)
            throws JiBXException {
        ctx.pushObject(this);
        JiBX_binding_marshalAttr_3_1(ctx);
        ctx.popObject();
    }
    
    public void marshal(IMarshallingContext ctx)
            throws JiBXException {
        // Index 47 must equal JiBX_getIndex so both select the same binding.
        ctx.getMarshaller
            (47, "melmeren.controller.actions.generated.instance.DeleteAttributeElementaryAction"
        ).marshal(this, ctx);
    }
    
    public int JiBX_getIndex() {
        return 47;
    }
}
