// Stand-in for the storage vendor's management SDK element: one XML element with attributes, text and child elements.
package netapp.manage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NaElement {

	private final String name;
	private String content;
	private final Map<String, String> attrs = new LinkedHashMap<>();
	private final List<NaElement> children = new ArrayList<>();

	public NaElement(String name) {
		this.name = name;
	}

	public NaElement(String name, String content) {
		this.name = name;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAttr(String attrName) {
		return attrs.get(attrName);
	}

	public void addAttr(String attrName, String value) {
		attrs.put(attrName, value);
	}

	public void addChildElem(NaElement child) {
		children.add(child);
	}

	public void addNewChild(String childName, String childContent) {
		children.add(new NaElement(childName, childContent));
	}

	/** The element as XML text. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("<").append(name);
		attrs.forEach((key, value) -> sb.append(' ').append(key).append("=\"").append(escape(value)).append('"'));
		sb.append('>');
		if (content != null) {
			sb.append(escape(content));
		}
		for (NaElement child : children) {
			sb.append(child);
		}
		return sb.append("</").append(name).append('>').toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
