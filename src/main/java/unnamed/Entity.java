/*
 * Supplies the box height from a public field that callers set directly.
 */
package unnamed;

/**
 * A placed object with a height of its own.
 */
public abstract class Entity extends Character {
    public int height;

    protected final int boxHeight() {
        return height;
    }
}
