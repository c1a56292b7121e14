/*
 * Width comes from radius and height from Entity's field; the colour depends on whether variant is
 * 1.
 */
package unnamed;

/**
 * A stage's actor, drawn as an upright box radius wide and height tall. Variant 1 has a colour of
 * its own.
 */
public final class SceneObject extends Entity {
    public int unitScale;
    public int radius;
    public int scale;

    protected final int boxWidth() {
        return radius;
    }

    protected final int boxColor() {
        return variant == 1 ? 0x88AA22 : 0x227722;
    }
}
