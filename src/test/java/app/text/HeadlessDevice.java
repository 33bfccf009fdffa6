/*
 * Sets up MicroEmulator's default device without a window so that Font, Image and Canvas work in
 * tests. init is synchronized and builds the device only while DeviceFactory has none, so every
 * test's setup can call it and share one device. Its context supplies the J2SE input method,
 * display and font manager, reads resources from the test classpath and refuses platform requests.
 * Antialiasing is switched off on every call, whichever test created the device.
 */
package app.text;

import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.FontManagerImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** MicroEmulator's default device without a window, so that Font, Image and Canvas work in tests. */
public final class HeadlessDevice {
    /**
     * Only the static init is used, so no instances are made.
     */
    private HeadlessDevice() {
    }

    public static synchronized void init() throws Exception {
        // A device already set by an earlier call or another test is reused as it stands.
        if (DeviceFactory.getDevice() == null) {
            EmulatorContext context = new EmulatorContext() {
                final InputMethod input = new J2SEInputMethod();
                // The display is given this context, so the fields are set up in this order as the
                // context is built.
                final DeviceDisplay display = new J2SEDeviceDisplay(this);
                final FontManager fonts = new J2SEFontManager();

                // Null because there is no window to paint into.
                public DisplayComponent getDisplayComponent() { return null; }
                public InputMethod getDeviceInputMethod() { return input; }
                public DeviceDisplay getDeviceDisplay() { return display; }
                public FontManager getDeviceFontManager() { return fonts; }
                // Device resources come from the test classpath through this class.
                public InputStream getResourceAsStream(String name) { return HeadlessDevice.class.getResourceAsStream(name); }
                public boolean platformRequest(String url) { return false; }
            };
            // The default device description is loaded from DEFAULT_LOCATION with this class's
            // loader and created as a J2SEDevice.
            DeviceFactory.setDevice(DeviceImpl.create(context, HeadlessDevice.class.getClassLoader(),
                    DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        }
        // Plain pixels, also on a device another test started: text is drawn in its exact colour only.
        ((FontManagerImpl) DeviceFactory.getDevice().getFontManager()).setAntialiasing(false);
    }
}
