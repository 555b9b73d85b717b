/*
 * A cell of a singly linked list; next is null at the end of the list.
 */
package shared;

/**
 * One value of a DescriptionBuilder's list. The constructor's numbers are not read.
 */
public final class DescriptionNode {
    public DescriptionNode next;
    public Object value;

    public DescriptionNode(int kind, int flags) {
    }
}
