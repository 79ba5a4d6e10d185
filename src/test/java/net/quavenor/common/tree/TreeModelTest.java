/*
 * Tests TreeModel. parse builds a tree from an object through methods annotated for text, value,
 * attributes and children, where children may come as a list or a map. The editing methods keep
 * sibling order and parent links.
 */
package net.quavenor.common.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TreeModelTest {

	/**
	 * Annotated node; childs may be a List or a Map, and for a map its values become the children.
	 */
	public static class Node {
		private final String name;
		private final Object childs;

		public Node(String name, Object childs) {
			this.name = name;
			this.childs = childs;
		}

		@TreeModel.GetText
		public String getName() {
			return name;
		}

		@TreeModel.GetValue
		public int getLength() {
			return name.length();
		}

		@TreeModel.GetAttribute("up")
		public String getUp() {
			return name.toUpperCase();
		}

		@TreeModel.GetChilds
		public Object getChilds() {
			return childs;
		}
	}

	private static List<String> texts(TreeModel tree) {
		List<String> texts = new ArrayList<String>();
		for (TreeModel child : tree.getChilds()) {
			texts.add(child.getText());
		}
		return texts;
	}

	@Test
	public void parseMapsTextValueAttributesAndChildren() {
		Map<String, Node> map = new LinkedHashMap<String, Node>();
		map.put("x", new Node("leaf", new ArrayList<Node>()));
		Node root = new Node("root", Arrays.asList(new Node("a", new ArrayList<Node>()), new Node("bb", map)));
		TreeModel tree = TreeModel.parse(root);
		assertEquals("root", tree.getText());
		// The value comes from getLength, 4 for "root".
		assertEquals(4, tree.getValue());
		assertEquals("ROOT", tree.getAttribute("up"));
		// Only the names given in GetAttribute annotations are listed.
		assertEquals(Arrays.asList("up"), Arrays.asList(tree.getAttributeNames()));
		assertSame(root, tree.getObject());
		assertEquals(Arrays.asList("a", "bb"), texts(tree));
		TreeModel bb = tree.getChilds().get(1);
		// A parsed child links back to the model of its parent.
		assertSame(tree, bb.getParent());
		// From the map, the value node "leaf" becomes the child, not the key "x".
		assertEquals(Arrays.asList("leaf"), texts(bb));

		TreeModel marked = TreeModel.parse(root, new NodeProcessor() {
			public void process(Object object, TreeModel parent) {
				// Once the default step adds the node under parent, it is parent's last child, and
				// it gets marked.
				super.process(object, parent);
				parent.getChilds().get(parent.getChilds().size() - 1).setAttribute("marked", true);
			}
		});
		assertEquals(true, marked.getChilds().get(1).getChilds().get(0).getAttribute("marked"));
	}

	@Test
	public void editsKeepTheChildOrder() {
		TreeModel tree = new TreeModel();
		TreeModel a = new TreeModel(), b = new TreeModel(), c = new TreeModel(), d = new TreeModel();
		a.setText("a");
		b.setText("b");
		c.setText("c");
		d.setText("d");
		tree.appendChild(a);
		tree.appendChild(c);
		// appendChild(b, a) puts b right after a: [a, c] becomes [a, b, c], and insertBefore then
		// gives [d, a, b, c].
		tree.appendChild(b, a);
		tree.insertBefore(d, a);
		assertEquals(Arrays.asList("d", "a", "b", "c"), texts(tree));
		assertSame(b, a.nextSubling());
		assertSame(d, a.previousSibling());
		assertNull(c.nextSubling());
		assertNull(d.previousSibling());
		tree.removeChild(a);
		assertEquals(Arrays.asList("d", "b", "c"), texts(tree));
		// Removing a child also clears its parent link.
		assertNull(a.getParent());
	}
}
