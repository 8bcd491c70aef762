/*
 * Binding factory that holds parallel string tables, built once in a private constructor. Each
 * table lines up by index with the list of mapped class names. The single instance is created
 * lazily by getInstance. Each context-creating call hands these tables, plus the factory itself,
 * to a new marshalling or unmarshalling context. The accessors return the tables directly.
 */
package org.jibx.binding.model;

import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_bindingFactory implements IBindingFactory {
	
	public IMarshallingContext createMarshallingContext() {
		// Each call returns a new context built from the same factory tables.
		return new MarshallingContext(m_classes, m_marshallers, m_uris, this);
	}  

	public IUnmarshallingContext createUnmarshallingContext() {
		// The count 18 equals the number of entries in m_classes and in each array parallel to it.
		return new UnmarshallingContext(18, m_unmarshallers, m_globalUris, m_globalNames, m_idNames, this);
	}  

	public int getCompilerVersion() {
		return 65536;
	}  

	public String getCompilerDistribution() {
		return "jibx_1_0_1";
	}  

	public String[] getNamespaces() {
		// Returns the field's own array, so a caller that changes an entry changes the factory's
		// table.
		return m_uris;
	}  

	public String[] getPrefixes() {
		return m_prefixes;
	}  

	public String[] getMappedClasses() {
		return m_classes;
	}  

	public String[] getElementNamespaces() {
		return m_globalUris;
	}  

	public String[] getElementNames() {
		return m_globalNames;
	}  

	public int getTypeIndex(String name) {
		// Returns -1 for every name, doing no lookup.
		return -1;
	}  

	/**
	 * Private, so instances are made only through getInstance.
	 */
	private JiBX_bindingFactory() {
		m_classes = new String[] {
			"org.jibx.binding.model.BindingElement",
			"org.jibx.binding.model.NameAttributes",
			"org.jibx.binding.model.NestingAttributes",
			"org.jibx.binding.model.ObjectAttributes",
			"org.jibx.binding.model.PropertyAttributes",
			"org.jibx.binding.model.StringAttributes",
			"org.jibx.binding.model.StructureAttributes",
			"org.jibx.binding.model.NestingElementBase",
			"org.jibx.binding.model.NamespaceElement",
			"org.jibx.binding.model.ContainerElementBase",
			"org.jibx.binding.model.StructureElementBase",
			"org.jibx.binding.model.TemplateElementBase",
			"org.jibx.binding.model.MappingElement",
			"org.jibx.binding.model.StructureElement",
			"org.jibx.binding.model.CollectionElement",
			"org.jibx.binding.model.FormatElement",
			"org.jibx.binding.model.ValueElement",
			"org.jibx.binding.model.IncludeElement"
		};
		// Lines up by index with m_classes. Index 0, BindingElement, maps to its access class,
		// while index 1, NameAttributes, is null because it has no marshaller.
		m_marshallers = new String[] {
			"org.jibx.binding.model.JiBX_bindingBindingElement_access",
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			"org.jibx.binding.model.JiBX_bindingNamespaceElement_access",
			null,
			null,
			null,
			"org.jibx.binding.model.JiBX_bindingMappingElement_access",
			"org.jibx.binding.model.JiBX_bindingStructureElement_access",
			"org.jibx.binding.model.JiBX_bindingCollectionElement_access",
			"org.jibx.binding.model.JiBX_bindingFormatElement_access",
			"org.jibx.binding.model.JiBX_bindingValueElement_access",
			"org.jibx.binding.model.JiBX_bindingIncludeElement_access"
		};
		// Same layout and entries as m_marshallers, indexed by m_classes.
		m_unmarshallers = new String[] {
			"org.jibx.binding.model.JiBX_bindingBindingElement_access",
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			"org.jibx.binding.model.JiBX_bindingNamespaceElement_access",
			null,
			null,
			null,
			"org.jibx.binding.model.JiBX_bindingMappingElement_access",
			"org.jibx.binding.model.JiBX_bindingStructureElement_access",
			"org.jibx.binding.model.JiBX_bindingCollectionElement_access",
			"org.jibx.binding.model.JiBX_bindingFormatElement_access",
			"org.jibx.binding.model.JiBX_bindingValueElement_access",
			"org.jibx.binding.model.JiBX_bindingIncludeElement_access"
		};
		// Index 0 is the empty namespace and index 1 is the XML namespace.
		m_uris = new String[] {
			"",
			"http://www.w3.org/XML/1998/namespace"
		};
		// Holds one empty prefix, matching index 0 of m_uris.
		m_prefixes = new String[] {
			""
		};
		// Element names by m_classes index, null where a class has no element; for example, index
		// 8, NamespaceElement, has "namespace".
		m_globalNames = new String[] {
			"binding",
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			"namespace",
			null,
			null,
			null,
			"mapping",
			"structure",
			"collection",
			"format",
			"value",
			"include"
		};
		// Every one of the 18 entries is null.
		m_globalUris = new String[] {
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null
		};
		m_idNames = null;
	}  
	public static IBindingFactory getInstance() {
		// The first call creates the instance, and later calls return that same object.
		if (m_inst == null) {
			m_inst = new JiBX_bindingFactory();
		}
		return m_inst;
	}
	private static IBindingFactory m_inst;
	private String[] m_marshallers;
	private String[] m_unmarshallers;
	private String[] m_classes;
	private String[] m_uris;
	private String[] m_prefixes;
	private String[] m_globalNames;
	private String[] m_globalUris;
	private String[] m_idNames;
}
