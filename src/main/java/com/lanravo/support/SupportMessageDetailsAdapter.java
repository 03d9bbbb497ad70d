/*
 * Shows one ticket's comments as rows with the date above the message, each comment carried as a
 * SupportTicket. Rows come from SupportMessageAdapter.newRow() and dates from its formatDate(), so
 * the padding and date format match the ticket list.
 */
package com.lanravo.support;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravo.model.SupportTicket;

import java.util.List;

/**
 * The messages of one support ticket's conversation, each with its date.
 */
public class SupportMessageDetailsAdapter extends RecyclerView.Adapter<SupportMessageDetailsAdapter.CommentHolder> {

    private final List<SupportTicket> mComments;

    public SupportMessageDetailsAdapter(List<SupportTicket> comments) {
        mComments = comments;
    }

    @NonNull
    @Override
    public CommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommentHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull CommentHolder holder, int position) {
        SupportTicket comment = mComments.get(position);
        // Only the creation time is shown here; a null creation time gives an empty date line.
        holder.date.setText(SupportMessageAdapter.formatDate(comment.getCreated_at()));
        holder.message.setText(comment.getMessage());
    }

    @Override
    public int getItemCount() {
        return mComments.size();
    }

    static class CommentHolder extends RecyclerView.ViewHolder {
        final TextView date;
        final TextView message;

        CommentHolder(Context context) {
            // Unlike ticket rows, these rows are not made clickable, and the date is placed above
            // the message rather than below it.
            super(SupportMessageAdapter.newRow(context));
            LinearLayout row = (LinearLayout) itemView;

            date = new TextView(context);
            date.setTextSize(12);
            message = new TextView(context);
            message.setTextSize(14);
            row.addView(date);
            row.addView(message);
        }
    }
}
