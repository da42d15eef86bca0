/*
 * Walks the register screens key by key through Phone and checks the screen number and
 * RegisterScreen's fields after each press, with no message sent. The screens seen are 0 splash, 1
 * menu, 2 confirm, 3 form and 4 option list.
 */
package mfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegisterFlowTest {
    @Test
    public void splashThenMenuWhereLeftAndRightMoveOverTheItems() throws Exception {
        Phone phone = Phone.start(1);
        assertEquals(0, phone.screen());
        phone.pastSplash();
        assertEquals(1, phone.screen());
        assertEquals(0, phone.menuItem());
        // LEFT at item 0 stays at 0, and three RIGHTs from 0 stop at 2, so the menu does not wrap:
        // it has items 0 to 2.
        phone.press(Phone.LEFT);
        assertEquals(0, phone.menuItem());
        phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals(2, phone.menuItem());
        phone.press(Phone.LEFT);
        assertEquals(1, phone.menuItem());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone phone = Phone.start(1);
        phone.pastSplash();
        // Item 2 is exit, and SELECT on it ends the MIDlet.
        phone.press(Phone.RIGHT, Phone.RIGHT, Phone.SELECT);
        assertTrue(phone.ended());
    }

    @Test
    public void registerOpensTheFormInMode1AndTheConfirmScreenInMode2() throws Exception {
        int[] modes = {1, 2};
        // Mode 1 opens screen 3, the form, and mode 2 opens screen 2, the confirm screen; BACK
        // from either returns to the menu.
        int[] screens = {3, 2};
        for (int i = 0; i < modes.length; i++) {
            Phone phone = Phone.openRegister(modes[i]);
            assertEquals(screens[i], phone.screen());
            phone.press(Phone.BACK);
            assertEquals(1, phone.screen());
        }
    }

    @Test
    public void formRowsAndOptionList() throws Exception {
        Phone phone = Phone.openRegister(1);
        // On the form RIGHT moves down a row and LEFT up, with wrapping: two LEFTs from row 1
        // reach row 3, so the rows are 0 to 3.
        phone.press(Phone.RIGHT);
        assertEquals(1, phone.register("selectedRow"));
        phone.press(Phone.LEFT, Phone.LEFT);
        assertEquals(3, phone.register("selectedRow"));
        // SELECT on a row opens the option list, screen 4; RIGHT moves to option 1, and SELECT
        // writes it into row 3 and returns to the form.
        phone.press(Phone.SELECT);
        assertEquals(4, phone.screen());
        phone.press(Phone.RIGHT, Phone.SELECT);
        assertEquals(3, phone.screen());
        // Rows not yet chosen keep the placeholder string.
        assertArrayEquals(new String[] {"<按手机确定键>", "<按手机确定键>", "<按手机确定键>", "技术/开发人员"},
                (String[]) phone.register("selected"));
    }

    @Test
    public void trialAlertFlashesThenOpensTheFormWhoseBackEndsTheMidlet() throws Exception {
        // Mode 0 is the trial, where screen 1 is the alert whose warnFrame the timer flips every
        // 500 ms.
        Phone phone = Phone.start(0);
        phone.pastSplash();
        int frame = (Integer) phone.register("warnFrame");
        // The frame is read first, so the test waits for one flip whichever image is up.
        Phone.waitFor(() -> (Integer) phone.register("warnFrame") != frame);
        assertEquals(1 - frame, phone.register("warnFrame"));
        // LEFT stays on the alert and SELECT opens the form. BACK there ends the MIDlet, unlike in
        // mode 1, where it returns to the menu.
        phone.press(Phone.LEFT);
        assertEquals(1, phone.screen());
        phone.press(Phone.SELECT);
        assertEquals(3, phone.screen());
        phone.press(Phone.BACK);
        assertTrue(phone.ended());
    }
}
