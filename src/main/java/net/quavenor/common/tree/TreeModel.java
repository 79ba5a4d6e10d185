/*
 * Builds a node tree from arbitrary objects by reading annotated public methods through
 * reflection, and serves as an editable tree with attributes and sibling navigation. parse fills a
 * node from the results of the @GetText and @GetValue methods, and stores the results of
 * @GetAttribute methods as attributes under the annotation's name. Each element of the @GetChilds
 * result is handed to a NodeProcessor, which by default parses it the same way and appends it.
 * Child order is list order. appendChild and insertBefore set the new child's parent but do not
 * remove it from a former parent's list.
 */
package net.quavenor.common.tree;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import net.quavenor.common.util.ObjectUtil;

/**
 * 树节点
 * 
 * 
 */
public class TreeModel {

	private String text;

	private Object value;

	private TreeModel parent;

	/**
	 * Order here drives sibling navigation. Lookups use indexOf, so nodes are matched by equals.
	 */
	private List<TreeModel> childs = new ArrayList<TreeModel>();

	private Map<String, Object> attribute = new Hashtable<String, Object>();

	private Object object;

	/**
	 * 向该节点中添加属性
	 * 
	 * @param key
	 *            属性KEY
	 * @param value
	 *            属性值
	 */
	public void setAttribute(String key, Object value) {
		// Hashtable rejects null values, so a null value means removal instead of storage.
		if (value == null) {
			attribute.remove(key);
		} else {
			attribute.put(key, value);
		}
	}

	/**
	 * 获取该节点中指定的属性
	 * 
	 * @param key
	 *            属性KEY
	 * @return 属性值
	 */
	public Object getAttribute(String key) {
		return attribute.get(key);
	}

	/**
	 * 获取所有属性的名称
	 * 
	 * @return
	 */
	public String[] getAttributeNames() {
		// A snapshot array; later attribute changes do not affect it, and the names come in no set
		// order.
		return attribute.keySet().toArray(new String[0]);
	}

	public Object[] getAttributeValues() {
		return attribute.values().toArray(new Object[0]);
	}

	/**
	 * 检测该节点是否包含指定的属性
	 * 
	 * @param key
	 *            属性KEY
	 * @return
	 */
	public boolean hasAttribute(String key) {
		// Null values are never stored, so this matches containsKey; a null key throws
		// NullPointerException from Hashtable.
		if (attribute.get(key) != null) {
			return true;
		}
		return false;
	}

	/**
	 * 设置父节点，仅供内部使用
	 * 
	 * @param parent
	 */
	void setParent(TreeModel parent) {
		this.parent = parent;
	}

	/**
	 * 获得父节点
	 * 
	 * @return
	 */
	public TreeModel getParent() {
		return parent;
	}

	/**
	 * 获得该节点的所有子节点
	 * 
	 * @return
	 */
	public List<? extends TreeModel> getChilds() {
		return childs;
	}

	/**
	 * 向该节点的子节点集合中增加一个新的子节点
	 * 
	 * @param newChild
	 *            新的子节点
	 */
	public void appendChild(TreeModel newChild) {
		newChild.parent = this;
		// There is no duplicate check, so appending the same node twice lists it twice.
		childs.add(newChild);
	}

	/**
	 * 向该节点中的子节点集合中参照某一个节点的位置，在该节点的后面增加一个新的子节点
	 * 
	 * @param newChild
	 *            新的子节点
	 * @param referenceChild
	 *            参照子节点
	 */
	public void appendChild(TreeModel newChild, TreeModel referenceChild) {
		newChild.parent = this;
		int i = childs.indexOf(referenceChild);
		if (i == -1) {
			// An unknown reference child places the new child at the end.
			childs.add(newChild);
		} else {
			childs.add((i + 1), newChild);
		}
	}

	/**
	 * 向该节点中的子节点集合中参照某一个节点的位置，在该节点的前面增加一个新的子节点
	 * 
	 * @param newChild
	 *            新的子节点
	 * @param referenceChild
	 *            参照子节点
	 */
	public void insertBefore(TreeModel newChild, TreeModel referenceChild) {
		newChild.parent = this;
		int i = childs.indexOf(referenceChild);
		// An unknown reference child places the new child at the front, unlike appendChild, which
		// puts it at the end.
		childs.add(i == -1 ? 0 : i, newChild);
	}

