// Stand-in for the Scrollable library interface ru.noties.scrollable.CanScrollVerticallyDelegate: tells
// ScrollableLayout whether its inner content can still scroll (View.canScrollVertically semantics).
package ru.noties.scrollable;

public interface CanScrollVerticallyDelegate {
    boolean canScrollVertically(int direction);
}
