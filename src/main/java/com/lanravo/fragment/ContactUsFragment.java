/*
 * Lets the user compose and send a support ticket: a subject chosen from a spinner, a message and
 * a match id, sent through the user API under the stored user's id. The subject list is fetched
 * from the server, with GDPR subjects appended when enabled. Arguments can carry a user profile to
 * report or a string options map; these preselect the subject, prefill the match id and the
 * message text or hint, and supply the reported player id and message id at send time. Fetched
 * subjects and typed text survive recreation through the saved state, which lets view creation
 * skip the fetch. While the view exists the window pans for the keyboard, and a layout listener
 * adds a bottom margin equal to the keyboard height.
 */
package com.lanravo.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.model.SupportInfo;
import com.lanravo.model.SupportTicket;
import com.lanravo.model.User;
import com.lanravo.model.UserProfile;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import java.util.Arrays;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.LanravoError;

public class ContactUsFragment extends BaseHomeFragment {

    /**
     * Bundle key for the reported user's profile, written by newInstance(UserProfile).
     */
    public static final String USER_TO_REPORT_PROFILE = "USER_TO_REPORT_PROFILE";
    /**
     * Bundle key for the options map; the keys declared below it are entries inside that map, not
     * bundle keys.
     */
    public static final String SUPPORT_TICKET_MAPPING = "SUPPORT_TICKET_MAPPING";
    public static final String MESSAGE_PLACEHOLDER_TEXT = "messagePlaceholderText";
    public static final String OPTIONS_INITIAL_TEXT = "initialText";
    public static final String REPORTED_PLAYER_ID = "reportedPlayerId";
    public static final String OPTIONS_INITIAL_FUNCTION = "initialFunction";
    public static final String OPTIONS_MATCH_ID = "matchId";
    public static final String OPTIONS_MESSAGE_ID = "reportedMessageId";

    /**
     * Subject searched for in the fetched list when a profile is reported; if no entry equals it,
     * getIndex returns position 0.
     */
    private static final String REPORT_A_CRASH = "Report a Crash";
    /**
     * Keys used only inside the saved-instance-state bundle.
     */
    private static final String SUPPORT_MATCH_ID = "support_match_id";
    private static final String SUPPORT_MESSAGE = "support_message";
    private static final String TICKET_SUBJECTS = "ticket_subjects";

    /**
     * Subjects appended after the regular ones, fetched only when preferences report GDPR enabled.
     */
    private String[] mGDPRTicketSubjects;

    private EditText mMatchId;
    private EditText mMessage;
    private Spinner mSpinner;
    /**
     * Subject sent with the ticket; only the spinner listener assigns it.
     */
    private String mSubject;
    private String[] mTicketSubjects;
    /**
     * Holds the profile's username or the map's reported player id; a non-null value makes
     * setViewsForPassedReport prefill the form.
     */
    private String mUserToReport;
    /**
     * When non-null, this map replaces the typed match id at send time and supplies the reported
     * player and message ids.
     */
    private HashMap<String, String> mSupportTicketMapping;
    private UserProfile mUserToReportProfile;

    private UserApi mUserApi;
    private LanravoApi mLanravoApi;
    private User mUser;
    private LanravoPreferences prefs;

    boolean isOpened = false;
    /**
     * Visible window frame captured once when the layout listener is installed, used as the
     * keyboard-hidden baseline height.
     */
    Rect visibleRect = new Rect();

    public static ContactUsFragment newInstance() {
        return new ContactUsFragment();
    }

    /**
     * A null map attaches no arguments, so the fragment behaves like one from newInstance().
     */
    public static ContactUsFragment newSupportTicketInstance(HashMap<String, String> options) {

        ContactUsFragment fragment = new ContactUsFragment();

        if (options != null) {
            Bundle args = new Bundle();
            args.putSerializable(SUPPORT_TICKET_MAPPING, options);
            fragment.setArguments(args);

        }

        return fragment;
    }

    /**
     * A null profile attaches no arguments, giving a plain contact form.
     */
    public static ContactUsFragment newInstance(UserProfile userToReport) {
        ContactUsFragment fragment = new ContactUsFragment();

        if (userToReport != null) {
            Bundle args = new Bundle();
            args.putParcelable(USER_TO_REPORT_PROFILE, userToReport);

            fragment.setArguments(args);

        }

        return fragment;
    }

