package ht.sview.bean;

/**
 * Kinds of system push message (the "type" of a message record).
 */
public class PushListBean {

    public enum PushType {
        /**
         * Values 0 to 3 match the message type. PushMsgBean keeps its type as text, not as this
         * enum.
         */
        PUSH_TEXT(0), PUSH_TEXT_IMG(1), PUSH_TEXT_URL(2), PUSH_TEXT_IMG_URL(3);

        private final int value;

        PushType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
