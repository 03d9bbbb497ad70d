/*
 * Shows a help screen where a spinner lists FAQ categories and a web view shows the questions and
 * answers for the chosen one. onCreateView wires the views and calls setupSpinner, which asks the
 * API for support info. Its success handler downloads the category list from the help URL, fills
 * the title and ID arrays and sets the spinner adapter. Choosing a category calls
 * setupSubjectDetail, which downloads that category's entries from the help URL plus the ID and
 * renders them as HTML. A progress modal is shown before each request, and each listener and
 * failure path shown ends by hiding it.
 */
package com.lanravo.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.model.SupportInfo;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.RetrieveData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.LanravoError;

public class FAQFragment extends BaseHomeFragment {
    /**
     * Read only in onCreateView, so it must be set through setContactLanraVoListener before the
     * view is created for the contact button to work.
     */
    private HelpFragment.ContactLanraVoListener mContactLanraVoListener;
    private WebView mSubjectBody;
    private Spinner mSpinner;
    /**
     * Base URL taken from SupportInfo. setupSubjectDetail appends "/" and a category ID to it, so
     * it has to be set before any spinner selection. It is set before the category list is
     * fetched, so it is ready by then.
     */
    private String mHelpURL;
    private LanravoApi mLanravoAPI;
    /**
     * Parallel to mSubjectIDArray: index i of each array describes the same category, and spinner
     * positions index both.
     */
    private String[] mSubjectTitleArray;
    private String[] mSubjectIDArray;
    /**
     * Matched against the titles with ArrayAdapter.getPosition, so only an exact match preselects
     * a category.
     */
    private String initialPageTitle;

