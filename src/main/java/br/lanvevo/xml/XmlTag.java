/*
 * Builds XML text from a tree of tags, each with optional attributes and a text value. toXml
 * clears the tag's buffer, writes the opening tag through start, appends each child's rendered XML
 * recursively, then closes through end. A tag with neither value nor children is written
 * self-closing. Names, values and children are appended as given, with no escaping.
 */
package br.lanvevo.xml;

import java.io.Serializable;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

/**
 * Classe de manipulação de tags do XML.
 * 
 */
public class XmlTag implements Serializable  {
	private static final long serialVersionUID = -4943198144007193540L;

	/**
	 * Cleared at the start of each toXml call, so it holds only the latest rendering.
	 */
	private StringBuffer sb = new StringBuffer();

	private List<XmlTag> children = new ArrayList<XmlTag>();
	private List<XmlAttribute> attributes = new ArrayList<XmlAttribute>();
	private String name;
	private String value;

	public XmlTag(String name) {
		this.name = name;
	}
	public XmlTag(String name, String value) {
		this.name = name;
		this.value = value;
	}
	
	public XmlTag addTag(String name) {
		XmlTag tag = new XmlTag(name);
		children.add(tag);
		return tag;
	}
	
	public XmlTag addTag(String name, String value) {
		XmlTag tag = new XmlTag(name, value);
		children.add(tag);
		return tag;
	}
	
	public XmlAttribute setAttribute(String name, String value) {
		XmlAttribute attribute = new XmlAttribute(name, value);
		attributes.add(attribute);
		return attribute;
	}

	public void start() {
		sb.append("<").append(name);
		for (XmlAttribute attribute : attributes) {
			sb.append(" ");
			attribute.toString(sb);
		}
		// Example: XmlTag("a") alone renders "<a/>"; with value "1" it renders "<a>1</a>".
		if(isSintaxeFecharResumida()){
			sb.append("/>");
		} else {
			sb.append(">");
		}
	}

	private boolean isSintaxeFecharResumida() {
		return value == null && (children == null || children.isEmpty());
	}

	public void end(){
		if(!isSintaxeFecharResumida()){
			// When a tag has both children and a value, toXml writes the children first and the
			// value after them, so tag a with value "v" and child b renders "<a><b/>v</a>".
			if(value!=null){
				sb.append(value);
			}
			sb.append("</").append(name).append(">");
		}
	}
	
	public String toXml() {
		sb.setLength(0);
		start();
		for (XmlTag child : children) {
			String s = child.toXml();
			sb.append(s);
		}
		end();
		String s = sb.toString();
		return s;
	}
	
	@Override
	public String toString() {
		String s = toXml();
		return s;
	}

	public String getName() {
		return name;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getValue() {
		return value;
	}
	
	/**
	 * Runtime retention lets XMLSerializer read the annotation by reflection on classes and
	 * fields.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ ElementType.FIELD, ElementType.TYPE })
	public @interface XMLTagName {
		String name();
	}
}
