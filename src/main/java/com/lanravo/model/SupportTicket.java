/*
 * Holds a support ticket. Two factories fill only the fields a user supplies: subject and message,
 * plus a reported match, user and chat message in the second one. The id, timestamps and comment
 * flags are never set here and are only read back through getters.
 */
package com.lanravo.model;

public class SupportTicket {

    private String id;
    private String created_at;
    private String last_updated;
    private String subject;
    private String message;
    /**
     * These flags are boxed Booleans that nothing here assigns, so on tickets built by the
     * factories they stay null, and unboxing them without a check throws.
     */
    private Boolean has_unread_comments;
    private Boolean has_user_comments;
    private String matchId;
    /**
     * This is a primitive int, so the two-argument factory leaves it at 0 rather than null.
     */
    private int reportedUserId;
    private String reportedChatMessageId;

    public static SupportTicket createContactUsSupportTicket(String ticketSubject, String ticketMessage) {
        SupportTicket ticket = new SupportTicket();
        ticket.subject = ticketSubject;
        ticket.message = ticketMessage;
        return ticket;
    }

    public static SupportTicket createContactUsSupportTicket(
            String ticketSubject,
            String ticketMessage,
            String matchId,
            int userId,
            String messageId
    ) {
        SupportTicket ticket = new SupportTicket();
        ticket.subject = ticketSubject;
        ticket.message = ticketMessage;
        ticket.matchId = matchId;
        ticket.reportedUserId = userId;
        ticket.reportedChatMessageId = messageId;
        return ticket;
    }

    public String getId() {
        return id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getLast_updated() {
        return last_updated;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public String getMatch_id() {
        return matchId;
    }

    /**
     * The getter name differs from the field it returns, reportedChatMessageId.
     */
    public String getMessage_id() {
        return reportedChatMessageId;
    }

    public int getReported_User_id() {
        return reportedUserId;
    }

    public Boolean getHas_unread_comments() {
        return has_unread_comments;
    }

    public Boolean getHas_user_comments() {
        return has_user_comments;
    }
}
