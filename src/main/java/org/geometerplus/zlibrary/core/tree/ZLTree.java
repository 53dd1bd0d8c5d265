package org.geometerplus.zlibrary.core.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ZLTree<T extends ZLTree<T>> implements Serializable {
	private final ArrayList<T> mySubtrees = new ArrayList<T>();

	protected ZLTree() {
		this(null);
	}

	@SuppressWarnings("unchecked")
	protected ZLTree(T parent) {
		// The node adds itself to its parent while its own constructor is still running, so the
		// parent holds it before subclass fields are set. Children keep their construction order.
		if (parent != null) {
			((ZLTree<T>) parent).mySubtrees.add((T) this);
		}
	}

	public final boolean hasChildren() {
		return !mySubtrees.isEmpty();
	}

	public final List<T> subtrees() {
		// A read-only view; children constructed later show through it.
		return Collections.unmodifiableList(mySubtrees);
	}
}
