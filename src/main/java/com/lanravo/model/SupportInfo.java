/*
 * Holds support ticket subjects, a help-categories URL and GDPR ticket subjects, which are exposed
 * only through getters and carry no @Expose marks.
 */
package com.lanravo.model;

public class SupportInfo {

    private String[] ticket_subjects;
    private String help_categories_url;
    private String[] gdpr_ticket_subjects;

    public String[] getTicketSubjects() {
        return ticket_subjects;
    }

    public String getHelpCategoriesUrl() {
        return help_categories_url;
    }

    public String[] getGDPRTicketSubjects() {
        return gdpr_ticket_subjects;
    }
}
