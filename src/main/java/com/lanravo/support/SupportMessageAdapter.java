/*
 * Shows support tickets in a RecyclerView whose rows are built in code. Each row has a subject
 * line, set in bold while the ticket has unread comments, and a date that formatDate() converts
 * from the server's UTC timestamp to local time. Tapping a row walks the view's context chain up
 * to the hosting LanravoInternalActivity and navigates to that ticket's details fragment.
 * formatDate() and newRow() are also used by SupportMessageDetailsAdapter, so both lists look
 * alike.
 */
package com.lanravo.support;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravo.activity.LanravoInternalActivity;
import com.lanravo.fragment.SupportMessageDetailsFragment;
import com.lanravo.model.SupportTicket;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * List of the user's support tickets (subject and date, bold while a reply is unread). Tapping a
 * ticket opens its conversation.
 */
public class SupportMessageAdapter extends RecyclerView.Adapter<SupportMessageAdapter.TicketHolder> {

    /**
     * Tried in order, with fractional seconds first; a string with milliseconds fails the second
     * pattern at its literal Z, so both patterns are needed.
     */
    private static final String[] SERVER_DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'"};

    private final List<SupportTicket> mTickets;

    public SupportMessageAdapter(List<SupportTicket> tickets) {
        mTickets = tickets;
    }

    /**
     * Formats a server (UTC, ISO 8601) date for display in local time; unparseable dates are
     * returned as they are.
     */
    public static String formatDate(String serverDate) {
        if (serverDate == null) {
            return "";
        }
        for (String pattern : SERVER_DATE_FORMATS) {
            // SimpleDateFormat is not thread-safe, so parsers are built per call rather than
            // shared; the output formatter uses the device locale and the default time zone.
            SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.US);
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date date = parser.parse(serverDate);
                return new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.getDefault()).format(date);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return serverDate;
    }

    @NonNull
    @Override
    public TicketHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TicketHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull TicketHolder holder, int position) {
        final SupportTicket ticket = mTickets.get(position);
        // Boolean.TRUE.equals treats a missing flag as read.
        boolean unread = Boolean.TRUE.equals(ticket.getHas_unread_comments());
        holder.subject.setText(ticket.getSubject());
        holder.subject.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
        // Uses the last update time when present, otherwise the creation time; if both are null,
        // formatDate() shows an empty string.
        holder.date.setText(formatDate(ticket.getLast_updated() != null ? ticket.getLast_updated() : ticket.getCreated_at()));
        // The ticket is captured at bind time; when no LanravoInternalActivity is found, the tap
        // does nothing.
        holder.itemView.setOnClickListener(v -> {
            LanravoInternalActivity activity = findActivity(v.getContext());
            if (activity != null) {
                activity.navigateTo(SupportMessageDetailsFragment.newInstance(ticket));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTickets.size();
    }

    private static LanravoInternalActivity findActivity(Context context) {
        // Unwraps wrapper contexts until it reaches the Activity; an Activity is itself a
        // ContextWrapper, so each context is checked before it is unwrapped.
        while (context instanceof ContextWrapper) {
            if (context instanceof LanravoInternalActivity) {
                return (LanravoInternalActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** A padded vertical row across the list, as each ticket and each message of a ticket is shown. */
    static LinearLayout newRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        // RecyclerView.LayoutParams because the row is added directly as an item view of the list.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Converts 12 density-independent pixels to pixels: a density of 2.0 gives 24, and 1.5
        // gives 18.
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        return row;
    }

    static class TicketHolder extends RecyclerView.ViewHolder {
        final TextView subject;
        final TextView date;

        TicketHolder(Context context) {
            super(newRow(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setClickable(true);

            subject = new TextView(context);
            // Text sizes here are in scaled pixels, the unit setTextSize(float) uses.
            subject.setTextSize(16);
            date = new TextView(context);
            date.setTextSize(12);
            row.addView(subject);
            row.addView(date);
        }
    }
}
