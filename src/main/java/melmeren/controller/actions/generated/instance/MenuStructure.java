package melmeren.controller.actions.generated.instance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Holds an ordered list of untyped choice items. JiBX_MungeAdapter is given this one list for both
 * reading and writing.
 */
public class MenuStructure implements IUnmarshallable, IMarshallable
{
    protected ArrayList choiceList = new ArrayList<>();

    public void addChoice(Object choicelistitem) {choiceList.add(choicelistitem);}
    /**
     * The index must lie between 0 and sizeChoiceList() inclusive, or ArrayList throws
     * IndexOutOfBoundsException.
     */
    public void addAtChoice(int index, Object choicelistitem) {choiceList.add(index, choicelistitem);}
    /**
     * The index must lie between 0 and sizeChoiceList() - 1.
     */
    public Object getChoice(int index) {return choiceList.get(index);}
    public int sizeChoiceList() {return choiceList.size();}
    public void clearChoiceList() {choiceList.clear();}
    /**
     * This is a read-only view backed by choiceList, so later changes show through it. Changes
     * must go through addChoice, addAtChoice or clearChoiceList.
     */
    public List getListChoiceList() {return Collections.unmodifiableList(choiceList);}

    /**
     * Creates a new instance for the unmarshaller.
     */
    public static MenuStructure JiBX_binding_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException {
        return new MenuStructure();
    }

    /**
     * Unmarshal the content of this object.
     *
     * @param ctx unmarshalling context
     * @return object unmarshalled
     * @throws JiBXException on error in unmarshalling process
     */
    public final MenuStructure JiBX_binding_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException {
        // choiceList is protected and may have been set to null, so a fresh list is created before
        // the adapter fills it.
        if (choiceList == null) {
            choiceList = JiBX_MungeAdapter.JiBX_binding_newinstance_1_0(ctx);
        }
        // The field takes the adapter's return value, which may be a different list from the one
        // passed in.
        choiceList = JiBX_MungeAdapter.JiBX_binding_unmarshal_1_9(choiceList, ctx);
        return this;
    }

    /**
     * Unmarshal the content of this object, tracking it on the object stack.
     *
     * @param ctx unmarshalling context
     * @return object unmarshalled
     * @throws JiBXException on error in unmarshalling process
     */
    public final MenuStructure JiBX_binding_unmarshal_1_1(UnmarshallingContext ctx) throws JiBXException {
        MenuStructure instance = this;
        // The push and pop stay paired around the read so the caller's object stack is left
        // balanced.
        ctx.pushTrackedObject(instance);
        instance = JiBX_binding_unmarshal_1_0(ctx);
        ctx.popObject();
        return instance;
    }

    /**
     * Unmarshal an object of this type.
     *
     * @param ctx unmarshalling context
     * @throws JiBXException on error in unmarshalling process
     */
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        // The mapping index 91 must match the one in marshal and JiBX_getIndex, because all three
        // look up the same factory entry.
        ctx.getUnmarshaller(91).unmarshal(this, ctx);
    }

    /**
     * Marshal the content of this object without pushing it on the object stack.
     *
     * @param ctx marshalling context
     * @throws JiBXException on error in marshalling process
     */
    public final void JiBX_binding_marshal_1_1(MarshallingContext ctx) throws JiBXException {
        JiBX_MungeAdapter.JiBX_binding_marshal_1_9(choiceList, ctx);
    }

    /**
     * Marshal the content of this object.
     *
     * @param ctx marshalling context
     * @throws JiBXException on error in marshalling process
     */
    public final void JiBX_binding_marshal_1_2(MarshallingContext ctx) throws JiBXException {
        // JiBX_binding_marshal_1_1 writes the same content without this push, for callers that
        // have already pushed this object.
        ctx.pushObject(this);
        JiBX_binding_marshal_1_1(ctx);
        ctx.popObject();
    }

    /**
     * Marshal an object of this type.
     *
     * @param ctx marshalling context
     * @throws JiBXException on error in marshalling process
     */
    public void marshal(IMarshallingContext ctx) throws JiBXException {
        ctx.getMarshaller(91,
            "melmeren.controller.actions.generated.instance.MenuStructure").marshal(this, ctx);
    }

    /**
     * Get index of this class' mapping in the factory.
     */
    public int JiBX_getIndex() {
        return 91;
    }
    /** Static factory class list. */
    public static final String JiBX_bindingList =
        "|melmeren.controller.actions.generated.instance.JiBX_bindingFactory|";
}
