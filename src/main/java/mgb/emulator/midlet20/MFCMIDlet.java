/*
 * Drives registration from startApp, which builds the canvas and RegisterScreen, shows screen 0 as
 * a splash and uses one Timer to move to screen 1 and, in trial mode, to flip the warning frame.
 * The volatile screen field is shared by the timer thread, the canvas's paint and key callbacks
 * and onRegOver. Setting it to -1 and cancelling the timer stops all of them. Each key goes to
 * RegisterScreen.handleKey, and a non-negative result becomes the next screen.
 */
package mgb.emulator.midlet20;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import mfc.RegisterScreen;

/**
 * The MIDlet the phone starts. It shows the register screens on a full-screen canvas and hands on
 * to the game once registration is over.
 */
public class MFCMIDlet extends MIDlet {
    // Key codes of the phone: the soft keys, the centre key and the LEFT and RIGHT keys.
    private static final int LEFT_SOFT_KEY = -6;
    private static final int RIGHT_SOFT_KEY = -7;
    private static final int SELECT_KEY = -5;
    private static final int LEFT_KEY = -3;
    private static final int RIGHT_KEY = -4;
    private static final int SPLASH_TIME = 1500;
    private static final int WARN_FLIP_TIME = 500;

    private RegisterCanvas canvas;
    private RegisterScreen register;
    private Timer timer;
    // the register screen shown, -1 once registration is over
    private volatile int screen;

    protected void startApp() {
        // startApp runs again after a pause, and this check keeps a resume from building a second
        // canvas and timer.
        if (register != null) {
            return;
        }
        canvas = new RegisterCanvas();
        canvas.setFullScreenMode(true);
        timer = new Timer();
        // screen is set before init so that the check below sees a -1 left by onRegOver during
        // init.
        screen = 0;
        // OK is the left soft key, where the screens draw 确定, and back the right one.
        register = new RegisterScreen(this, RIGHT_SOFT_KEY, LEFT_SOFT_KEY, SELECT_KEY, LEFT_KEY, RIGHT_KEY);
        register.init();
        if (screen < 0) {
            // init found a registered copy and already handed on to the game
            return;
        }
        Display.getDisplay(this).setCurrent(canvas);
        timer.schedule(new TimerTask() {
            public void run() {
                // This keeps the splash timer from overriding a screen already left or reviving a
                // finished registration.
                if (screen == 0) {
                    show(1);
                }
            }
        }, SPLASH_TIME);
        if (register.trial) {
            // the trial alert alternates its two warning images
            timer.schedule(new TimerTask() {
                public void run() {
                    if (screen == 1) {
                        // Flips between 0 and 1 every 500 ms while screen 1 is up; on other
                        // screens the task keeps running but does nothing.
                        register.warnFrame = 1 - register.warnFrame;
                        show(1);
                    }
                }
            }, WARN_FLIP_TIME, WARN_FLIP_TIME);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        screen = -1;
        timer.cancel();
    }

    public int getScreenWidth() {
        return canvas.getWidth();
    }

    /**
     * Ends registration: with exit set the MIDlet ends, otherwise the game starts.
     */
    public void onRegOver(boolean exit) {
        if (exit) {
            exitGame();
            return;
        }
        // -1 makes paint and keyPressed ignore the canvas and stops timer tasks, which check
        // screen, from repainting.
        screen = -1;
        timer.cancel();
        register.releaseImages();
        Display.getDisplay(this).setCurrent(new Game());
    }

    public void exitGame() {
        destroyApp(true);
        notifyDestroyed();
    }

    private void show(int next) {
        screen = next;
        // serviceRepaints blocks until paint has run, so the new screen is drawn before show
        // returns.
        canvas.repaint();
        canvas.serviceRepaints();
    }

    private class RegisterCanvas extends Canvas {
        protected void paint(Graphics g) {
            if (screen >= 0) {
                register.paintScreen(screen, g);
            }
        }

        protected void keyPressed(int keyCode) {
            if (screen < 0) {
                return;
            }
            int next = register.handleKey(keyCode);
            // screen is read again because handleKey may have ended registration, and show must
            // not overwrite that -1.
            if (next >= 0 && screen >= 0) {
                show(next);
            }
        }
    }
}
