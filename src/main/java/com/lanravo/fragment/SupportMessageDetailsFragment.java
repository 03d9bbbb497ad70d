/*
 * Shows one support ticket's header and its comment thread, and lets the user post a reply. The
 * ticket must be set through newInstance before onCreateView runs, because onCreateView reads it
 * to fill the header views and to request the thread. While the request is in flight a progress
 * dialog blocks the screen; on success the thread is bound to the list and the stored unread count
 * may drop by one. The reply button works in two stages: the first click opens the editor, and
 * every later click posts the typed text and shows the result.
 */
package com.lanravo.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.SupportTicket;
import com.lanravo.model.SupportTicketComment;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.support.SupportMessageAdapter;
import com.lanravo.support.SupportMessageDetailsAdapter;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.FontButton;
import com.lanravo.widget.FontTextView;

import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

public class SupportMessageDetailsFragment extends BaseHomeFragment {
    /**
     * Fragment tag for the progress dialog shown while the thread loads.
     */
    private static final String TAG_CHECK_CODE = "CHECK_CODE";
    FontTextView mDate;
    FontTextView mSubject;
    FontTextView mFrom;
    FontTextView mTo;
    FontTextView mTicketID;
    FontButton mSubmitButton;
    /**
     * Starts false and is set true on the first reply click. Nothing resets it, so each later
     * click submits.
     */
    boolean mIsComposing;
    EditText mReplyContent;
    UserApi mUserApi;

    /**
     * Set only by newInstance, and read by onCreateView and by the thread-load callback.
     */
    SupportTicket supportTicket;

    RecyclerView mList;

    ProgressModalDialog progressModalDialog;


    public static SupportMessageDetailsFragment newInstance(SupportTicket supportTicket) {
        SupportMessageDetailsFragment supportMessageDetailsFragment = new SupportMessageDetailsFragment();
        supportMessageDetailsFragment.supportTicket = supportTicket;

        return supportMessageDetailsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.skz_fragment_support_message_details, container, false);

        LanravoUserPreferences prefs = new LanravoUserPreferences(getActivity().getApplicationContext());

        mDate = byId(root, R.id.skz_message_details_date);
        mSubject = byId(root, R.id.skz_message_details_subject);
        mFrom = byId(root, R.id.skz_message_details_from);
        mTo = byId(root, R.id.skz_message_details_to);
        mTicketID = byId(root, R.id.skz_message_details_ticket_id);
        mReplyContent = byId(root, R.id.skz_reply_content);

        mDate.setText(SupportMessageAdapter.formatDate(supportTicket.getCreated_at()));
        mSubject.setText(supportTicket.getSubject());
        mFrom.setText(prefs.getUser().getUsername());
        mTo.setText(R.string.skz_message_details_lanravo_support);
        // This text is also the ticket id that the reply request sends, so the two must match.
        mTicketID.setText(supportTicket.getId());
        mReplyContent.setTextColor(Color.BLACK);

        mSubmitButton = byId(root, R.id.support_message_reply_button);

        mList = byId(root, R.id.skz_support_messages_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        mList.setLayoutManager(layoutManager);

        mUserApi = LanravoApplicationDelegate.getApiClient().user();
        // Shown before the thread request starts and dismissed in both callback branches, so the
        // user cannot interact until the request ends either way.
        ProgressModalDialog progressModalDialog =
                ProgressModalDialog.newInstance();
        progressModalDialog.show(getFragmentManager(), TAG_CHECK_CODE);

        ViewUtils.byIdWithClick(root, R.id.support_message_reply_button, mReplyEmailListener);

        mUserApi.getSupportTicketComments(prefs.getUser().getId(), supportTicket.getId(), new Callback<SupportTicket[]>() {

            @Override
            public void success(SupportTicket[] supportTickets, Response response) {
                // Boolean.TRUE.equals treats a null flag as false. Opening a ticket flagged unread
                // lowers the stored count by one, for example from 3 to 2.
                if (Boolean.TRUE.equals(supportTicket.getHas_unread_comments())) {
                    float unreadSupportMessages = LanravoUserPreferences.instance(getContext()).getUnreadSupportMessages();
                    LanravoUserPreferences.instance(getContext()).setUnreadSupportMessages(unreadSupportMessages - 1);
                }

                // The response array is wrapped as a list, in the order the server returned it,
                // and a new adapter replaces any earlier one.
                SupportMessageDetailsAdapter adapter = new SupportMessageDetailsAdapter(Arrays.asList(supportTickets));
                mList.setAdapter(adapter);
                progressModalDialog.dismiss();
            }

            @Override
            public void failure(RetrofitError error) {
                ContraUtils.log(getClass().getSimpleName(), "e", error, "Could not get Support Message Comments");
                progressModalDialog.dismiss();

            }
        });

        return root;
    }

    /**
     * The first click only shows the editor and changes the button label to submit. The reply is
     * sent on the next click, so the editor is visible by the time it is read.
     */
    private View.OnClickListener mReplyEmailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mIsComposing) {
                mIsComposing = true;
                //Show the EditText for message input and change the button
                mReplyContent.setVisibility(View.VISIBLE);
                mSubmitButton.setText(getResources().getText(R.string.skz_contact_us_submit));
                mReplyContent.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Focus is requested first so the soft keyboard opens on the reply field.
                imm.showSoftInput(mReplyContent, InputMethodManager.SHOW_IMPLICIT);
            } else {
                // The user id comes from the stored preferences, and the ticket id is read back
                // from the header view.
                LanravoApplicationDelegate.getApiClient().user().addSupportTicketComment(LanravoUserPreferences.instance(getActivity()).getUser().getId(), mTicketID.getText().toString(), new SupportTicketComment(mReplyContent.getText().toString()), getAddSupportTicketCommentCallback());
                // The progress modal is shown after the request is queued and is hidden in both
                // branches of the reply callback.
                showProgressModal();
            }
        }
    };

    /**
     * The fragment manager is captured when the callback is built, so the dialog and the
     * back-stack pop use that same manager later.
     */
    private Callback<SupportTicket> getAddSupportTicketCommentCallback() {
        final FragmentManager fragmentManager = getFragmentManager();
        return new LanravoCallback<SupportTicket>(getActivity(), false) {
            @Override
            public void success(SupportTicket supportTicket) {
                hideProgressModal();
                GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {
                    @Override
                    public void onDialogPositiveClick(DialogFragment dialog) {
                        // Confirming the success notice pops the back stack and leaves this
                        // screen.
                        fragmentManager.popBackStack();
                    }

                    @Override
                    public void onDialogNegativeClick(DialogFragment dialog) {

                    }
                };
                // The notice has a single OK button; the negative callback does nothing.
                GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_contact_us_success_title, R.string.skz_contact_us_success_message, R.string.skz_sign_in_okay);
                // These static setters run before show, so the dialog opens with no cancel button
                // and with this listener attached.
                GeneralAlertDialog.setShowCancelButton(false);
                GeneralAlertDialog.setListener(listener);
                dialog.show(fragmentManager);
            }

            @Override
            public void failure(LanravoError error) {
                // On failure only the modal is hidden. The editor keeps the typed text, and the
                // next click sends it again.
                hideProgressModal();
            }
        };
    }
}
