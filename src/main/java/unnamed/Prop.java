/*
 * Puts an object at the corner of its 2048-unit cell, on the ground height there, and scales its
 * box by scale.
 */
package unnamed;

/**
 * A small object standing on one cell, sized by its scale (4096 is 1.0). The rotation, 4096 a
 * turn, is kept with it; the box drawing does not turn.
 */
public final class Prop extends Character {
    private int rotation;
    private int scale;

    public final void place(final int cellX, final int cellZ, final Terrain terrain, final int rotation, final int scale) {
        setCell(cellX, cellZ);
        final int x = cellX << 11;
        final int z = cellZ << 11;
        setPosition(x, terrain.heightAt(x, z), z);
        this.rotation = rotation;
        this.scale = scale;
    }

    protected final int boxWidth() {
        // Example: scale 2048, which is 0.5, gives a width of 512 and a height of 768.
        return 1024 * scale >> 12;
    }

    protected final int boxHeight() {
        return 1536 * scale >> 12;
    }

    protected final int boxColor() {
        return 0x806040;
    }
}
