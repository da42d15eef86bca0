/*
 * Drives MFCMIDlet for the tests. start writes the mode file and launches MicroEmulator's Headless
 * runner, press feeds key codes to the display, and sync waits for the MIDlet's event queue so
 * that assertions see the state right after each key. State is read by reflection from the
 * MIDlet's private fields and its RegisterScreen, and registration is checked through
 * MicroEmulator's record store manager. restart relaunches the MIDlet in the same emulator, whose
 * in-memory stores survive.
 */
package mfc;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts MFCMIDlet as MicroEmulator does, in this JVM with record stores in memory, presses the
 * phone's keys and reads what the MIDlet and its register screen hold.
 */
final class Phone {
    /**
     * These match MFCMIDlet's key codes: OK is the left soft key and BACK the right one.
     */
    static final int OK = -6;
    static final int BACK = -7;
    static final int SELECT = -5;
    static final int LEFT = -3;
    static final int RIGHT = -4;

    private MIDlet midlet;

    /** Starts the MIDlet with its own msm.txt, holding mode, ahead of the MIDlet's resources. */
    static Phone start(int mode) throws Exception {
        // A fresh directory per start keeps one test's mode from reaching the next test.
        File dir = Files.createTempDirectory("mode").toFile();
        File msm = new File(dir, "msm.txt");
        Files.write(msm.toPath(), Integer.toString(mode).getBytes());
        dir.deleteOnExit();
        msm.deleteOnExit();
        Headless.main(new String[] {"--rms", "memory", "--appclasspath", dir + File.pathSeparator + "target/classes",
                "mgb.emulator.midlet20.MFCMIDlet"});
        Phone phone = new Phone();
        phone.started();
        return phone;
    }

    /** Starts the MIDlet and goes from the menu to 注册's screen. */
    static Phone openRegister(int mode) throws Exception {
        Phone phone = start(mode);
        phone.pastSplash();
        // From the menu, RIGHT moves from item 0 to item 1 and SELECT opens it.
        phone.press(RIGHT, SELECT);
        return phone;
    }

    /** Starts the MIDlet again in the same emulator, which keeps the record stores. */
    void restart() throws Exception {
        Field instance = Common.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ((Common) instance.get(null)).initMIDlet(true);
        started();
    }

    private void started() throws Exception {
        // Every later lookup goes through midlet, so it must be rebound after each launch.
        midlet = MIDletBridge.getCurrentMIDlet();
        sync();
    }

    /** Waits for the splash to give way to screen 1. */
    void pastSplash() throws Exception {
        // The splash lasts 1500 ms, well inside the 5 s that waitFor allows.
        waitFor(() -> screen() == 1);
        sync();
    }

    void press(int... keys) throws Exception {
        for (int key : keys) {
            display().keyPressed(key);
            sync();
        }
    }

    /** Waits until the MIDlet's event queue has run what was put in it so far. */
    private void sync() throws Exception {
        // callSerially runs only after the events already queued. A second round also covers
        // events and repaints that the first round's events queued.
        for (int i = 0; i < 2; i++) {
            MIDletContext context = MIDletBridge.getMIDletContext(midlet);
            DisplayAccess display = context == null ? null : context.getMIDletAccess().getDisplayAccess();
            // Once the MIDlet has ended there is no context or display left, so there is nothing
            // to wait for.
            if (display == null) {
                return;
            }
            CountDownLatch done = new CountDownLatch(1);
            display.getDisplay().callSerially(done::countDown);
            // A wait that runs out after 2 s is not reported, and the caller goes on.
            done.await(2, TimeUnit.SECONDS);
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up silently after 100 tries of 50 ms, 5 s in all; callers assert afterwards, so a
        // timeout shows up as a failed assertion.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** The register screen shown, -1 once registration is over. */
    int screen() {
        return (Integer) field(midlet, "screen");
    }

    boolean ended() {
        // A missing context is taken to mean the MIDlet has ended.
        return MIDletBridge.getMIDletContext(midlet) == null;
    }

    boolean inGame() {
        return display().getCurrent().getClass().getName().equals("mgb.emulator.midlet20.Game");
    }

    boolean registered() throws Exception {
        String[] stores = MIDletBridge.getRecordStoreManager().listRecordStores();
        // Registration counts as done once the store MGB_REG_REG exists, whatever it holds.
        return stores != null && Arrays.asList(stores).contains("MGB_REG_REG");
    }

    /** A field of the MIDlet's RegisterScreen. */
    Object register(String name) {
        return field(field(midlet, "register"), name);
    }

    int menuItem() {
        // Only the low 8 bits of RegisterScreen's state are the menu item.
        return (Integer) register("state") & 0xFF;
    }

    static Object field(Object object, String name) {
        try {
            // getDeclaredField searches only the object's own class, not its superclasses, and a
            // missing field fails the test with an AssertionError.
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