    private AdapterView.OnItemSelectedListener mTicketSubjectSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the ID array because the adapter was built from the title array
            // in the same order.
            setupSubjectDetail(mSubjectIDArray[position]);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            return;
        }
    };

    @Override
    public String getTitle() {
        return getString(R.string.skz_menu_help);
    }

    public void setContactLanraVoListener(HelpFragment.ContactLanraVoListener listener) {
        mContactLanraVoListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mLanravoAPI = LanravoApplicationDelegate.getApiClient().api();
        View rootView = inflater.inflate(R.layout.skz_new_faq_dialog, container, false);

        mSpinner = byId(rootView, R.id.skz_faq_spinner);
        mSpinner.setOnItemSelectedListener(mTicketSubjectSelectedListener);

        mSubjectBody = byId(rootView, R.id.skz_faq_context_body);

        Button contactButton = byId(rootView, R.id.skz_contact_custom_service);
        // The contact button is wired only if a listener was set before this point. Otherwise the
        // whole contact row is hidden.
        if (mContactLanraVoListener != null) {
            contactButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener runs one second after the tap, posted to the looper of the
                    // thread that handles the click.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mContactLanraVoListener.onContactLanraVo();
                        }
                    }, 1000);
                }
            });
        } else {
            // if no custom button defines, hide the contact lanravo button
            contactButton.setClickable(false);
            LinearLayout contactLayout = byId(rootView, R.id.contact_lanravo_layout);
            contactLayout.setVisibility(View.GONE);
        }

        View homePageButton = byId(rootView, R.id.skz_home_page);
        homePageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        setupSpinner();

        return rootView;
    }

    public void setInitialPageTitle(String title) {
        this.initialPageTitle = title;
    }

    /**
     * Asks the user to confirm before the home page is opened outside the app. The listener and
     * the button flags are set through static calls on GeneralAlertDialog before show.
     */
    private void showDialog() {
        GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_title_leave_app,
                R.string.skz_view_page_in_browser,
                R.string.skz_ok
        );
        GeneralAlertDialog.NoticeDialogListener noticeListener = new GeneralAlertDialog.NoticeDialogListener() {
            @Override
            public void onDialogPositiveClick(DialogFragment dialog) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // ACTION_VIEW with the home page URL from resources lets an external app, such as
                // a browser, open it.
                i.setData(Uri.parse(getString(R.string.skz_home_page_url)));

                FAQFragment.this.startActivity(i);
                dialog.dismiss();
            }

            @Override
            public void onDialogNegativeClick(DialogFragment dialog) {
                dialog.dismiss();
            }
        };
        GeneralAlertDialog.setListener(noticeListener);

        GeneralAlertDialog.setShowOkButton(true);
        GeneralAlertDialog.setShowCancelButton(true);

        dialog.show(this.getFragmentManager());
    }

    private void setupSpinner() {
        // The modal stays up across two requests, the support info and then the category list, and
        // is hidden when either one fails or the list is handled.
        showProgressModal();

        mLanravoAPI.getSupportTicketSubjects(getSupportTicketSubjectsCallback());
    }

    /**
     * Called only after both arrays are filled. Passing a title in initialPageTitle selects it; a
     * title that is not found (-1) leaves the spinner's default selection.
     */
    private void setSpinnerAdapter() {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.ticket_subject_spinner_item, mSubjectTitleArray);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(dataAdapter);

        if (initialPageTitle != null) {
            int position = dataAdapter.getPosition(initialPageTitle);
            if (position != -1) {
                mSpinner.setSelection(position);
            }
        }
    }

    private Callback<SupportInfo> getSupportTicketSubjectsCallback() {
        return new LanravoCallback<SupportInfo>(getActivity(), false) {
            @Override
            public void success(SupportInfo supportInfo) {
                // Kept for the per-category requests made later in setupSubjectDetail.
                mHelpURL = supportInfo.getHelpCategoriesUrl();
                RetrieveData dr = new RetrieveData();
                dr.setListener(new RetrieveData.JsonGetterListener() {
                    @Override
                    public void onJsonStringRetrieved(String result) {
                        try {
                            // Extracting json array from response string
                            JSONArray jArray = new JSONArray(result);
                            // Both arrays are sized from the JSON array. For example,
                            // [{"title":"Payments","id":"12"}] gives titles ["Payments"] and IDs
                            // ["12"], and an empty array gives an empty spinner. An entry without
                            // "title" or "id" throws JSONException, so setSpinnerAdapter is
                            // skipped and the arrays stay partly filled.
                            mSubjectTitleArray = new String[jArray.length()];
                            mSubjectIDArray = new String[jArray.length()];
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jsonObject = jArray.getJSONObject(i);
                                mSubjectTitleArray[i] = jsonObject.getString("title");
                                mSubjectIDArray[i] = jsonObject.getString("id");
                            }

                            setSpinnerAdapter();

                        } catch (JSONException e) {
                            ContraUtils.log(
                                    this.getClass().getSimpleName(), "e", "Getting subject lists error");
                        }

                        // Runs after both the success and the parse-error paths, so the modal
                        // closes either way.
                        FAQFragment.this.hideProgressModal();
                    }
                });
                dr.execute(supportInfo.getHelpCategoriesUrl());
            }

            @Override
            public void failure(LanravoError lanravoError) {
                FAQFragment.this.hideProgressModal();
            }
        };
    }

    /**
     * Downloads the entries for one category and shows them in the web view, with its own progress
     * modal.
     */
    private void setupSubjectDetail(String categoryId) {
        showProgressModal();
        RetrieveData dr = new RetrieveData();
        dr.setListener(new RetrieveData.JsonGetterListener() {
            @Override
            public void onJsonStringRetrieved(String result) {
                try {
                    StringBuilder faqText = new StringBuilder();
                    JSONArray jArray = new JSONArray(result);

                    // Each entry is formatted with skz_faq_subject_format, taking the title and
                    // then the body. Formatting happens only while the fragment is attached,
                    // because getString needs a context; otherwise the entry is left out.
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jArray.get(i);
                        if (isAdded()) {
                            faqText.append(String.format(getString(R.string.skz_faq_subject_format),
                                    jsonObject.getString("title"), jsonObject.getString("body")));
                        }
                    }

                    // Text is decoded as UTF-8 so that non-ASCII FAQ text renders correctly. There
                    // is no base URL and no history URL.
                    mSubjectBody.getSettings().setDefaultTextEncodingName("utf-8");
                    mSubjectBody.loadDataWithBaseURL(null, faqText.toString(), "text/html", "utf-8",
                            null);

                } catch (JSONException e) {
                    ContraUtils.log(this.getClass().getSimpleName(), "e", "Getting subject detail error");
                }

                hideProgressModal();
            }
        });
        // For example, a base URL of "base" and category "12" requests "base/12".
        dr.execute(mHelpURL + "/" + categoryId);
    }
}
