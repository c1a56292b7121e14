/*
 * Loads the grid once and answers height queries for any world position. Each cell is 2048 units,
 * and coordinates are masked into the grid, so the ground repeats every gridSize cells. On a read
 * error the trace is printed and the fields stay as far as they were set.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * A square grid of ground heights. The file holds the grid size as a short, a power of two, then a
 * byte a cell, a row of x cells for each z in turn; a height step is 32 units. Cells wrap round
 * the edges.
 */
public final class Terrain {
    public int gridSize;
    public int worldSize;
    private byte[] heights;

    public Terrain(final String path) {
        try {
            final DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
            gridSize = in.readShort();
            worldSize = gridSize << 11;
            heights = new byte[gridSize * gridSize];
            in.readFully(heights);
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final int heightAt(final int x, final int z) {
        final int mask = gridSize - 1;
        // & 0xFF reads the byte unsigned, so heights run from 0 to 255*32 = 8160.
        return (heights[(z >> 11 & mask) * gridSize + (x >> 11 & mask)] & 0xFF) << 5;
    }
}