	/**
	 * 删除该节点的某一子节点
	 * 
	 * @param removeChild
	 *            子节点
	 */
	public void removeChild(TreeModel removeChild) {
		int i = childs.indexOf(removeChild);
		if (i > -1) {
			removeChild.parent = null;
			// Only the first equal occurrence is removed.
			childs.remove(i);
		}
	}

	/**
	 * 判断该节点是否包括指定的子节点
	 * 
	 * @param child
	 *            子节点
	 * @return
	 */
	public boolean hasChild(TreeModel child) {
		if (childs.indexOf(child) > -1) {
			return true;
		}
		return false;
	}

	/**
	 * 返回当前节点的下一个兄弟节点
	 * 
	 * @return
	 */
	public TreeModel nextSubling() {
		if (parent == null) {
			return null;
		}
		int i = (parent.childs.indexOf(this) + 1);
		// If this node is missing from its parent's list, indexOf gives -1 and i becomes 0, which
		// the i != 0 test turns into null.
		if (i < parent.childs.size() && i != 0) {
			return parent.childs.get(i);
		}
		return null;
	}

	/**
	 * 返回当前节点的上一个兄弟节点
	 * 
	 * @return
	 */
	public TreeModel previousSibling() {
		if (parent == null) {
			return null;
		}
		int i = (parent.childs.indexOf(this) - 1);
		// Covers both the first child (0 - 1 = -1) and a node missing from the list (-1 - 1 = -2).
		if (i < 0) {
			return null;
		}
		return parent.childs.get(i);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
	
	
	/**
	 * 将任意对象映射成为一份树结构
	 * @param object
	 * @return
	 */
	public static TreeModel parse(Object object) {
		return parse(object, null);
	}
	
	/**
	 * 将任意对象映射成为一份树结构
	 * @param object
	 * @param processor
	 * @return
	 */
	public static TreeModel parse(Object object, NodeProcessor processor) {

		TreeModel treeModel = new TreeModel();

		Method childsMethod = null;
		List<Method> attributeMethods = new ArrayList<Method>();
		NodeProcessor nodeProcessor = null;
		if (processor == null) {
			// The anonymous subclass keeps the base process, which passes itself on, so the
			// default recurses through the whole structure.
			nodeProcessor = new NodeProcessor() {
			};
		}else{
			nodeProcessor = processor;
		}
		// getMethods includes inherited public methods in no fixed order; if several carry
		// @GetChilds, the last one seen wins.
		for (Method method : object.getClass().getMethods()) {
			if (method.isAnnotationPresent(GetChilds.class)) {
				childsMethod = method;
			}
			if (method.isAnnotationPresent(GetText.class)) {
				try {
					// A non-String result throws ClassCastException, which is printed, and the
					// text stays null.
					treeModel.setText((String) method.invoke(object));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (method.isAnnotationPresent(GetValue.class)) {
				try {
					treeModel.setValue(method.invoke(object));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (method.isAnnotationPresent(GetAttribute.class)) {
				attributeMethods.add(method);
			}
		}
		treeModel.setObject(object);
		for (Method method : attributeMethods) {
			try {
				// An attribute method that returns null leaves no attribute under that name.
				treeModel.setAttribute(method.getAnnotation(GetAttribute.class)
						.value(), method.invoke(object));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (Field field : object.getClass().getDeclaredFields()) {
			try {
				ObjectUtil.get(object, field.getName());
			} catch (Exception e) {
			}
		}
		if (childsMethod != null) {
			try {
				Object childs = childsMethod.invoke(object);
				// A null result throws NullPointerException here, which is printed, and the node
				// is returned without children.
				if (!childs.getClass().isArray()) {
					if (childs instanceof Collection) {
						for (Object child : (Collection) childs) {
							nodeProcessor.process(child, treeModel);
						}
						return treeModel;
					}
					if (childs instanceof Map) {
						for (Object child : ((Map) childs).values()) {
							nodeProcessor.process(child, treeModel);
						}
						return treeModel;
					}
				} else {
					// A primitive array fails this cast and adds no children. Results that are not
					// arrays, collections or maps are ignored.
					for (Object child : (Object[]) childs) {
						nodeProcessor.process(child, treeModel);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return treeModel;
	}

	@Retention(RetentionPolicy.RUNTIME)
	public @interface GetChilds {

	}

	@Retention(RetentionPolicy.RUNTIME)
	public @interface GetAttribute {
		/**
		 * Used as the attribute key on the node.
		 */
		String value();
	}

	@Retention(RetentionPolicy.RUNTIME)
	public @interface GetText {

	}

	@Retention(RetentionPolicy.RUNTIME)
	public @interface GetValue {

	}
}
