/*
 * Lists the signed-in user's support tickets in a vertical RecyclerView. The ticket list is
 * fetched through the user API, and a progress modal stays up until the request succeeds or fails.
 * A link on the screen opens a Yes/No dialog, and Yes opens the site in a browser through an
 * ACTION_VIEW intent. The title comes from a string resource.
 */
package com.lanravo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.SupportTicket;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.support.SupportMessageAdapter;
import com.lanravo.util.ContraUtils;

import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SupportMessagesFragment extends BaseHomeFragment {
    private static final String TAG_CHECK_CODE = "CHECK_CODE";

    UserApi mUserApi;

    ProgressModalDialog progressModalDialog;
    User mUser;
    RecyclerView mList;

    public static SupportMessagesFragment newInstance() {
        return new SupportMessagesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.skz_fragment_support_messages, container, false);

        // The stored user supplies the id for the tickets request below.
        mUser = new LanravoUserPreferences(getActivity().getApplicationContext()).getUser();

        // Built once per view creation and shown again on each link tap; No only dismisses it.
        final Dialog dialog = new AlertDialog.Builder(getActivity())
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_VIEW with a web URI lets the system choose an app to open the
                        // page.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.gamesite.example/"));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setMessage("Would you like to view this page in your browser?")
                .create();

        byIdWithClick(root, R.id.skz_lanravo_link, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });

        mList = byId(root, R.id.skz_messages_holder);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mList.setLayoutManager(layoutManager);

        mUserApi = LanravoApplicationDelegate.getApiClient().user();
        // Held in a field so both request callbacks can dismiss it.
        progressModalDialog =
                ProgressModalDialog.newInstance();
        progressModalDialog.show(getFragmentManager(), TAG_CHECK_CODE);

        mUserApi.getSupportTickets(mUser.getId(), new Callback<SupportTicket[]>() {
            @Override
            public void success(SupportTicket[] supportTickets, Response response) {
                // Each ticket in the response becomes one row through SupportMessageAdapter.
                SupportMessageAdapter adapter = new SupportMessageAdapter(Arrays.asList(supportTickets));
                mList.setAdapter(adapter);
                progressModalDialog.dismiss();
            }

            @Override
            public void failure(RetrofitError error) {
                ContraUtils.log(getClass().getSimpleName(), "e", error, "Could not get Support Messages");
                progressModalDialog.dismiss();

            }
        });

        return root;
    }

    @Override
    public String getTitle() {
        return getString(R.string.skz_menu_support_messages);
    }

}
