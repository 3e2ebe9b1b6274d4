/*
 * Maps objects to and from flat XML by reflection. toXml builds an XmlTag with one child per
 * declared field, named by the field or its XMLTagName annotation, reading public fields directly
 * and others through getters. fromXml parses the document with XML, matches each child of the root
 * to a field by the same naming and writes its text through the field or a String setter. Errors
 * are logged, not thrown, so callers can get partly filled results.
 */
package br.lanvevo.xml;

import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.StringUtils;
import br.lanvevo.xml.XmlTag.XMLTagName;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class XMLSerializer {
	private static final String TAG = XMLSerializer.class.getSimpleName();

	@SuppressWarnings("rawtypes")
	public static String toXml(Object o){
		// The root tag is the class's simple name unless XMLTagName on the class overrides it.
		Class c = o.getClass();
		// Declared fields include static ones and exclude inherited ones, so a public static
		// constant also becomes a tag.
		Field[] fields = c.getDeclaredFields();
		String name = c.getSimpleName();
		if(c.isAnnotationPresent(XMLTagName.class)){
			XMLTagName xmlTagName = (XMLTagName) c.getAnnotation(XMLTagName.class);
			name = xmlTagName.name();
		}
		
		XmlTag xml = new XmlTag(name);
		for (Field f : fields) {
			try {
				String varName = f.getName();
				String result = null;
				boolean isPublic = Modifier.isPublic(f.getModifiers());
				if(isPublic){
					// Values are written via toString; a null value yields a tag with no value,
					// rendered as self-closing.
					Object obj = f.get(o);
					result = obj != null ?  obj.toString() : null;
				} else {
					result = getValue(o, varName);
				}
				
				String fieldName = varName;
				if(f.isAnnotationPresent(XMLTagName.class)){
					XMLTagName xmlTagName = (XMLTagName) f.getAnnotation(XMLTagName.class);
					fieldName = xmlTagName.name();
				}
				
				xml.addTag(fieldName, result);
			} catch (Exception e) {
				LogUtil.logError(TAG, e.getMessage(), e);
			}
		}
			
		String s = xml.toString();
		return s;
	}

	private static String getValue(Object o, String arg) throws NoSuchMethodException,
			IllegalAccessException, InvocationTargetException {
		String result = "";
		try {
			Class<? extends Object> c = o.getClass();
			String methodName = "get" + StringUtils.capitalize(arg);
			// getMethod finds only public methods; a missing getter throws NoSuchMethodException,
			// which passes to the caller's handler.
			Method method = c.getMethod(methodName);
			Object obj = method.invoke(o);
			result = obj != null ? obj.toString() : null;
		} catch (NoSuchMethodError e) {
			LogUtil.logError(TAG, e.getMessage(), e);
		}
		return result;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void setValue(Object o, String arg, String param) throws NoSuchMethodException,
			IllegalAccessException, InvocationTargetException {
		try {
			Class c = o.getClass();
			String methodName = "set" + StringUtils.capitalize(arg);
			// The setter must be public and take exactly one String parameter.
			Method method = c.getMethod(methodName, String.class);
			method.invoke(o, param);
		} catch (NoSuchMethodError e) {
			LogUtil.logError(TAG, e.getMessage(), e);
		}
	}

	public static Object fromXml(Class<?> clazz, String xml) {
		Object newInstance = null;
		try {
			// Needs an accessible no-argument constructor; if construction fails the error is
			// logged and null is returned.
			newInstance = clazz.newInstance();
			newInstance = fromXml(newInstance, xml);
		} catch (Exception e) {
			LogUtil.logError(TAG, e.getMessage(), e);
		}
		return newInstance;
	}

	public static Object fromXml(Object newInstance, String xml) {
		return fromXml(newInstance, xml, "UTF-8");
	}
	@SuppressWarnings("unchecked")
	public static Object fromXml(Object newInstance, String xml, String charset){
		try {
			Class<? extends Object> clazz = newInstance.getClass();
			
			// Keys are tag names; if two fields map to the same tag, the later one in declared
			// order wins.
			Map<String, Field> mapFields = new HashMap<String, Field>();
			Field[] declaredFields = clazz.getDeclaredFields();
			for (Field field : declaredFields) {
				String fieldName = field.getName();
				if(field.isAnnotationPresent(XMLTagName.class)){
					XMLTagName xmlTagName = (XMLTagName) field.getAnnotation(XMLTagName.class);
					fieldName = xmlTagName.name();
				}
				mapFields.put(fieldName, field);
			}

			// Only direct children of the root are read; children with no matching field are
			// skipped.
			Node root = XML.getRoot(xml, charset);
			List<Node> children = XML.getChildren(root);

			for (Node node : children) {
				String nodeName = node.getNodeName();
				String value = XML.getText(node);

				Field field = mapFields.get(nodeName);
				if (field != null) {
					boolean isPublic = Modifier.isPublic(field.getModifiers());
					if (isPublic) {
						// Setting a String on a public field of another type throws, which ends
						// the loop through the outer handler and leaves later fields unset.
						field.set(newInstance, value);
					} else {
						// The setter name is built from the Java field name, not the tag name.
						setValue(newInstance, field.getName(), value);
					}
				}
			}

		} catch (Exception e) {
			LogUtil.logError(TAG, e.getMessage(), e);
		}
		return newInstance;
	}
}
