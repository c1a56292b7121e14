/*
 * Boots once per JVM, guarded by booted, so every test class can call boot freely. Booting
 * installs the device, registers a GameMidlet and builds a GameScreen whose constructor sets the
 * statics the tests read: screen size, messages and the loaded stage files. frame gives a fresh
 * image and points GameScreen.graphics at it; pixel, drawn and color read results back.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: MicroEmulator's headless device, so that images and their Graphics can be made,
 * and a GameScreen on it, not started, which loads the game's images, messages and stage as the MIDlet does.
 */
final class Phone {
    private static boolean booted;

    static void boot() throws Exception {
        if (!booted) {
            // Supplies the no-UI display and the J2SE input, display and font parts the device
            // needs; resources load from the test classpath through Phone.
            final EmulatorContext context = new EmulatorContext() {
                private final DisplayComponent display = new NoUiDisplayComponent();
                private final InputMethod input = new J2SEInputMethod();
                private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                private final FontManager fonts = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() { return display; }
                public InputMethod getDeviceInputMethod() { return input; }
                public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
                public FontManager getDeviceFontManager() { return fonts; }
                public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
                // Always declines platform requests.
                public boolean platformRequest(String url) { return false; }
            };
            // The device must be installed before any Image or GameScreen is made.
            DeviceFactory.setDevice(DeviceImpl.create(context, Phone.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
            // images load through the current MIDlet's class
            MIDletBridge.setCurrentMIDlet(new GameMidlet());
            // The instance is dropped, since only the statics its constructor sets are needed; its
            // thread never starts.
            new GameScreen();
            booted = true;
        }
    }

    // a blank frame of the screen's size, set as GameScreen.graphics
    static Image frame() {
        final Image image = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
        // Needed because RenderContext draws through GameScreen.graphics, not through a Graphics
        // passed in.
        GameScreen.graphics = image.getGraphics();
        return image;
    }

    static int pixel(final Image image, final int x, final int y) {
        final int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off, so the result compares with plain 0xRRGGBB colours.
        return rgb[0] & 0xFFFFFF;
    }

    // how many pixels differ from white, the colour of a new frame
    static int drawn(final Image image) {
        final int[] rgb = new int[image.getWidth() * image.getHeight()];
        // Reads the whole frame at once, with a row stride equal to the width.
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int count = 0;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) != 0xFFFFFF) {
                count++;
            }
        }
        return count;
    }

    // the flat colour of a placeholder image
    static int color(final int imageId) {
        // Goes through GameScreen's cache, so each image is read from the resources only once.
        return pixel(GameScreen.getImage(imageId), 0, 0);
    }
}
