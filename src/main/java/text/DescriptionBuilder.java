/*
 * Keeps a sentinel head node whose value is never printed; appending means linking a node after
 * tail. toString walks from head.next, joins the values with a comma and a space, and prints null
 * as "null". For example, values 1 and "a" give Name{1, a}, and no nodes give Name{}.
 */
package text;

import shared.DescriptionNode;

/**
 * Builds {@code ClassName{value, ...}} from the nodes appended after tail.
 */
public final class DescriptionBuilder {
    private final String className;
    private final DescriptionNode head = new DescriptionNode(0, 0);
    public DescriptionNode tail = head;

    public DescriptionBuilder(String className) {
        this.className = className;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(className).append('{');
        String separator = "";
        for (DescriptionNode node = head.next; node != null; node = node.next) {
            text.append(separator).append(node.value);
            separator = ", ";
        }
        return text.append('}').toString();
    }
}
