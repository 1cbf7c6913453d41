package app.handlers;

/**
 * One message of an order chat, stored under the order's "chat" node.
 */
public final class ChatMessage {
    public String message;
    public String sender;

    public ChatMessage() {
    }

    public ChatMessage(String message, String sender) {
        this.message = message;
        this.sender = sender;
    }

    @Override
    public String toString() {
        return sender + ": " + message;
    }
}
