/*
 * A wide object that stands on the lowest of three ground samples so it does not float over a dip,
 * and whose colour is a fixed base with the variant put into the low bits, so variants 0 and 1
 * give 0xE0A000 and 0xE0A001.
 */
package unnamed;

/**
 * A flat board on the ground, 4096 wide along x, with a colour for each variant. It has no cell.
 */
public final class Billboard extends Character {
    /**
     * Static, so all boards share one terrain; it must be set before alignToTerrain is called,
     * since a null terrain there throws.
     */
    public static Terrain terrain;

    // rests the board's base on Billboard.terrain
    public final void alignToTerrain() {
        getPosition().y = groundHeight(terrain);
    }

    // the lowest ground under the board's width
    protected final int groundHeight(final Terrain terrain) {
        final Vec3 position = getPosition();
        final int half = boxWidth() >> 1;
        // Samples the centre and both ends, 2048 units either side for the 4096 width, and keeps
        // the minimum.
        return Math.min(terrain.heightAt(position.x, position.z), Math.min(terrain.heightAt(position.x - half, position.z), terrain.heightAt(position.x + half, position.z)));
    }

    protected final int boxWidth() {
        return 4096;
    }

    protected final int boxHeight() {
        return 2048;
    }

    protected final int boxColor() {
        return 0xE0A000 | variant;
    }
}
