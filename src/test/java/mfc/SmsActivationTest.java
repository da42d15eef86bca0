/*
 * Fills the form or uses the confirm screen, sends through the SMS Connection and checks the
 * numbers and texts it delivered, the registration store and the send count. choose and fill drive
 * the option list as a user would. Connection.setDelivering switches between refusing and
 * delivering and clears what was kept, so each test reads only its own messages.
 */
package mfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class SmsActivationTest {
    /** Puts option option of the list into the form's selected row. */
    private static void choose(Phone phone, int option) throws Exception {
        // SELECT opens the list for the selected row, each RIGHT moves one option on, and SELECT
        // writes the option back and returns to the form.
        phone.press(Phone.SELECT);
        for (int i = 0; i < option; i++) {
            phone.press(Phone.RIGHT);
        }
        phone.press(Phone.SELECT);
    }

    /** Chooses the options for the rows from the selected one on. */
    private static void fill(Phone phone, int... options) throws Exception {
        for (int i = 0; i < options.length; i++) {
            if (i > 0) {
                // RIGHT moves to the next row before every choice but the first, so the options go
                // into consecutive rows.
                phone.press(Phone.RIGHT);
            }
            choose(phone, options[i]);
        }
    }

    @Test
    public void filledFormSendsItsChoicesOnceEvenAfterARefusal() throws Exception {
        Phone phone = Phone.openRegister(1);
        // Rows 0 to 3 get options 2, 1, 3 and 0, whose texts make up the message checked below.
        fill(phone, 2, 1, 3, 0);
        Connection.setDelivering(false);
        // With delivery off the send fails: submitting drops back to false, the form stays up and
        // no registration store is made.
        phone.press(Phone.OK);
        Phone.waitFor(() -> !(Boolean) phone.register("submitting"));
        assertFalse((Boolean) phone.register("submitting"));
        assertEquals(3, phone.screen());
        assertFalse(phone.registered());

        Connection.setDelivering(true);
        // The second try, with delivery on, registers. delivered holds just this message, because
        // refused sends are never kept and setDelivering cleared the list, so the form sends once.
        phone.press(Phone.OK);
        Phone.waitFor(phone::inGame);
        assertTrue(phone.inGame());
        assertTrue(phone.registered());
        assertArrayEquals(new String[][] {{"13900000001", "ZJABK00420120~24岁,女,高中,学生,"}}, Connection.delivered());
    }

    @Test
    public void formChecksShowTheirErrors() throws Exception {
        Phone phone = Phone.openRegister(1);
        // OK on an empty form goes to screen 5 with the error text, and SELECT returns to the
        // form.
        phone.press(Phone.OK);
        assertEquals(5, phone.screen());
        assertEquals("4个选项都必须填写!", phone.register("errorMsg"));
        phone.press(Phone.SELECT);
        assertEquals(3, phone.screen());

        // This combination of options fails a check of its own.
        fill(phone, 3, 0, 0, 6);
        phone.press(Phone.OK);
        assertEquals(5, phone.screen());
        assertEquals("应该是家庭主男吧, 请再仔细想想!", phone.register("errorMsg"));

        // SELECT leaves the error screen, then two rows are changed to option 1, which leaves a
        // combination that another check refuses.
        phone.press(Phone.SELECT, Phone.RIGHT, Phone.RIGHT);
        choose(phone, 1);
        phone.press(Phone.LEFT);
        choose(phone, 1);
        phone.press(Phone.OK);
        assertEquals(5, phone.screen());
        assertEquals("10多岁就做家庭主妇了, 真不容易啊!", phone.register("errorMsg"));
    }

    @Test
    public void confirmScreenInMode2SendsOneMessageAndRegisters() throws Exception {
        Phone phone = Phone.openRegister(2);
        Connection.setDelivering(true);
        // On mode 2's confirm screen, SELECT alone sends one message, to another number and with
        // another text than the form's.
        phone.press(Phone.SELECT);
        Phone.waitFor(phone::inGame);
        assertTrue(phone.registered());
        assertArrayEquals(new String[][] {{"900000", "ZJABK004204"}}, Connection.delivered());
    }

    @Test
    public void higherModesSendHalfTheModeNumberedMessages() throws Exception {
        // Mode 4 sends 4 / 2 = 2 messages, numbered 1 and 2 in their text, and sendCount in
        // RegisterScreen's store counts both.
        Phone phone = Phone.openRegister(4);
        Connection.setDelivering(true);
        phone.press(Phone.OK);
        Phone.waitFor(phone::inGame);
        assertArrayEquals(new String[][] {{"900000", "ZJABK004201"}, {"900000", "ZJABK004202"}}, Connection.delivered());
        assertEquals(2, Phone.field(phone.register("store"), "sendCount"));
    }
}
