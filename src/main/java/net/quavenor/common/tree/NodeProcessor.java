/*
 * Default handling of each child object: parse it recursively with this processor and attach it
 * under the parent node.
 */
package net.quavenor.common.tree;

public abstract class NodeProcessor {
	
	public void process(Object object, TreeModel parent) {
		TreeModel childTreeModel = TreeModel.parse(object, this);
		childTreeModel.setParent(parent);
		parent.appendChild(childTreeModel);
	}
}