    /**
     * Views whose layout params carry no margins are left unchanged.
     */
    private void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Baseline example: a 1800 px frame shrinking to 1000 px gives a bottom margin of 800. A
     * shrink of 150 px or less, such as to 1700, matches neither branch and keeps the current
     * margin; the margin resets only when the height equals the baseline exactly.
     */
    public void setListenerToRootView(View rootView) {
        rootView.getWindowVisibleDisplayFrame(visibleRect);
        // Push the content up by the keyboard height while the keyboard is shown
        rootView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);
            if (rect.height() < (visibleRect.height() - 150)) {
                setMargins(rootView.findViewById(R.id.overallView), 0, 0, 0, visibleRect.height() - rect.height());
            }

            if (rect.height() == visibleRect.height()) {
                setMargins(rootView.findViewById(R.id.overallView), 0, 0, 0, 0);
            }
        });

    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // A profile argument takes precedence over a map; without either, no user is reported.
        Bundle bundle = getArguments();

        if (bundle == null) {
            mUserToReport = null;

        } else if (getArguments().getParcelable(USER_TO_REPORT_PROFILE) != null) {
            mUserToReportProfile = getArguments().getParcelable(USER_TO_REPORT_PROFILE);
            mUserToReport = mUserToReportProfile.getUsername();

        } else if (getArguments().getSerializable(SUPPORT_TICKET_MAPPING) != null) {
            mSupportTicketMapping = (HashMap<String, String>) getArguments().getSerializable(SUPPORT_TICKET_MAPPING);
            // Here the reported value is the player id from the map, not a username.
            mUserToReport = mSupportTicketMapping.get(REPORTED_PLAYER_ID);

        } else {
            mUserToReport = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        ApiClient apiClient = LanravoApplicationDelegate.getApiClient();
        mUserApi = apiClient.user();
        mLanravoApi = apiClient.api();

        mUser = LanravoUserPreferences.instance(context).getUser();
        // Preferences come from the home activity rather than the context passed in.
        prefs = LanravoPreferences.instance(HomeActivity.getHomeActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        super.onCreateView(inflater, container, savedState);

        View rootView = inflater.inflate(R.layout.fragment_contact_us,
                container, false);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        byIdWithClick(rootView, R.id.SUBMIT, mSendListener);
        mSpinner = byId(rootView, R.id.skz_contact_us_spinner);
        mSpinner.setOnItemSelectedListener(mTicketSubjectSelectedListener);
        mMatchId = byId(rootView, R.id.match_id_text);
        mMessage = byId(rootView, R.id.ticket_text);

        // The saved message is restored as the hint, not the text, and the restored subjects let
        // the block below skip the network fetch.
        if (savedState != null) {
            mMatchId.setText(savedState.getString(SUPPORT_MATCH_ID));
            mMessage.setHint(savedState.getString(SUPPORT_MESSAGE));
            mTicketSubjects = savedState.getStringArray(TICKET_SUBJECTS);
        }

        // Restored subjects build the adapter directly without reapplying the report prefill;
        // otherwise the fetch callback builds it and applies the prefill.
        if (mTicketSubjects != null) {
            setSpinnerAdapter();

        } else {
            showProgressModal();
            mLanravoApi.getSupportTicketSubjects(getSupportTicketSubjectsCallback());
        }

        setListenerToRootView(rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets the pan mode set in onCreate and onCreateView once the view is gone.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Subjects are always saved; match id and message are saved only when the message is
        // non-empty, so a match id typed alone is not kept.
        outState.putStringArray(TICKET_SUBJECTS, mTicketSubjects);

        String matchId = mMatchId.getText().toString();
        String message = mMessage.getText().toString();
        if (!TextUtils.isEmpty(message)) {
            outState.putString(SUPPORT_MATCH_ID, matchId);
            outState.putString(SUPPORT_MESSAGE, message);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Adapter positions match indexes into mTicketSubjects, which the selection listener relies
     * on.
     */
    private void setSpinnerAdapter() {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.ticket_subject_spinner_item, mTicketSubjects);
        dataAdapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(dataAdapter);
    }

    private AdapterView.OnItemSelectedListener mTicketSubjectSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the same array that backs the adapter.
            mSubject = mTicketSubjects[position];
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            mSubject = mTicketSubjects[0];
        }
    };

    private Callback<SupportInfo> getSupportTicketSubjectsCallback() {
        return new LanravoCallback<SupportInfo>(getActivity(), false) {
            @Override
            public void success(SupportInfo supportInfo) {
                mTicketSubjects = supportInfo.getTicketSubjects();

                if (prefs.isGDPREnabled()) {
                    mGDPRTicketSubjects = supportInfo.getGDPRTicketSubjects();

                    // Example: regular subjects A, B, C plus GDPR subjects G1, G2 give A, B, C,
                    // G1, G2, so regular positions keep their indexes.
                    String[] newArray = Arrays.copyOf(mTicketSubjects, mTicketSubjects.length + mGDPRTicketSubjects.length);
					System.arraycopy(mGDPRTicketSubjects, 0, newArray, mTicketSubjects.length, mGDPRTicketSubjects.length);
                    mTicketSubjects = newArray;
                }



                // The adapter must exist before setViewsForPassedReport calls setSelection on the
                // spinner.
                setSpinnerAdapter();
                hideProgressModal();

                setViewsForPassedReport();
            }

            @Override
            public void failure(LanravoError error) {
                // On failure only the modal is hidden, and the spinner gets no adapter.
                hideProgressModal();
            }
        };
    }

    /**
     * A profile without a map selects the crash subject and shows the username in the hint. A map
     * with a reported player id selects its initial function, fills the match id and the initial
     * text or placeholder hint. Otherwise nothing is prefilled.
     */
    private void setViewsForPassedReport() {
        if (mUserToReport != null && mSupportTicketMapping == null) {
            mSpinner.setSelection(getIndex(REPORT_A_CRASH));
            mMessage.setHint(getString(R.string.skz_report_player_message_format, mUserToReport));
        } else if(mUserToReport != null){
            // The initial function is a spinner position, so "3" selects the fourth subject of the
            // combined list.
            mSpinner.setSelection(Integer.parseInt(mSupportTicketMapping.get(OPTIONS_INITIAL_FUNCTION)));
            mMatchId.setText(mSupportTicketMapping.get(OPTIONS_MATCH_ID));

            if(mSupportTicketMapping.get(OPTIONS_INITIAL_TEXT) != null) {
                mMessage.setText(mSupportTicketMapping.get(OPTIONS_INITIAL_TEXT));
            } else {
                mMessage.setHint(mSupportTicketMapping.get(MESSAGE_PLACEHOLDER_TEXT));
            }

        }
    }



    private View.OnClickListener mSendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String matchId = mMatchId.getText().toString();
            String message = mMessage.getText().toString();
            String messageId = null;

            // The id stays -1 when no user is reported.
            int repUserId = -1;
            // With a map, its match id replaces the typed one; for example a map with
            // reportedPlayerId "42" and matchId "7" sends 42 and "7" whatever was typed.
            if(mSupportTicketMapping != null){
                repUserId = Integer.parseInt(mSupportTicketMapping.get(REPORTED_PLAYER_ID));
                matchId = mSupportTicketMapping.get(OPTIONS_MATCH_ID);
                messageId = mSupportTicketMapping.get(OPTIONS_MESSAGE_ID);
            } else if (mUserToReportProfile != null) {
                repUserId = Integer.parseInt(mUserToReportProfile.getId());
            }

            // An empty message shows an alert dialog and sends no request.
            if (!TextUtils.isEmpty(message)) {
                showProgressModal();
                SupportTicket ticket = SupportTicket.createContactUsSupportTicket(mSubject, message, matchId, repUserId, messageId);
                mUserApi.sendSupportTicket(mUser.getId(), ticket, getSendSupportTicketCallback());
            } else {
                GeneralAlertDialog.newInstance(
                        R.string.skz_contact_us_empty_message_error, false, true)
                        .show(getFragmentManager());
            }
        }
    };

    private Callback<SupportTicket> getSendSupportTicketCallback() {
        // The fragment manager is captured now so the later Ok handler can pop this fragment off
        // the back stack.
        final FragmentManager fragmentManager = getFragmentManager();

        return new LanravoCallback<SupportTicket>(getActivity(), false) {
            @Override
            public void success(SupportTicket ticket) {
                hideProgressModal();
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.skz_contact_us_success_title)
                        .setMessage(R.string.skz_contact_us_success_message)
                        .setCancelable(false)
                        .setPositiveButton("Ok", (dialog, id) -> {
                            fragmentManager.popBackStack();
                        })
                        .show();
            }

            @Override
            public void failure(LanravoError error) {
                // The user is told of the failure, and the form stays filled for another attempt.
                Toast.makeText(getContext(), "Failed to submit request", Toast.LENGTH_LONG).show();
                hideProgressModal();
            }
        };
    }

    @Override
    public String getTitle() {
        return getString(R.string.skz_menu_help);
    }


    /**
     * Returns the last matching index, or 0 when nothing matches; for subjects Billing and Report
     * a Crash the result is 1.
     */
    private int getIndex(String searchKey) {
        int codeIndex = 0;
        for(int i = 0; i < mTicketSubjects.length; i++){
            if(mTicketSubjects[i].equals(searchKey))
                codeIndex = i;
        }
        return codeIndex;
    }


}
