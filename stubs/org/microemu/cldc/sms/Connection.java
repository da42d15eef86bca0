// Stand-in for the phone's SMS service, which MicroEmulator lacks. MicroEmulator's Connector opens
// "sms://<number>" through this class. The SMS is the game's purchase, so the stand-in answers
// unpaid: every send is refused with an IOException, unless a test's own call to setDelivering
// switches delivery on. Then it keeps each message it delivered for that test to read.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
    private static boolean delivering;
    // each delivered message as {number, text}
    private static final Vector delivered = new Vector();

    private String number;

    public static synchronized void setDelivering(boolean on) {
        delivering = on;
        delivered.removeAllElements();
    }

    public static synchronized String[][] delivered() {
        String[][] messages = new String[delivered.size()][];
        delivered.copyInto(messages);
        return messages;
    }

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        Connection connection = new Connection();
        connection.number = name.substring("sms://".length());
        return connection;
    }

    /**
     * Ignores type and always gives a TextMessage, unlike JSR 120, which throws
     * IllegalArgumentException for an unknown type.
     */
    public Message newMessage(String type) {
        return new TextMessage() {
            private String text;

            public void setPayloadText(String data) {
                text = data;
            }

            public String getPayloadText() {
                return text;
            }
        };
    }

    public void send(Message msg) throws IOException {
        synchronized (Connection.class) {
            if (!delivering) {
                throw new IOException("SMS refused: the purchase is not paid");
            }
            delivered.addElement(new String[] {number, ((TextMessage) msg).getPayloadText()});
        }
    }

    /**
     * Empty, so sends still work after close, unlike JSR 120, where they throw IOException.
     */
    public void close() {
    }
}
