/*
 * Subclasses supply a box width, height and colour, and draw first re-grounds the object and then
 * hands the box to RenderContext.drawBox with a sway taken from the frame counter. Cells start at
 * -1, so an object is selectable only after setCell gives it a non-negative x. The distant flag
 * picks outline drawing; the deferred flag is only stored and read here.
 */
package unnamed;

/**
 * Base of every object placed on a stage: where it stands, its cell, its animation frame and its
 * flags for the frame being drawn. Objects with no cell, the billboards, cannot be selected.
 */
public abstract class Character {
    private final Vec3 position = new Vec3();
    protected int variant;
    private int cellX = -1;
    private int cellZ = -1;
    private boolean distant;
    private boolean deferred;
    private int frame;

    public final Vec3 getPosition() {
        return position;
    }

    public final void setPosition(final int x, final int y, final int z) {
        position.x = x;
        position.y = y;
        position.z = z;
    }

    public final void translate(final int dx, final int dz) {
        position.x += dx;
        position.z += dz;
    }

    public final void setVariant(final int variant) {
        this.variant = variant;
    }

    public final void setCell(final int cellX, final int cellZ) {
        this.cellX = cellX;
        this.cellZ = cellZ;
    }

    public final int getCellX() {
        return cellX;
    }

    public final int getCellZ() {
        return cellZ;
    }

    public final boolean isSelectable() {
        // Only cellX is tested; a negative cellX means no cell, as for billboards.
        return cellX >= 0;
    }

    public final void setDistant(final boolean distant) {
        this.distant = distant;
    }

    public final void setDeferred(final boolean deferred) {
        this.deferred = deferred;
    }

    public final boolean isDeferred() {
        return deferred;
    }

    // advances the animation by one tick
    public final void update() {
        frame++;
    }

    /**
     * Stands the object on the ground at its current x and z, then draws it as a box whose top
     * half sways with the animation frame, an outline only when distant.
     */
    public final void draw(final RenderContext renderContext, final Terrain terrain) {
        // Recomputed on every draw, so an object moved by translate follows the ground; Billboard
        // overrides groundHeight.
        position.y = groundHeight(terrain);
        final int width = boxWidth();
        // Sway is sine(frame*256)*width/16384: the table's peak of 4096 leaves at most a quarter
        // of the width, and one full swing takes 16 frames, since 16*256 = 4096.
        renderContext.drawBox(position, width, boxHeight(), RenderContext.sine(frame << 8) * width >> 14, boxColor(), distant);
    }

    protected int groundHeight(final Terrain terrain) {
        return terrain.heightAt(position.x, position.z);
    }

    protected abstract int boxWidth();

    protected abstract int boxHeight();

    protected abstract int boxColor();
}
