/*
 * Converts between XML and java.util.ArrayList collections for a JiBX binding. Each numbered pair
 * of static methods reads a run of child elements into a list and writes a list back out. The
 * unmarshal methods push the list on the context's object stack and keep asking a fixed, ordered
 * set of unmarshallers whether the next element is theirs. They append whatever those build and
 * stop at the first element none accepts. The marshal methods walk the list by index, pick a
 * marshaller from each item's runtime class, and throw a JiBXException for any item with no
 * matching branch. Each reader probes the same mapping indices its paired writer uses, and each
 * method pops the object it pushed once it gets through without an exception.
 */
package melmeren.controller.actions.generated.instance;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Holds only static methods, and being abstract it cannot be instantiated. Apart from the factory,
 * the methods come in unmarshal/marshal pairs sharing a _1_N suffix, and each pair handles one
 * kind of list.
 */
public abstract class JiBX_MungeAdapter {
	/**
	 * Returns a new, empty ArrayList on every call. ctx is never read, so the result does not
	 * depend on the parsing position.
	 */
	public static java.util.ArrayList JiBX_binding_newinstance_1_0(
			UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
		// A fresh instance each time means two lists built through this factory never share
		// entries.
		return new java.util.ArrayList();
	}

	/**
	 * Appends to list, in document order, every consecutive child element that one of the listed
	 * unmarshallers accepts, and returns the same list instance. Entries already in list are kept,
	 * so a non-empty list is extended rather than replaced.
	 */
	public static java.util.ArrayList JiBX_binding_unmarshal_1_0(
			java.util.ArrayList list, UnmarshallingContext ctx)
			throws org.jibx.runtime.JiBXException {
		// Makes the list the current tracked object while its items are read, so nested
		// unmarshallers run with it on the stack. It must stay balanced with the popObject after
		// the loop.
		ctx.pushTrackedObject(list);

		// Each pass starts again from the first candidate and consumes at most one element.
		// Example: three accepted elements take three passes, and a fourth pass that matches
		// nothing exits through the break.
		for (;;) {
			// Every later check in a pass tests the same current element, so the sequence relies
			// on a false isPresent leaving that element in place for the next candidate.
			if (ctx.getUnmarshaller(1).isPresent(ctx)) {
				// Passing null as the existing object lets the unmarshaller supply the instance
				// that gets appended. The list therefore holds plain Object entries whose classes
				// depend on which mapping matched.
				list.add(ctx.getUnmarshaller(1).unmarshal(null, ctx));
				// Jumping back to the top means index 1 is always tried first for the next
				// element, rather than continuing down the chain from here.
				continue;
			}
			// Index 2 is only consulted when index 1 rejected the element, so if both could accept
			// the same element, index 1 wins.
			if (ctx.getUnmarshaller(2).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(2).unmarshal(null, ctx));
				continue;
			}
			// Indices 3 and 4 are not probed in this reader. Index 3 belongs to the
			// TransferableFile list handled by unmarshal_1_1.
			if (ctx.getUnmarshaller(5).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(5).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(6).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(6).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(7).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(7).unmarshal(null, ctx));
				continue;
			}
			// The indices jump from 7 to 22 here. This probe order is kept in step with the
			// instanceof chain in marshal_1_0, where index 22 pairs with BoldNodeAction.
			if (ctx.getUnmarshaller(22).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(22).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(23).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(23).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(24).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(24).unmarshal(null, ctx));
				continue;
			}
			// From this point the probes do not follow numeric order: 31 and 32 come before 25,
			// and 30 comes before 27. marshal_1_0 tests the matching classes in exactly this
			// order, so reordering one method without the other would make reading and writing
			// disagree on precedence.
			if (ctx.getUnmarshaller(31).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(31).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(32).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(32).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(25).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(25).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(26).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(26).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(30).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(30).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(27).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(27).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(29).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(29).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(28).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(28).unmarshal(null, ctx));
				continue;
			}
			// Index 34 is skipped, and 36 is deferred to the very end of the chain.
			if (ctx.getUnmarshaller(33).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(33).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(35).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(35).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(37).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(37).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(38).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(38).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(39).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(39).unmarshal(null, ctx));
				continue;
			}
			// Index 40 is skipped here. It belongs to the NodeListMember list read by
			// unmarshal_1_2.
			if (ctx.getUnmarshaller(41).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(41).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(42).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(42).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(43).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(43).unmarshal(null, ctx));
				continue;
			}
			// The chain returns to the low indices 9 to 20, again with local swaps, 13 before 12
			// and 16 before 15, mirrored in marshal_1_0.
			if (ctx.getUnmarshaller(9).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(9).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(10).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(10).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(11).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(11).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(13).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(13).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(12).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(12).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(14).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(14).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(16).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(16).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(15).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(15).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(17).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(17).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(18).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(18).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(19).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(19).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(20).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(20).unmarshal(null, ctx));
				continue;
			}
			// Indices 44 to 56 form an unbroken ascending block, each paired in marshal_1_0 with
			// an attribute-related action class.
			if (ctx.getUnmarshaller(44).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(44).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(45).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(45).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(46).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(46).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(47).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(47).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(48).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(48).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(49).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(49).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(50).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(50).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(51).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(51).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(52).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(52).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(53).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(53).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(54).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(54).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(55).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(55).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(56).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(56).unmarshal(null, ctx));
				continue;
			}
			// Index 36 is tried last of all, so it only gets an element that every other candidate
			// rejected.
			if (ctx.getUnmarshaller(36).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(36).unmarshal(null, ctx));
				continue;
			}
			// Reached only when no candidate accepts the current element. That may be the parent's
			// end tag or a sibling this list does not cover, and it is left unread for the caller.
			// If the very first element fails, the list comes back with no new entries.
			break;
		}

		// Pops the list pushed before the loop, restoring the stack for the caller's own
		// unmarshalling.
		ctx.popObject();
		// Returns the same list object passed in, not a copy, so the caller's reference already
		// sees the new entries.
		return list;
	}

	/**
	 * Writes each item through the marshaller whose index matches the item's runtime class, in
	 * list order. The first instanceof branch that matches wins, so an object of a class extending
	 * one tested earlier would be written by that earlier branch's mapping. An unmatched item
	 * aborts with a JiBXException after the items before it have already been written.
	 */
	public static void JiBX_binding_marshal_1_0(java.util.ArrayList list,
			MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
		// Pushing the list makes it the current object while its items are written. popObject at
		// the end restores the stack.
		ctx.pushObject(list);

		// The counter starts at -1 because the loop condition pre-increments it. For size 3 the
		// test sees i = 0, 1, 2 (each minus 3 is below zero) and stops when i reaches 3.
		int i = -1;
		// size is read once at loop entry, so items appended while marshalling are not written.
		// Removing items during the loop would make list.get go past the end and throw.
		for (int size = list.size(); ++i - size < 0;) {
			// A null entry fails every instanceof test and reaches the final else, giving the
			// message "Collection item of type NULL has no binding defined". Any other unmatched
			// object gets its class name in place of NULL.
			Object obj = list.get(i);
			// The branch order below matches the probe order of unmarshal_1_0 index for index,
			// starting with CompoundAction at 1.
			if (obj instanceof CompoundAction) {
				CompoundAction item = (CompoundAction) obj;
				// The index passed here is the one unmarshal_1_0 probes for this class, and the
				// name string is the class tested in this branch. Changing either on one side only
				// would break the pairing between reading and writing.
				ctx
						.getMarshaller(
								1,
								"melmeren.controller.actions.generated.instance.CompoundAction")
						.marshal(item, ctx);
			} else if (obj instanceof SelectNodeAction) {
				SelectNodeAction item = (SelectNodeAction) obj;
				ctx
						.getMarshaller(
								2,
								"melmeren.controller.actions.generated.instance.SelectNodeAction")
						.marshal(item, ctx);
			} else if (obj instanceof CutNodeAction) {
				CutNodeAction item = (CutNodeAction) obj;
				ctx
						.getMarshaller(
								5,
								"melmeren.controller.actions.generated.instance.CutNodeAction")
						.marshal(item, ctx);
			} else if (obj instanceof PasteNodeAction) {
				PasteNodeAction item = (PasteNodeAction) obj;
				ctx
						.getMarshaller(
								6,
								"melmeren.controller.actions.generated.instance.PasteNodeAction")
						.marshal(item, ctx);
			} else if (obj instanceof RevertXmlAction) {
				RevertXmlAction item = (RevertXmlAction) obj;
				ctx
						.getMarshaller(
								7,
								"melmeren.controller.actions.generated.instance.RevertXmlAction")
						.marshal(item, ctx);
			} else if (obj instanceof BoldNodeAction) {
				// The index jumps from 7 to 22 exactly as in the reading loop. Indices 3 and 4
				// never appear in this chain.
				BoldNodeAction item = (BoldNodeAction) obj;
				ctx
						.getMarshaller(
								22,
								"melmeren.controller.actions.generated.instance.BoldNodeAction")
						.marshal(item, ctx);
			} else if (obj instanceof ItalicNodeAction) {
				ItalicNodeAction item = (ItalicNodeAction) obj;
				ctx
						.getMarshaller(
								23,
								"melmeren.controller.actions.generated.instance.ItalicNodeAction")
						.marshal(item, ctx);
			} else if (obj instanceof UnderlinedNodeAction) {
				UnderlinedNodeAction item = (UnderlinedNodeAction) obj;
				ctx
						.getMarshaller(
								24,
								"melmeren.controller.actions.generated.instance.UnderlinedNodeAction")
						.marshal(item, ctx);
			} else if (obj instanceof FontSizeNodeAction) {
				FontSizeNodeAction item = (FontSizeNodeAction) obj;
				ctx
						.getMarshaller(
								31,
								"melmeren.controller.actions.generated.instance.FontSizeNodeAction")
						.marshal(item, ctx);
			} else if (obj instanceof FontNodeAction) {
				FontNodeAction item = (FontNodeAction) obj;
				ctx
						.getMarshaller(
								32,
								"melmeren.controller.actions.generated.instance.FontNodeAction")
						.marshal(item, ctx);
			} else if (obj instanceof NodeColorFormatAction) {
				// From NodeColorFormatAction to EdgeStyleFormatAction the indices run 25, 26, 30,
				// 27, 29, 28, matching the reading loop's order rather than numeric order.
				NodeColorFormatAction item = (NodeColorFormatAction) obj;
				ctx
						.getMarshaller(
								25,
								"melmeren.controller.actions.generated.instance.NodeColorFormatAction")
						.marshal(item, ctx);
			} else if (obj instanceof NodeBackgroundColorFormatAction) {
				NodeBackgroundColorFormatAction item = (NodeBackgroundColorFormatAction) obj;
				ctx
						.getMarshaller(
								26,
								"melmeren.controller.actions.generated.instance.NodeBackgroundColorFormatAction")
						.marshal(item, ctx);
			} else if (obj instanceof NodeStyleFormatAction) {
				NodeStyleFormatAction item = (NodeStyleFormatAction) obj;
				ctx
						.getMarshaller(
								30,
								"melmeren.controller.actions.generated.instance.NodeStyleFormatAction")
						.marshal(item, ctx);
			} else if (obj instanceof EdgeColorFormatAction) {
				EdgeColorFormatAction item = (EdgeColorFormatAction) obj;
				ctx
						.getMarshaller(
								27,
								"melmeren.controller.actions.generated.instance.EdgeColorFormatAction")
						.marshal(item, ctx);
			} else if (obj instanceof EdgeWidthFormatAction) {
				EdgeWidthFormatAction item = (EdgeWidthFormatAction) obj;
				ctx
						.getMarshaller(
								29,
								"melmeren.controller.actions.generated.instance.EdgeWidthFormatAction")
						.marshal(item, ctx);
			} else if (obj instanceof EdgeStyleFormatAction) {
				EdgeStyleFormatAction item = (EdgeStyleFormatAction) obj;
				ctx
						.getMarshaller(
								28,
								"melmeren.controller.actions.generated.instance.EdgeStyleFormatAction")
						.marshal(item, ctx);
			} else if (obj instanceof DeleteNodeAction) {
				// DeleteNodeAction, EditNodeAction and NewNodeAction use 33, 35 and 37, leaving 34
				// unused and 36 for the last branch.
				DeleteNodeAction item = (DeleteNodeAction) obj;
				ctx
						.getMarshaller(
								33,
								"melmeren.controller.actions.generated.instance.DeleteNodeAction")
						.marshal(item, ctx);
			} else if (obj instanceof EditNodeAction) {
				EditNodeAction item = (EditNodeAction) obj;
				ctx
						.getMarshaller(
								35,
								"melmeren.controller.actions.generated.instance.EditNodeAction")
						.marshal(item, ctx);
			} else if (obj instanceof NewNodeAction) {
				NewNodeAction item = (NewNodeAction) obj;
				ctx
						.getMarshaller(
								37,
								"melmeren.controller.actions.generated.instance.NewNodeAction")
						.marshal(item, ctx);
			} else if (obj instanceof UndoXmlAction) {
				UndoXmlAction item = (UndoXmlAction) obj;
				ctx
						.getMarshaller(
								38,
								"melmeren.controller.actions.generated.instance.UndoXmlAction")
						.marshal(item, ctx);
			} else if (obj instanceof FoldAction) {
				FoldAction item = (FoldAction) obj;
				ctx
						.getMarshaller(
								39,
								"melmeren.controller.actions.generated.instance.FoldAction")
						.marshal(item, ctx);
			} else if (obj instanceof MoveNodesAction) {
				MoveNodesAction item = (MoveNodesAction) obj;
				ctx
						.getMarshaller(
								41,
								"melmeren.controller.actions.generated.instance.MoveNodesAction")
						.marshal(item, ctx);
			} else if (obj instanceof HookNodeAction) {
				HookNodeAction item = (HookNodeAction) obj;
				ctx
						.getMarshaller(
								42,
								"melmeren.controller.actions.generated.instance.HookNodeAction")
						.marshal(item, ctx);
			} else if (obj instanceof HookContentNodeAction) {
				HookContentNodeAction item = (HookContentNodeAction) obj;
				ctx
						.getMarshaller(
								43,
								"melmeren.controller.actions.generated.instance.HookContentNodeAction")
						.marshal(item, ctx);
			} else if (obj instanceof AddIconAction) {
				// The icon, cloud, link and arrow-link classes reuse the low indices 9 to 20. 13
				// is tested before 12 and 16 before 15, as in unmarshal_1_0.
				AddIconAction item = (AddIconAction) obj;
				ctx
						.getMarshaller(
								9,
								"melmeren.controller.actions.generated.instance.AddIconAction")
						.marshal(item, ctx);
			} else if (obj instanceof RemoveIconXmlAction) {
				RemoveIconXmlAction item = (RemoveIconXmlAction) obj;
				ctx
						.getMarshaller(
								10,
								"melmeren.controller.actions.generated.instance.RemoveIconXmlAction")
						.marshal(item, ctx);
			} else if (obj instanceof RemoveAllIconsXmlAction) {
				RemoveAllIconsXmlAction item = (RemoveAllIconsXmlAction) obj;
				ctx
						.getMarshaller(
								11,
								"melmeren.controller.actions.generated.instance.RemoveAllIconsXmlAction")
						.marshal(item, ctx);
			} else if (obj instanceof MoveNodeXmlAction) {
				MoveNodeXmlAction item = (MoveNodeXmlAction) obj;
				ctx
						.getMarshaller(
								13,
								"melmeren.controller.actions.generated.instance.MoveNodeXmlAction")
						.marshal(item, ctx);
			} else if (obj instanceof AddCloudXmlAction) {
				AddCloudXmlAction item = (AddCloudXmlAction) obj;
				ctx
						.getMarshaller(
								12,
								"melmeren.controller.actions.generated.instance.AddCloudXmlAction")
						.marshal(item, ctx);
			} else if (obj instanceof CloudColorXmlAction) {
				CloudColorXmlAction item = (CloudColorXmlAction) obj;
				ctx
						.getMarshaller(
								14,
								"melmeren.controller.actions.generated.instance.CloudColorXmlAction")
						.marshal(item, ctx);
			} else if (obj instanceof AddArrowLinkXmlAction) {
				AddArrowLinkXmlAction item = (AddArrowLinkXmlAction) obj;
				ctx
						.getMarshaller(
								16,
								"melmeren.controller.actions.generated.instance.AddArrowLinkXmlAction")
						.marshal(item, ctx);
			} else if (obj instanceof AddLinkXmlAction) {
				AddLinkXmlAction item = (AddLinkXmlAction) obj;
				ctx
						.getMarshaller(
								15,
								"melmeren.controller.actions.generated.instance.AddLinkXmlAction")
						.marshal(item, ctx);
			} else if (obj instanceof RemoveArrowLinkXmlAction) {
				RemoveArrowLinkXmlAction item = (RemoveArrowLinkXmlAction) obj;
				ctx
						.getMarshaller(
								17,
								"melmeren.controller.actions.generated.instance.RemoveArrowLinkXmlAction")
						.marshal(item, ctx);
			} else if (obj instanceof ArrowLinkColorXmlAction) {
				ArrowLinkColorXmlAction item = (ArrowLinkColorXmlAction) obj;
				ctx
						.getMarshaller(
								18,
								"melmeren.controller.actions.generated.instance.ArrowLinkColorXmlAction")
						.marshal(item, ctx);
			} else if (obj instanceof ArrowLinkArrowXmlAction) {
				ArrowLinkArrowXmlAction item = (ArrowLinkArrowXmlAction) obj;
				ctx
						.getMarshaller(
								19,
								"melmeren.controller.actions.generated.instance.ArrowLinkArrowXmlAction")
						.marshal(item, ctx);
			} else if (obj instanceof ArrowLinkPointXmlAction) {
				ArrowLinkPointXmlAction item = (ArrowLinkPointXmlAction) obj;
				ctx
						.getMarshaller(
								20,
								"melmeren.controller.actions.generated.instance.ArrowLinkPointXmlAction")
						.marshal(item, ctx);
			} else if (obj instanceof SetAttributeNameElementaryAction) {
				// The attribute classes from here to SetAttributeRestrictedElementaryAction take
				// consecutive indices 44 through 56 in ascending order.
				SetAttributeNameElementaryAction item = (SetAttributeNameElementaryAction) obj;
				ctx
						.getMarshaller(
								44,
								"melmeren.controller.actions.generated.instance.SetAttributeNameElementaryAction")
						.marshal(item, ctx);
			} else if (obj instanceof SetAttributeValueElementaryAction) {
				SetAttributeValueElementaryAction item = (SetAttributeValueElementaryAction) obj;
				ctx
						.getMarshaller(
								45,
								"melmeren.controller.actions.generated.instance.SetAttributeValueElementaryAction")
						.marshal(item, ctx);
			} else if (obj instanceof InsertAttributeElementaryAction) {
				InsertAttributeElementaryAction item = (InsertAttributeElementaryAction) obj;
				ctx
						.getMarshaller(
								46,
								"melmeren.controller.actions.generated.instance.InsertAttributeElementaryAction")
						.marshal(item, ctx);
			} else if (obj instanceof DeleteAttributeElementaryAction) {
				DeleteAttributeElementaryAction item = (DeleteAttributeElementaryAction) obj;
				ctx
						.getMarshaller(
								47,
								"melmeren.controller.actions.generated.instance.DeleteAttributeElementaryAction")
						.marshal(item, ctx);
			} else if (obj instanceof SetAttributeColumnWidthElementaryAction) {
				SetAttributeColumnWidthElementaryAction item = (SetAttributeColumnWidthElementaryAction) obj;
				ctx
						.getMarshaller(
								48,
								"melmeren.controller.actions.generated.instance.SetAttributeColumnWidthElementaryAction")
						.marshal(item, ctx);
			} else if (obj instanceof RegistryAttributeElementaryAction) {
				RegistryAttributeElementaryAction item = (RegistryAttributeElementaryAction) obj;
				ctx
						.getMarshaller(
								49,
								"melmeren.controller.actions.generated.instance.RegistryAttributeElementaryAction")
						.marshal(item, ctx);
			} else if (obj instanceof UnregistryAttributeElementaryAction) {
				UnregistryAttributeElementaryAction item = (UnregistryAttributeElementaryAction) obj;
				ctx
						.getMarshaller(
								50,
								"melmeren.controller.actions.generated.instance.UnregistryAttributeElementaryAction")
						.marshal(item, ctx);
			} else if (obj instanceof RegistryAttributeValueElementaryAction) {
				RegistryAttributeValueElementaryAction item = (RegistryAttributeValueElementaryAction) obj;
				ctx
						.getMarshaller(
								51,
								"melmeren.controller.actions.generated.instance.RegistryAttributeValueElementaryAction")
						.marshal(item, ctx);
			} else if (obj instanceof UnregistryAttributeValueElementaryAction) {
				UnregistryAttributeValueElementaryAction item = (UnregistryAttributeValueElementaryAction) obj;
				ctx
						.getMarshaller(
								52,
								"melmeren.controller.actions.generated.instance.UnregistryAttributeValueElementaryAction")
						.marshal(item, ctx);
			} else if (obj instanceof ReplaceAttributeValueElementaryAction) {
				ReplaceAttributeValueElementaryAction item = (ReplaceAttributeValueElementaryAction) obj;
				ctx
						.getMarshaller(
								53,
								"melmeren.controller.actions.generated.instance.ReplaceAttributeValueElementaryAction")
						.marshal(item, ctx);
			} else if (obj instanceof SetAttributeFontSizeElementaryAction) {
				SetAttributeFontSizeElementaryAction item = (SetAttributeFontSizeElementaryAction) obj;
				ctx
						.getMarshaller(
								54,
								"melmeren.controller.actions.generated.instance.SetAttributeFontSizeElementaryAction")
						.marshal(item, ctx);
			} else if (obj instanceof SetAttributeVisibleElementaryAction) {
				SetAttributeVisibleElementaryAction item = (SetAttributeVisibleElementaryAction) obj;
				ctx
						.getMarshaller(
								55,
								"melmeren.controller.actions.generated.instance.SetAttributeVisibleElementaryAction")
						.marshal(item, ctx);
			} else if (obj instanceof SetAttributeRestrictedElementaryAction) {
				SetAttributeRestrictedElementaryAction item = (SetAttributeRestrictedElementaryAction) obj;
				ctx
						.getMarshaller(
								56,
								"melmeren.controller.actions.generated.instance.SetAttributeRestrictedElementaryAction")
						.marshal(item, ctx);
			} else if (obj instanceof EditNoteToNodeAction) {
				// EditNoteToNodeAction at index 36 is the final branch, just as 36 is the final
				// probe when reading. Anything not matched by this point falls into the exception
				// below.
				EditNoteToNodeAction item = (EditNoteToNodeAction) obj;
				ctx
						.getMarshaller(
								36,
								"melmeren.controller.actions.generated.instance.EditNoteToNodeAction")
						.marshal(item, ctx);
			} else
				throw new org.jibx.runtime.JiBXException(
						new StringBuffer("Collection item of type ").append(
								obj == null ? "NULL" : obj.getClass().getName())
								.append(" has no binding defined").toString());
		}
		// Reached only after every item has been written without an exception.
		ctx.popObject();

	}

	/**
	 * Collects consecutive elements accepted by the index-3 unmarshaller, which marshal_1_1 pairs
	 * with TransferableFile. The first element it rejects ends the run.
	 */
	public static java.util.ArrayList JiBX_binding_unmarshal_1_1(
			java.util.ArrayList list, UnmarshallingContext ctx)
			throws org.jibx.runtime.JiBXException {
		// Same tracking push as unmarshal_1_0, balanced by the popObject after the loop.
		ctx.pushTrackedObject(list);

		for (;;) {
			// With a single candidate this is a plain read-while-present loop. Each pass consumes
			// one element, and the break runs at the first element the check rejects.
			if (ctx.getUnmarshaller(3).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(3).unmarshal(null, ctx));
				continue;
			}
			// An empty run (the first element already rejected) leaves list as it was passed in.
			break;
		}

		ctx.popObject();
		return list;
	}

	/**
	 * Writer paired with unmarshal_1_1. Every item must be a TransferableFile, otherwise a
	 * JiBXException names the item's class, or NULL for a null entry.
	 */
	public static void JiBX_binding_marshal_1_1(java.util.ArrayList list,
			MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
		ctx.pushObject(list);

		int i = -1;
		// Same pre-increment loop as marshal_1_0: it visits indices 0 to size - 1, with size fixed
		// at entry.
		for (int size = list.size(); ++i - size < 0;) {
			Object obj = list.get(i);
			if (obj instanceof TransferableFile) {
				TransferableFile item = (TransferableFile) obj;
				ctx
						.getMarshaller(
								3,
								"melmeren.controller.actions.generated.instance.TransferableFile")
						.marshal(item, ctx);
			} else
				throw new org.jibx.runtime.JiBXException(
						new StringBuffer("Collection item of type ").append(
								obj == null ? "NULL" : obj.getClass().getName())
								.append(" has no binding defined").toString());
		}
		ctx.popObject();

	}

	/**
	 * Reads consecutive elements through index 40 and appends each result. Index 40 is skipped by
	 * unmarshal_1_0, so that index belongs to this list kind alone among the action lists.
	 */
	public static java.util.ArrayList JiBX_binding_unmarshal_1_2(
			java.util.ArrayList list, UnmarshallingContext ctx)
			throws org.jibx.runtime.JiBXException {
		ctx.pushTrackedObject(list);

		for (;;) {
			// As in the other single-index readers, each accepted element adds exactly one entry.
			if (ctx.getUnmarshaller(40).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(40).unmarshal(null, ctx));
				continue;
			}
			break;
		}

		ctx.popObject();
		return list;
	}

	/**
	 * Writes each NodeListMember through index 40 in list order. Any other item type, or null,
	 * aborts the write with the standard "has no binding defined" message.
	 */
	public static void JiBX_binding_marshal_1_2(java.util.ArrayList list,
			MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
		ctx.pushObject(list);

		int i = -1;
		for (int size = list.size(); ++i - size < 0;) {
			Object obj = list.get(i);
			if (obj instanceof NodeListMember) {
				NodeListMember item = (NodeListMember) obj;
				ctx
						.getMarshaller(
								40,
								"melmeren.controller.actions.generated.instance.NodeListMember")
						.marshal(item, ctx);
			} else
				throw new org.jibx.runtime.JiBXException(
						new StringBuffer("Collection item of type ").append(
								obj == null ? "NULL" : obj.getClass().getName())
								.append(" has no binding defined").toString());
		}
		ctx.popObject();

	}

	/**
	 * Reads consecutive elements through index 62, the index marshal_1_3 pairs with
	 * TimeWindowColumnSetting, stopping at the first one it rejects.
	 */
	public static java.util.ArrayList JiBX_binding_unmarshal_1_3(
			java.util.ArrayList list, UnmarshallingContext ctx)
			throws org.jibx.runtime.JiBXException {
		ctx.pushTrackedObject(list);

		for (;;) {
			if (ctx.getUnmarshaller(62).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(62).unmarshal(null, ctx));
				continue;
			}
			break;
		}

		ctx.popObject();
		return list;
	}

	/**
	 * Writer for TimeWindowColumnSetting lists. Each item goes to the index-62 marshaller in list
	 * order, and any non-matching item aborts the write.
	 */
	public static void JiBX_binding_marshal_1_3(java.util.ArrayList list,
			MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
		ctx.pushObject(list);

		int i = -1;
		for (int size = list.size(); ++i - size < 0;) {
			Object obj = list.get(i);
			if (obj instanceof TimeWindowColumnSetting) {
				TimeWindowColumnSetting item = (TimeWindowColumnSetting) obj;
				ctx
						.getMarshaller(
								62,
								"melmeren.controller.actions.generated.instance.TimeWindowColumnSetting")
						.marshal(item, ctx);
			} else
				throw new org.jibx.runtime.JiBXException(
						new StringBuffer("Collection item of type ").append(
								obj == null ? "NULL" : obj.getClass().getName())
								.append(" has no binding defined").toString());
		}
		ctx.popObject();

	}

	/**
	 * Reads consecutive elements through index 80, paired in marshal_1_4 with Pattern. A list that
	 * starts non-empty keeps its old entries ahead of the new ones.
	 */
	public static java.util.ArrayList JiBX_binding_unmarshal_1_4(
			java.util.ArrayList list, UnmarshallingContext ctx)
			throws org.jibx.runtime.JiBXException {
		ctx.pushTrackedObject(list);

		for (;;) {
			if (ctx.getUnmarshaller(80).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(80).unmarshal(null, ctx));
				continue;
			}
			break;
		}

		ctx.popObject();
		return list;
	}

	/**
	 * Writes every Pattern item through index 80, in list order. A null item is reported as NULL
	 * in the exception message.
	 */
	public static void JiBX_binding_marshal_1_4(java.util.ArrayList list,
			MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
		ctx.pushObject(list);

		int i = -1;
		for (int size = list.size(); ++i - size < 0;) {
			Object obj = list.get(i);
			if (obj instanceof Pattern) {
				Pattern item = (Pattern) obj;
				ctx
						.getMarshaller(
								80,
								"melmeren.controller.actions.generated.instance.Pattern")
						.marshal(item, ctx);
			} else
				throw new org.jibx.runtime.JiBXException(
						new StringBuffer("Collection item of type ").append(
								obj == null ? "NULL" : obj.getClass().getName())
								.append(" has no binding defined").toString());
		}
		ctx.popObject();

	}

	/**
	 * Reads a mixed run using four candidates, 83, 84, 87 and 89, probed in that order on every
	 * pass. The entries may therefore appear interleaved in any order, and the list keeps document
	 * order.
	 */
	public static java.util.ArrayList JiBX_binding_unmarshal_1_5(
			java.util.ArrayList list, UnmarshallingContext ctx)
			throws org.jibx.runtime.JiBXException {
		ctx.pushTrackedObject(list);

		for (;;) {
			// 83 is checked first on every pass, so it takes precedence if more than one candidate
			// accepts the same element.
			if (ctx.getUnmarshaller(83).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(83).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(84).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(84).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(87).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(87).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(89).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(89).unmarshal(null, ctx));
				continue;
			}
			// The run ends at the first element none of the four indices accepts.
			break;
		}

		ctx.popObject();
		return list;
	}

	/**
	 * Dispatches on PluginClasspath, PluginRegistration, PluginAction and PluginStrings in that
	 * order, using indices 83, 84, 87 and 89, the same sequence unmarshal_1_5 probes.
	 */
	public static void JiBX_binding_marshal_1_5(java.util.ArrayList list,
			MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
		ctx.pushObject(list);

		int i = -1;
		for (int size = list.size(); ++i - size < 0;) {
			Object obj = list.get(i);
			if (obj instanceof PluginClasspath) {
				PluginClasspath item = (PluginClasspath) obj;
				ctx
						.getMarshaller(
								83,
								"melmeren.controller.actions.generated.instance.PluginClasspath")
						.marshal(item, ctx);
			} else if (obj instanceof PluginRegistration) {
				PluginRegistration item = (PluginRegistration) obj;
				ctx
						.getMarshaller(
								84,
								"melmeren.controller.actions.generated.instance.PluginRegistration")
						.marshal(item, ctx);
			} else if (obj instanceof PluginAction) {
				PluginAction item = (PluginAction) obj;
				ctx
						.getMarshaller(
								87,
								"melmeren.controller.actions.generated.instance.PluginAction")
						.marshal(item, ctx);
			} else if (obj instanceof PluginStrings) {
				PluginStrings item = (PluginStrings) obj;
				ctx
						.getMarshaller(
								89,
								"melmeren.controller.actions.generated.instance.PluginStrings")
						.marshal(item, ctx);
			} else
				throw new org.jibx.runtime.JiBXException(
						new StringBuffer("Collection item of type ").append(
								obj == null ? "NULL" : obj.getClass().getName())
								.append(" has no binding defined").toString());
		}
		ctx.popObject();

	}

	/**
	 * Reads consecutive elements through index 85 only, the index paired with PluginMode in
	 * marshal_1_6.
	 */
	public static java.util.ArrayList JiBX_binding_unmarshal_1_6(
			java.util.ArrayList list, UnmarshallingContext ctx)
			throws org.jibx.runtime.JiBXException {
		ctx.pushTrackedObject(list);

		for (;;) {
			if (ctx.getUnmarshaller(85).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(85).unmarshal(null, ctx));
				continue;
			}
			break;
		}

		ctx.popObject();
		return list;
	}

	/**
	 * Writes each PluginMode through index 85. Any other item aborts the write, even one that
	 * marshal_1_7 would accept.
	 */
	public static void JiBX_binding_marshal_1_6(java.util.ArrayList list,
			MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
		ctx.pushObject(list);

		int i = -1;
		for (int size = list.size(); ++i - size < 0;) {
			Object obj = list.get(i);
			if (obj instanceof PluginMode) {
				PluginMode item = (PluginMode) obj;
				ctx
						.getMarshaller(
								85,
								"melmeren.controller.actions.generated.instance.PluginMode")
						.marshal(item, ctx);
			} else
				throw new org.jibx.runtime.JiBXException(
						new StringBuffer("Collection item of type ").append(
								obj == null ? "NULL" : obj.getClass().getName())
								.append(" has no binding defined").toString());
		}
		ctx.popObject();

	}

	/**
	 * Extends the single-candidate read of unmarshal_1_6 with indices 88 and 86, probed after 85
	 * on each pass. 88 is tried before 86, the same order marshal_1_7 tests PluginMenu and
	 * PluginProperty.
	 */
	public static java.util.ArrayList JiBX_binding_unmarshal_1_7(
			java.util.ArrayList list, UnmarshallingContext ctx)
			throws org.jibx.runtime.JiBXException {
		ctx.pushTrackedObject(list);

		for (;;) {
			// Index 85 is the same candidate used alone by unmarshal_1_6, so PluginMode entries
			// are read by the same mapping in both list kinds.
			if (ctx.getUnmarshaller(85).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(85).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(88).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(88).unmarshal(null, ctx));
				continue;
			}
			if (ctx.getUnmarshaller(86).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(86).unmarshal(null, ctx));
				continue;
			}
			// Stops at the first element none of 85, 88 or 86 accepts, leaving it for the caller.
			break;
		}

		ctx.popObject();
		return list;
	}

	/**
	 * Dispatches on PluginMode (85), PluginMenu (88) and PluginProperty (86) in that order.
	 * PluginMode is written through the same index 85 as in marshal_1_6.
	 */
	public static void JiBX_binding_marshal_1_7(java.util.ArrayList list,
			MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
		ctx.pushObject(list);

		int i = -1;
		for (int size = list.size(); ++i - size < 0;) {
			Object obj = list.get(i);
			if (obj instanceof PluginMode) {
				PluginMode item = (PluginMode) obj;
				ctx
						.getMarshaller(
								85,
								"melmeren.controller.actions.generated.instance.PluginMode")
						.marshal(item, ctx);
			} else if (obj instanceof PluginMenu) {
				PluginMenu item = (PluginMenu) obj;
				ctx
						.getMarshaller(
								88,
								"melmeren.controller.actions.generated.instance.PluginMenu")
						.marshal(item, ctx);
			} else if (obj instanceof PluginProperty) {
				PluginProperty item = (PluginProperty) obj;
				ctx
						.getMarshaller(
								86,
								"melmeren.controller.actions.generated.instance.PluginProperty")
						.marshal(item, ctx);
			} else
				throw new org.jibx.runtime.JiBXException(
						new StringBuffer("Collection item of type ").append(
								obj == null ? "NULL" : obj.getClass().getName())
								.append(" has no binding defined").toString());
		}
		ctx.popObject();

	}

	/**
	 * Reads consecutive elements through index 90, paired with PluginString in marshal_1_8,
	 * stopping at the first one it rejects.
	 */
	public static java.util.ArrayList JiBX_binding_unmarshal_1_8(
			java.util.ArrayList list, UnmarshallingContext ctx)
			throws org.jibx.runtime.JiBXException {
		ctx.pushTrackedObject(list);

		for (;;) {
			if (ctx.getUnmarshaller(90).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(90).unmarshal(null, ctx));
				continue;
			}
			break;
		}

		ctx.popObject();
		return list;
	}

	/**
	 * Writes each PluginString through index 90 in list order. Any other item, including null,
	 * aborts the write with a JiBXException.
	 */
	public static void JiBX_binding_marshal_1_8(java.util.ArrayList list,
			MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
		ctx.pushObject(list);

		int i = -1;
		for (int size = list.size(); ++i - size < 0;) {
			Object obj = list.get(i);
			if (obj instanceof PluginString) {
				PluginString item = (PluginString) obj;
				ctx
						.getMarshaller(
								90,
								"melmeren.controller.actions.generated.instance.PluginString")
						.marshal(item, ctx);
			} else
				throw new org.jibx.runtime.JiBXException(
						new StringBuffer("Collection item of type ").append(
								obj == null ? "NULL" : obj.getClass().getName())
								.append(" has no binding defined").toString());
		}
		ctx.popObject();

	}

	/**
	 * Reads consecutive elements through index 93, paired with MenuCategory in marshal_1_9.
	 */
	public static java.util.ArrayList JiBX_binding_unmarshal_1_9(
			java.util.ArrayList list, UnmarshallingContext ctx)
			throws org.jibx.runtime.JiBXException {
		ctx.pushTrackedObject(list);

		for (;;) {
			if (ctx.getUnmarshaller(93).isPresent(ctx)) {
				list.add(ctx.getUnmarshaller(93).unmarshal(null, ctx));
				continue;
			}
			break;
		}

		ctx.popObject();
		return list;
	}

	/**
	 * Writes each MenuCategory through index 93. Any other item aborts the write, naming its class
	 * or NULL.
	 */
	public static void JiBX_binding_marshal_1_9(java.util.ArrayList list,
			MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
		ctx.pushObject(list);

		int i = -1;
		for (int size = list.size(); ++i - size < 0;) {
			Object obj = list.get(i);
			if (obj instanceof MenuCategory) {
				MenuCategory item = (MenuCategory) obj;
				ctx
						.getMarshaller(
								93,
								"melmeren.controller.actions.generated.instance.MenuCategory")
						.marshal(item, ctx);
			} else
				throw new org.jibx.runtime.JiBXException(
						new StringBuffer("Collection item of type ").append(
								obj == null ? "NULL" : obj.getClass().getName())
								.append(" has no binding defined").toString());
		}
		ctx.popObject();

	}

	/**
	 * Unlike the other readers, this one does not probe a fixed set of indices. It keeps calling
	 * unmarshalElement until the context reports the end of the enclosing element, so an element
	 * with no matching candidate is handed to unmarshalElement instead of ending the run.
	 */
	public static java.util.ArrayList JiBX_binding_unmarshal_1_10(
			java.util.ArrayList list, UnmarshallingContext ctx)
			throws org.jibx.runtime.JiBXException {
		ctx.pushTrackedObject(list);

		// isEnd is checked before every read, so a parent that closes immediately adds nothing.
		while (!ctx.isEnd()) {
			// The context chooses the unmarshaller from the current element, so the type of each
			// appended object is decided element by element.
			list.add(ctx.unmarshalElement());
		}

		ctx.popObject();
		return list;
	}

	/**
	 * Writes items that marshal themselves through IMarshallable, so no index or class name is
	 * looked up here. Any item that does not implement that interface, including null, aborts with
	 * a JiBXException.
	 */
	public static void JiBX_binding_marshal_1_10(java.util.ArrayList list,
			MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
		ctx.pushObject(list);

		int i = -1;
		for (int size = list.size(); ++i - size < 0;) {
			Object obj = list.get(i);
			// The instanceof test also filters out null, which is reported as NULL in the message.
			if (obj instanceof IMarshallable) {
				IMarshallable item = (IMarshallable) obj;
				// The item writes its own element, so the output element comes from the item's own
				// marshal method rather than from this list.
				item.marshal(ctx);
			} else
				throw new org.jibx.runtime.JiBXException(
						new StringBuffer("Collection item of type ").append(
								obj == null ? "NULL" : obj.getClass().getName())
								.append(" has no binding defined").toString());
		}
		// Pops the list pushed at the start, so the stack is as the caller left it once every item
		// has been written.
		ctx.popObject();

	}
}
