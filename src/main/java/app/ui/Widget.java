package app.ui;

/**
 * A screen element that takes keys and paints itself; ScrollList is one.
 */
public interface Widget {
}
