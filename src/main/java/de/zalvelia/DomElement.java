/*
 * Wraps a DOM Element and answers attribute, text and direct-child queries over it. Child lookups
 * search all descendants by tag name and keep only nodes whose parent is the wrapped element.
 */
package de.zalvelia;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Thin wrapper over a DOM element with helpers for attributes, text
 * content and direct child elements.
 */
public final class DomElement {
	public Element element;

	public DomElement(Element element) {
		this.element = element;
	}

	public final String attr(String name) {
		// hasAttribute separates an absent attribute, returned as null, from one that is present
		// but empty.
		if (element.hasAttribute(name)) {
			return element.getAttribute(name);
		} else {
			return null;
		}
	}

	public final String text() {
		// Concatenated text of all descendants, as DOM getTextContent defines it.
		return element.getTextContent();
	}

	public final boolean hasChild(String name) {
		boolean has = false;
		NodeList list = element.getElementsByTagName(name);
		for (int i = 0, s = list.getLength(); i < s; i++) {
			Node n = list.item(i);
			if (n.getParentNode() == element) {
				has = true;
				break;
			}
		}
		return has;
	}

	/**
	 * Returns the first direct child with that tag in document order, or null when only deeper
	 * descendants match.
	 */
	public final DomElement child(String name) {
		final NodeList list = element.getElementsByTagName(name);
		if (list.getLength() == 0) {
			return null;
		} else {
			for (int i = 0, s = list.getLength(); i < s; i++) {
				Node n = list.item(i);
				if (n.getParentNode() == element) {
					return new DomElement((Element)n);
				}
			}
			return null;
		}
	}

	public final String childText(String name) {
		DomElement e = child(name);
		return e != null ? e.text() : null;
	}

	/**
	 * Returns an empty list when nothing matches; each match is wrapped in a new DomElement.
	 */
	public final List<DomElement> children(String name) {
		List<DomElement> rl = new ArrayList<DomElement>();
		final NodeList list = element.getElementsByTagName(name);
		for (int i = 0; i < list.getLength(); i++) {
			Node n = list.item(i);
			if (n.getParentNode() == element) {
				rl.add(new DomElement((Element)n));
			}
		}
		return rl;
	}
}
