/*
 * Shows stored accounts as swipeable rows, each with a radio button, a name and a delete area
 * revealed by swiping. Selection lives in adapter-wide state: lastSelectedAccount names the chosen
 * account and prevButton the last checked radio button, and both feed the handler's onSelected
 * callback. The first row is auto-selected once, and a short swipe that springs back closed counts
 * as a tap. Delete asks for confirmation, removes the account through AccountAuthController and
 * then calls onDeleted.
 */
package com.lanravo.sso.LanravoAccount;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.lanravo.R;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.util.ContraUtils;

import java.util.ArrayList;

public class AccountPickerAdapter extends ArrayAdapter<LanravoAccount> {

    /**
     * Slide offsets are fractions of the reveal distance; a swipe whose peak stays below this
     * fraction is treated as a click.
     */
    public static final float SLIDE_TO_CLICK_THRESHOLD = 0.3f;
    public static final float LAYOUT_OPEN_THRESHOLD = 0.99f;
    /**
     * Offsets under this value mean the row is closed; the same value stored in maxSlide also
     * marks a finished long swipe that must not count as a click.
     */
    public static final float LAYOUT_CLOSED_THRESHOLD = .01f;
    public static final float SLIDE_THRESHOLD = 0.5f;

    private final LayoutInflater mInflater;
    private final ViewBinderHelper binderHelper;
    private final AccountPickerAdapterHandler mActionListener;
    /**
     * Peak offset of the current swipe, shared by every row; starts at 0 and is reset by
     * registerSlideToClick when a row closes.
     */
    private float maxSlide;
    /**
     * Set once the first row has been auto-selected, so later redraws of row 0 don't select it
     * again.
     */
    private boolean hasSelectedDefault = false;
    private LanravoAccount lastSelectedAccount = null;
    private RadioButton prevButton = null;


    public AccountPickerAdapter(Context context, ArrayList<LanravoAccount> accounts, AccountPickerAdapterHandler listener) {
        super(context, R.layout.account_picker_cell, accounts);
        mActionListener = listener;
        mInflater = LayoutInflater.from(context);

        binderHelper = new ViewBinderHelper();
        // Opening one row's delete area closes any other open row.
        binderHelper.setOpenOnlyOne(true);

    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        ViewHolder viewHolder;

        //Get the data item for this position
        final LanravoAccount account = getItem(position);

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.account_picker_cell, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.radioButton = convertView.findViewById(R.id.account_picker_radio_button);
            viewHolder.textView = convertView.findViewById(R.id.account_picker_name);
            viewHolder.deleteView = convertView.findViewById(R.id.account_picker_delete_layout);
            viewHolder.swipeLayout = convertView.findViewById(R.id.account_picker_swipe_layout);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // check if position = 0
        if( ( position == 0 ) && ( !viewHolder.radioButton.isChecked() ) && (!hasSelectedDefault) ){
            // Runs at most once per adapter: row 0 becomes the selected account and the handler is
            // notified before the check below confirms the button state.
            hasSelectedDefault = true;
            lastSelectedAccount = account;
            viewHolder.radioButton.setChecked(true);
            mActionListener.onSelected(account, viewHolder.radioButton, prevButton);
            prevButton = viewHolder.radioButton;
        }


        //make sure any radio button updates are reflected after deleting an account
        viewHolder.radioButton.setChecked(account != null && account == lastSelectedAccount);



        if (account != null) {

            // Keying by user id lets the helper restore each account's open or closed state when a
            // recycled view is bound to it.
            binderHelper.bind(viewHolder.swipeLayout, account.getUserId());

            // Listeners are replaced on every bind because the view may have been recycled from
            // another account; each closure captures this row's account.
            viewHolder.swipeLayout.setSwipeListener(new SwipeRevealLayout.SimpleSwipeListener() {
                @Override
                public void onSlide(SwipeRevealLayout view, float slideOffset) {
                    super.onSlide(view, slideOffset);
                    registerSlideToClick(view, slideOffset, account);
                }
            });

            viewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAccountClick(view, account);
                }
            });

            viewHolder.swipeLayout
                    .findViewById(R.id.account_picker_cell_layout)
                    .setOnClickListener(view -> onAccountClick(view, account));

            viewHolder.textView.setText(account.getName());

            viewHolder.deleteView.setOnClickListener(view -> confirmAccountDelete(getContext(), account, viewHolder));
        }

        return convertView;

    }

    /**
     * Tracks the swipe peak and, once the row closes, decides whether the swipe was a tap. Offsets
     * 0.05, 0.2, then 0.005 give maxSlide 0.2, below 0.3, so the row is clicked and maxSlide goes
     * to 0. A peak of 0.6 instead leaves maxSlide at 0.01, which skips the click branch.
     */
    private void registerSlideToClick(SwipeRevealLayout layout, float slideOffset, LanravoAccount account) {

        if( (slideOffset > LAYOUT_CLOSED_THRESHOLD) && (slideOffset >= maxSlide)) {
            maxSlide = slideOffset;
        } else if (slideOffset < LAYOUT_CLOSED_THRESHOLD) {
            ContraUtils.log("MAX_SLIDE", "i", "" + maxSlide);
            // a short slide that closes again counts as a click on the account
            if( ( maxSlide < SLIDE_TO_CLICK_THRESHOLD ) && ( maxSlide != LAYOUT_CLOSED_THRESHOLD) ) {
                View v = layout.findViewById(R.id.account_picker_radio_button);
                onAccountClick(v, account);
                maxSlide = 0f;
            } else {
                maxSlide = LAYOUT_CLOSED_THRESHOLD;
            }
        }
    }

    /**
     * Accepts either the radio button itself or the cell layout containing it. Re-tapping the
     * selected account only keeps its button checked. A different account becomes
     * lastSelectedAccount, and the handler gets both the new and the previous button.
     */
    private void onAccountClick(View view, LanravoAccount account) {

        RadioButton radioButton = view.findViewById(R.id.account_picker_radio_button);
        radioButton = (view instanceof RadioButton) ? (RadioButton) view : radioButton;

        if (lastSelectedAccount == account) {
            radioButton.setChecked(true);
            prevButton = radioButton;
        } else {
            lastSelectedAccount = account;
            mActionListener.onSelected(account, radioButton, prevButton);
            prevButton = radioButton;
        }
    }

    /**
     * The positive button deletes by account name through the controller singleton and then calls
     * onDeleted; the negative button only closes the dialog.
     */
    private void confirmAccountDelete(final Context context, final LanravoAccount account, final ViewHolder viewHolder) {
        new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert)
                .setTitle("Delete Account")
                .setMessage("Are you sure you want to delete this account?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                        // Continue with delete operation
                        AccountAuthController.getInstance(context).deleteAccount(account.getName());

                        AccountPickerAdapter.this.mActionListener.onDeleted();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }

    private class ViewHolder {
        SwipeRevealLayout swipeLayout;
        RadioButton radioButton;
        TextView textView;
        View deleteView;
    }

    /**
     * onSelected receives the newly selected account and its button plus the previously checked
     * one, which is null before any selection.
     */
    public interface AccountPickerAdapterHandler {
        void onSelected(LanravoAccount acct, RadioButton selectedButton, RadioButton prevButton);
        void onDeleted();
    }
}
