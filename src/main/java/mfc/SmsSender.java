/*
 * Keeps one shared sender, created only once the messaging classes are found, and sends text
 * through a connection that open must set up first. send uses the connection from the last open
 * and always closes it, so each message needs its own successful open.
 */
package mfc;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends text messages through the phone's Wireless Messaging API.
 */
public final class SmsSender {
    private static SmsSender instance;
    private MessageConnection connection;

    private SmsSender() {
    }

    /**
     * Returns the one sender, or null where the phone has no Wireless Messaging API.
     */
    public static synchronized SmsSender getInstance() {
        if (instance == null) {
            try {
                // The class is looked up by name, so a phone without the API gets
                // ClassNotFoundException here; instance stays null and the next call checks again.
                Class.forName("javax.wireless.messaging.MessageConnection");
            } catch (ClassNotFoundException e) {
                return null;
            }
            instance = new SmsSender();
        }
        return instance;
    }

    public boolean open(String number) {
        try {
            // Any failure gives false and leaves connection as it was, because the assignment
            // never happens.
            connection = (MessageConnection) Connector.open("sms://" + number);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sends text as one text message on the open connection, then closes it.
     */
    public boolean send(String text) {
        try {
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                connection.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
