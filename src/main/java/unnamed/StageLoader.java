/*
 * Builds and drives the set of placed scene objects for a stage, either read from a resource
 * stream by load or scattered from a seed by generate. Every actor, billboard and prop is appended
 * to one shared props array, and every later pass (update, render, shift, tick, isOccupied) walks
 * only that array up to propCount. update draws far visible objects at once, marks near ones as
 * deferred, and records up to 16 selectable ones for findProp. render must follow update so that
 * it draws the deferred objects and clears their flags.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.DataInputStream;
import java.util.Random;

public final class StageLoader
{
    /**
     * Every placed object, in placement order. addProp appends with no bound of its own, so these
     * 400 slots must hold the stage's whole total of actors, billboards and props.
     */
    private Character[] props;
    private Billboard[] billboards;
    /**
     * Actor slots from the latest readActors or spawnActors call. A second actor section in load
     * refills these from index 0, while the earlier actors stay in props.
     */
    private SceneObject[] actor;
    private int actorCount;
    private Terrain terrain;
    /**
     * True only after generate. updateProps then pulls object positions into the window around the
     * camera; load sets it false.
     */
    private boolean clamped;
    /**
     * The selectable visible objects kept by the last updateProps, at most 16. nearestDist holds
     * each one's squared horizontal distance at the same index, and only the first nearCount
     * entries are current.
     */
    public Character[] nearest;
    public long[] nearestDist;
    private int nearCount;
    public int propCount;
    private int billboardCount;

    public StageLoader() {
        this.actor = new SceneObject[300];
        this.actorCount = 0;
        this.billboards = new Billboard[200];
        this.billboardCount = 0;
        this.props = new Character[400];
        this.propCount = 0;
        this.nearest = new Character[16];
        this.nearestDist = new long[16];
        this.nearCount = 0;
    }
    
    /**
     * Resets the prop list and reads the sections in order. Each read method catches its own
     * exceptions, so a failing section is printed and the next section still reads from wherever
     * the stream stopped.
     */
    public final void load(final String path, final Terrain terrain) {
        this.terrain = terrain;
        this.propCount = 0;
        this.nearCount = 0;
        this.clamped = false;
        try {
            final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(path));
            // sections in file order: actors, billboards, actors, props
            this.readActors(dataInputStream, terrain);
            this.readBillboards(dataInputStream, terrain);
            this.readActors(dataInputStream, terrain);
            this.readProps(dataInputStream, terrain);
            dataInputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.gc();
    }
    
    private void addProp(final Character character) {
        this.props[this.propCount++] = character;
    }
    
    private void readActors(final DataInputStream dataInputStream, final Terrain terrain) {
        try {
            // An actor section holds a kind byte, where 3 selects variant 1, and a short count.
            // Each entry is one ignored byte followed by the cell X and cell Z as ints.
            final byte kind = dataInputStream.readByte();
            this.actorCount = dataInputStream.readShort();
            final int cellMask = terrain.gridSize - 1;
            // The fixed seed makes the actor sizes come out the same on every load.
            final Random random = new Random(109L);
            for (int i = 0; i < this.actorCount; ++i) {
                this.actor[i] = createActor(random);
                if (kind == 3) {
                    this.actor[i].setVariant(1);
                }
                this.addProp(this.actor[i]);
                dataInputStream.read();
                final int cellX = dataInputStream.readInt();
                final int cellZ = dataInputStream.readInt();
                // The stored cell is masked with gridSize - 1, but the world position uses the
                // unmasked value. A shift of 11 turns a cell into world units, so cell 3 sits at
                // 6144.
                this.actor[i].setCell(cellX & cellMask, cellZ & cellMask);
                final int x = cellX << 11;
                final int z = cellZ << 11;
                this.actor[i].setPosition(x, terrain.heightAt(x, z), z);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private void readProps(final DataInputStream dataInputStream, final Terrain terrain) {
        try {
            dataInputStream.readByte();
            for (int count = dataInputStream.readShort(), i = 0; i < count; ++i) {
                final Prop prop = new Prop();
                dataInputStream.read();
                // Java evaluates the two readInt calls left to right, so the stream's cell X comes
                // before cell Z. The last two arguments come from GameScreen.randomInt, not from
                // the stream.
                prop.place(dataInputStream.readInt(), dataInputStream.readInt(), terrain, GameScreen.randomInt(4096), 3072 + GameScreen.randomInt(1536));
                this.addProp(prop);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private void readBillboards(final DataInputStream dataInputStream, final Terrain terrain) {
        try {
            // The header has the same layout as an actor section, but the leading byte is ignored
            // here. Each entry's first byte becomes the billboard's variant.
            dataInputStream.readByte();
            this.billboardCount = dataInputStream.readShort();
            for (int i = 0; i < this.billboardCount; ++i) {
                this.billboards[i] = new Billboard();
                this.addProp(this.billboards[i]);
                this.billboards[i].setVariant(dataInputStream.read());
                final int cellX = dataInputStream.readInt();
                final int cellZ = dataInputStream.readInt();
                final int x = cellX << 11;
                final int z = cellZ << 11;
                final int height = terrain.heightAt(x, z);
                // The static terrain must be set before setPosition and alignToTerrain, which run
                // right after it.
                Billboard.terrain = terrain;
                this.billboards[i].setPosition(x, height, z);
                this.billboards[i].alignToTerrain();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private static SceneObject createActor(final Random random) {
        // Sizes use 12-bit fixed point with 4096 as one, and height and radius scale with it.
        // Scale 4096 gives height 2800 and radius 512; scale 6144 gives 4200 and 768.
        final int scale = 4096 + GameScreen.nextInt(random, 2048);
        // result unused; the draw still advances the generator
        GameScreen.nextInt(random, 1024);
        final SceneObject actor = new SceneObject();
        actor.unitScale = 4096;
        actor.height = 2800 * scale >> 12;
        actor.radius = 512 * scale >> 12;
        actor.scale = scale;
        return actor;
    }
    
    private void spawnActors(final Terrain terrain, final int seed) {
        // Always 60 actors. Each cell is drawn again until isOccupied finds no object there, and
        // the actor is added to props before the next draw so that later actors avoid its cell.
        this.actorCount = 60;
        final Random random = new Random(seed);
        final int gridSize = terrain.gridSize;
        for (int i = 0; i < this.actorCount; ++i) {
            this.actor[i] = createActor(random);
            int cellX;
            int cellZ;
            do {
                cellX = GameScreen.nextInt(random, gridSize);
                cellZ = GameScreen.nextInt(random, gridSize);
            } while (this.isOccupied(cellX, cellZ));
            this.addProp(this.actor[i]);
            final int variant = GameScreen.nextInt(random, 2);
            this.actor[i].setVariant(variant);
            if (variant == 1) {
                // Variant 1 replaces the scaled height with a fixed 1400.
                this.actor[i].height = 1400;
            }
            this.actor[i].setCell(cellX, cellZ);
            final int x = cellX << 11;
            final int z = cellZ << 11;
            this.actor[i].setPosition(x, terrain.heightAt(x, z), z);
        }
    }
    
    private void spawnProps(final Terrain terrain, final int seed) {
        // A fresh generator with the same seed as spawnActors makes the prop cells repeat for a
        // given seed. isOccupied already sees all 60 actors, so props stay off their cells.
        final Random random = new Random(seed);
        final int gridSize = terrain.gridSize;
        for (int i = 0; i < 30; ++i) {
            final Prop prop = new Prop();
            int cellX;
            int cellZ;
            do {
                cellX = GameScreen.nextInt(random, gridSize);
                cellZ = GameScreen.nextInt(random, gridSize);
            } while (this.isOccupied(cellX, cellZ));
            prop.place(cellX, cellZ, terrain, GameScreen.randomInt(4096), 3072 + GameScreen.randomInt(1536));
            this.addProp(prop);
        }
    }
    
    public final void generate(final Terrain terrain, final int seed) {
        this.terrain = terrain;
        this.propCount = 0;
        this.actorCount = 0;
        this.billboardCount = 0;
        this.nearCount = 0;
        // Unlike load, generate also resets the actor and billboard counts and turns on clamping.
        this.clamped = true;
        this.spawnActors(terrain, seed);
        this.spawnProps(terrain, seed);
    }
    
    public final void update(final RenderContext renderContext, final Camera camera, final int viewX, final int viewZ, final long deferDistance) {
        this.updateProps(renderContext, camera, viewX, viewZ, deferDistance, this.props, this.propCount);
    }
    
    private void trackNearest(final Character character, final long distance) {
        if (this.nearCount < 16) {
            this.nearest[this.nearCount] = character;
            this.nearestDist[this.nearCount] = distance;
            ++this.nearCount;
            return;
        }
        // list full: overwrite the entry with the largest distance, if the new object is nearer
        long farthestDist = 0L;
        int farthest = 0;
        for (int i = 0; i < 16; ++i) {
            if (this.nearestDist[i] > farthestDist) {
                farthestDist = this.nearestDist[i];
                farthest = i;
            }
        }
        // For example, if the largest stored distance is 900 in slot 5, a new 400 replaces slot 5
        // and a new 900 is dropped. The search starts from 0, so a full list of zero distances
        // accepts nothing.
        if (distance >= farthestDist) {
            return;
        }
        this.nearestDist[farthest] = distance;
        this.nearest[farthest] = character;
    }
    
    private void updateProps(final RenderContext renderContext, final Camera camera, final int viewX, final int viewZ, final long deferDistance, final Character[] characters, final int count) {
        // The nearest list is rebuilt from empty on every update, so findProp sees only objects
        // found in the latest pass.
        this.nearCount = 0;
        final int halfSize = this.terrain.worldSize >> 1;
        for (int i = 0; i < count; ++i) {
            final Character character = characters[i];
            final Vec3 position = character.getPosition();
            final Vector3D cameraPosition = camera.position;
            if (this.clamped) {
                // generated stages: keep every object within half a world of the camera
                position.x = GameScreen.keepInRange(position.x, cameraPosition.x - halfSize, cameraPosition.x + halfSize - 1);
                position.z = GameScreen.keepInRange(position.z, cameraPosition.z - halfSize, cameraPosition.z + halfSize - 1);
            }
            boolean visible = false;
            final int dx = position.x - viewX;
            final int dz = position.z - viewZ;
            // Squared horizontal distance from the view point, computed in long so that squaring
            // int offsets cannot overflow. The threshold below culls everything past a fixed
            // radius before any camera math is done.
            final long distanceSq = (long) dx * dx + (long) dz * dz;
            if (distanceSq < 1514143744L) {
                final Vec3 toObject = GameScreen.borrowVector(position);
                toObject.sub(camera.position);
                // A positive dot product means the object lies in front of the camera. The
                // temporary vector is taken from GameScreen and released after the test.
                if (visible = toObject.dot(camera.getDirection()) > 0) {
                    toObject.unit();
                    // visible only inside the camera's view cone
                    if ((visible = toObject.dot(camera.getDirection()) > 3000) && distanceSq >= 1358954496L) {
                        // The distant flag lasts only for this iteration. It is set for visible
                        // objects in the band between the two squared thresholds and cleared at
                        // the end of the loop, after any draw.
                        character.setDistant(true);
                    }
                }
                GameScreen.releaseVector(toObject);
            }
            if (visible) {
                if (character.isSelectable()) {
                    this.trackNearest(character, distanceSq);
                }
                // Objects past deferDistance plus a fixed margin are drawn now. Nearer ones are
                // only flagged, so render draws them after this pass.
                if (distanceSq - 268435456L > deferDistance) {
                    character.draw(renderContext, this.terrain);
                }
                else {
                    character.setDeferred(true);
                }
            }
            character.setDistant(false);
        }
    }
    
    public final Character findProp(final int cellX, final int cellZ) {
        // Searches only the nearest entries from the last update. An object that was off-screen or
        // not selectable is not found even if it stands on that cell; null means no match.
        for (int i = 0; i < this.nearCount; ++i) {
            if (this.nearest[i].getCellX() == cellX && this.nearest[i].getCellZ() == cellZ) {
                return this.nearest[i];
            }
        }
        return null;
    }
    
    public final void render(final RenderContext renderContext) {
        this.renderProps(renderContext, this.props, this.propCount);
    }
    
    // draws the objects that updateProps held back
    private void renderProps(final RenderContext renderContext, final Character[] characters, final int count) {
        for (int i = 0; i < count; ++i) {
            final Character character = characters[i];
            if (character.isDeferred()) {
                character.draw(renderContext, this.terrain);
            }
            // Clearing every flag, drawn or not, leaves no object deferred when the next update
            // starts.
            character.setDeferred(false);
        }
    }
    
    public final Character getProp(final int index) {
        return this.props[index];
    }
    
    private boolean isOccupied(final int cellX, final int cellZ) {
        for (int i = 0; i < this.propCount; ++i) {
            // Compares world positions shifted back to cells, not the stored cells, so it matches
            // any object standing in that cell. Null slots are skipped.
            if (this.props[i] != null && this.props[i].getPosition().x >> 11 == cellX && this.props[i].getPosition().z >> 11 == cellZ) {
                return true;
            }
        }
        return false;
    }
    
    public final void shift(final int dx, final int dz) {
        for (int i = 0; i < this.propCount; ++i) {
            this.props[i].translate(dx, dz);
        }
    }
    
    public final void tick() {
        // Advances each placed object once, whether or not it was visible.
        for (int i = 0; i < this.propCount; ++i) {
            this.props[i].update();
        }
    }
}
