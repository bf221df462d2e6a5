package com.belvilin.app.core.chat.model;

/**
 * A chat message of a live room. type "F" marks a flower message.
 */
public class LivingChatMsgModel {

    private String type;
    private String date;
    private MessageContentModel content;

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public MessageContentModel getContent() {
        return content;
    }

    public void setContent(MessageContentModel content) {
        this.content = content;
    }

    /**
     * Sender and text of a message; also sent as is (Gson) when the user posts, so the field
     * names are the wire format.
     */
    public static class MessageContentModel {

        private int id;
        private String name;
        private String avater;
        private String message;
        private String targetUsername;
        private boolean sendFlower;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvater() {
            return avater;
        }

        public void setAvater(String avater) {
            this.avater = avater;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getTargetUsername() {
            return targetUsername;
        }

        public void setSendFlower(boolean sendFlower) {
            this.sendFlower = sendFlower;
        }
    }
}
