// Stand-in for the phone's Wireless Messaging API (JSR 120), which no registry serves: only the
// members that SmsSender and the SMS stand-in call.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);

    String getPayloadText();
}
