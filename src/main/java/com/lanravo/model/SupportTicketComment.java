package com.lanravo.model;

import com.google.gson.annotations.Expose;

/**
 * A user's reply to a support ticket.
 */
public class SupportTicketComment {
    @Expose private final String message;

    public SupportTicketComment(String message) {
        this.message = message;
    }
}
