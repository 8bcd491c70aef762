/*
 * Carries the five string attributes of a collaboration message (user, timestamp, cmd, map and
 * filename) and maps them to and from one XML element through the JiBX runtime. Only cmd is
 * required: reading fails without it, while the other four come back null when absent and are left
 * out on writing when null. No superclass attributes are read or written first, so the element
 * holds just these five. The handler index 57 used by unmarshal and marshal matches JiBX_getIndex
 * and must stay equal to it.
 */
package melmeren.controller.actions.generated.instance;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class CollaborationAction extends XmlAction
    implements IUnmarshallable, IMarshallable
{
    /**
     * Every field is raw attribute text; timestamp in particular stays a string, with no parsing
     * into a time value here.
     */
    protected String user;
    protected String timestamp;
    protected String cmd;
    protected String map;
    protected String filename;
    public static final String JiBX_bindingList =
        "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
    
    public java.lang.String getUser() {
        return user;
    }
    
    public java.lang.String getTimestamp() {
        return timestamp;
    }
    
    public java.lang.String getCmd() {
        return cmd;
    }
    
    public java.lang.String getMap() {
        return map;
    }
    
    public java.lang.String getFilename() {
        return filename;
    }
    
    public void setUser(java.lang.String user) {
        this.user = user;
    }
    
    public void setTimestamp(java.lang.String timestamp) {
        this.timestamp = timestamp;
    }
    
    public void setCmd(java.lang.String cmd) {
        this.cmd = cmd;
    }
    
    public void setMap(java.lang.String map) {
        this.map = map;
    }
    
    public void setFilename(java.lang.String filename) {
        this.filename = filename;
    }
    
    //
    // Methods for JiBX marshalling system
    //
    
    public static CollaborationAction JiBX_binding_newinstance_2_0
            (UnmarshallingContext ctx) throws JiBXException {
        return new CollaborationAction();
    }
    
    public final CollaborationAction JiBX_binding_unmarshalAttr_2_0
            (UnmarshallingContext ctx)
            throws JiBXException {
        // The three-argument attributeText returns the given default, null, when the attribute is
        // missing, so user, timestamp, map and filename may stay null after reading.
        user = ctx.attributeText(null, "user", null);
        timestamp = ctx.attributeText(null, "timestamp", null);
        // cmd uses the two-argument form, so a missing cmd attribute makes the whole read throw a
        // JiBXException.
        cmd = ctx.attributeText(null, "cmd");
        map = ctx.attributeText(null, "map", null);
        filename = ctx.attributeText(null, "filename", null);
        return this;
    }
    
    public final CollaborationAction JiBX_binding_unmarshalAttr_2_1
            (UnmarshallingContext ctx)
            throws JiBXException {
        // The push makes this object current on the context during the attribute reads; popObject
        // restores the previous one.
        ctx.pushTrackedObject(this);
        JiBX_binding_unmarshalAttr_2_0(ctx);
        ctx.popObject();
        return this;
    }
    
    public void unmarshal(IUnmarshallingContext ctx)
            throws JiBXException {
        ctx.getUnmarshaller(57).unmarshal(this, ctx);
    }
    
    public final void JiBX_binding_marshalAttr_2_1
            (MarshallingContext ctx)
            throws JiBXException {
        // Null optional fields are skipped so that a field read as absent is written back as
        // absent; for example user null, cmd "open" and map "a.mm" produce only the cmd and map
        // attributes.
        if (user != null) {
            ctx.attribute(0, "user", user);
        }
        if (timestamp != null) {
            ctx.attribute(0, "timestamp", timestamp);
        }
        // cmd is written with no null check, matching its required status on the read side.
        ctx.attribute(0, "cmd", cmd);
        if (map != null) {
            ctx.attribute(0, "map", map);
        }
        if (filename != null) {
            ctx.attribute(0, "filename", filename);
        }
    }
    
    public final void JiBX_binding_marshalAttr_2_2
            (MarshallingContext ctx)
            throws JiBXException {
        ctx.pushObject(this);
        JiBX_binding_marshalAttr_2_1(ctx);
        ctx.popObject();
    }
    
    public void marshal(IMarshallingContext ctx)
            throws JiBXException {
        ctx.getMarshaller
            (57, "melmeren.controller.actions.generated.instance.CollaborationAction"
        ).marshal(this, ctx);
    }
    
    public int JiBX_getIndex() {
        return 57;
    }
}
