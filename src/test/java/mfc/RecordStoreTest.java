/*
 * Checks what the record stores carry from one start to the next, using restart to relaunch the
 * MIDlet over the same in-memory stores.
 */
package mfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class RecordStoreTest {
    @Test
    public void registeredCopyGoesStraightToTheGameAtItsNextStart() throws Exception {
        Phone phone = Phone.openRegister(2);
        Connection.setDelivering(true);
        // Delivery is switched on before OK so that the message goes through and the registration
        // store is written.
        phone.press(Phone.OK);
        Phone.waitFor(phone::inGame);
        phone.restart();
        assertEquals(-1, phone.screen());
        assertTrue(phone.inGame());
    }

    @Test
    public void onceTheFreeStartsAreUsedTheMenuOpensOnRegisterWithStartOutOfReach() throws Exception {
        Phone phone = Phone.start(1);
        // In mode 1 the second start already finds the free starts used up, while in mode 2 (next
        // test) the second start still has one.
        phone.restart();
        phone.pastSplash();
        assertEquals(1, phone.menuItem());
        assertEquals(true, phone.register("finished"));
        // LEFT from item 1 stays there, since item 0 is out of reach.
        phone.press(Phone.LEFT);
        assertEquals(1, phone.menuItem());
    }

    @Test
    public void whileFreeStartsRemainTheMenuOpensOnStartWhichHandsOnToTheGame() throws Exception {
        Phone phone = Phone.start(2);
        phone.restart();
        phone.pastSplash();
        assertEquals(0, phone.menuItem());
        phone.press(Phone.SELECT);
        assertEquals(-1, phone.screen());
        assertTrue(phone.inGame());
    }
}
