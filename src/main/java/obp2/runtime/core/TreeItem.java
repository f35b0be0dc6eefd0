/*
 * Display tree node, printed as its name followed by its children in brackets if it has any, e.g.
 * KripkeBuchi[start, true].
 */
package obp2.runtime.core;

import java.util.List;

public class TreeItem {
    String name;
    List<TreeItem> children;

    public TreeItem(String name, TreeItem... children) {
        this.name = name;
        this.children = List.of(children);
    }

    @Override
    public String toString() {
        return children.isEmpty() ? name : name + children;
    }
}
