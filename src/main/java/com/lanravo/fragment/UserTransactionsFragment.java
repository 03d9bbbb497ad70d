/*
 * Shows the stored user's transaction history as a paged, filterable list, with a footer of
 * balances that link onward. On creation the categories are fetched; when they arrive the spinner
 * is built and the user is fetched again to refresh the footer. Each spinner selection resets
 * paging, increments requestGeneration and requests the first page. Replies pass through
 * forCurrentFilter, which drops any that belong to an older selection, before reaching success or
 * failure. Scrolling to the last row requests the next page, using the id of the last transaction
 * received as the offset, and the whole list is rebuilt with each page.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.RecyclerViewFragment;
import com.lanravo.model.Transaction;
import com.lanravo.model.TransactionCategory;
import com.lanravo.model.User;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.userBalance.BalanceItem;
import com.lanravo.userBalance.BalanceItemAdapter;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.NumberUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserTransactionsFragment extends RecyclerViewFragment implements Callback<Transaction[]> {

    public static final String EMPTY_VALUE = "";
    private LanravoUserPreferences lanravoPreferences;
    private User user;
    /**
     * Number of transactions asked for per request.
     */
    private final int pageSize = 50;
    /**
     * Paging cursor: "0" for the first page, then the id of the last transaction received.
     */
    private String offset = "0";
    private UserApi userApi;
    private Spinner transactionFilterSpinner;
    private ListView balanceListView;
    private BalanceItemAdapter balanceItemAdapter;
    private ArrayList<BalanceItem> balanceItemsArray;
    private ArrayList<TransactionCategory> categoriesArrayList;
    private View rootView;
    public static final String BALANCE_TAG = "tag_balance";
    public String filter = EMPTY_VALUE;
    /**
     * True while a next-page request is pending; it blocks further paging requests and tells the
     * next page to restore the scroll position.
     */
    private boolean isUpdate = false;
    /**
     * Row to scroll back to after a page is appended, because the adapter is replaced each time.
     */
    private int lastVisibleItem = 0;
    /**
     * Incremented on each filter change; callbacks compare it against the value they captured, so
     * replies for an older filter are ignored.
     */
    private int requestGeneration = 0;
    private LanravoPreferences prefs;
    public static final String CASH_VALUE_TAG = "cash";
    public static final String Z_VALUE_TAG = "z";
    public static final String TICKETZ_VALUE_TAG = "ticketz";


    public static UserTransactionsFragment newInstance(){
        return new UserTransactionsFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        lanravoPreferences = LanravoUserPreferences.instance(activity);
        userApi = LanravoApplicationDelegate.getApiClient().user();
        // The stored user is used until getUser returns a fresh copy in getTransactionCategories.
        user = lanravoPreferences.getUser();
        prefs = LanravoPreferences.instance(this.getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_user_transactions, container, false);
        categoriesArrayList = new ArrayList<>();
        // The spinner and list view are looked up only once categories arrive.
        getTransactionCategories(rootView);
        // The footer is drawn right away from the stored user and drawn again after the user is
        // fetched.
        setupFooter(byId(rootView,R.id.skz_home_footer));
        return rootView;
    }

    private void setupSpinner(){
        ArrayList <String> titlesArray = new ArrayList<>();
        // Spinner titles keep the category order, so a spinner position indexes
        // categoriesArrayList directly in checkSpinnerSelectedItem.
        for (int item =0; item<categoriesArrayList.size();item++)
            titlesArray.add(categoriesArrayList.get(item).getText());
        final String[] transactionSpinnerItems = titlesArray.toArray(new String[titlesArray.size()]);
        //Getting the instance of Spinner and applying OnItemSelectedListener on it
        transactionFilterSpinner = byId(rootView,R.id.spinnerTransactions);
        //Creating the ArrayAdapter instance having the category titles
        ArrayAdapter spinnerAdapter = new ArrayAdapter(rootView.getContext(),R.layout.spinner_user_balance_item,transactionSpinnerItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        transactionFilterSpinner.setAdapter(spinnerAdapter);
        transactionFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                checkSpinnerSelectedItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        balanceListView = byId(rootView,R.id.balanceListView);
    }

    public void checkSpinnerSelectedItem(int position) {
        ContraUtils.log(this.getClass().getSimpleName(), "d", "SELECTED ITEM ON SPINNER = " + transactionFilterSpinner.getItemAtPosition(position).toString());
        // Resetting offset, items, scroll position and the paging flag makes the new filter start
        // from its first page; the list stays hidden until a non-empty page arrives.
        offset = EMPTY_VALUE + "0";
        balanceItemsArray = new ArrayList<>();
        lastVisibleItem = 0;
        isUpdate = false;
        requestGeneration++;
        balanceListView.setVisibility(View.INVISIBLE);
        filter = categoriesArrayList.get(position).getType();
        userApi.getTransactions(user.getId(), pageSize, offset,
                filter, forCurrentFilter());

    }

    private void getTransactionsForListView(Transaction [] transactions){
            ContraUtils.log(this.getClass().getSimpleName(), "d", "TRANSACTIONS COUNT = " + transactions.length);
            for (Transaction transaction: transactions) {
                balanceItemsArray.add(transaction.getBalanceItem());
                // After the loop, offset holds the id of the last transaction in this page, which
                // becomes the cursor for the next request.
                offset = transaction.getId();
            }

        // Striping runs over the whole accumulated list each time, so rows at even positions 0, 2,
        // 4 get the gray background whichever page they came from.
        for (int item = 0; item < balanceItemsArray.size(); item++)
            if (item % 2 == 0) {
                balanceItemsArray.get(item).setGrayBackground(R.color.balance_item_gray);
            }
        balanceItemAdapter = new BalanceItemAdapter(rootView.getContext(), balanceItemsArray);
        if (balanceListView != null) {
            balanceListView.setAdapter(balanceItemAdapter);
        }
        // A new adapter resets scrolling to the top, so during paging the saved row is selected
        // again.
        if (isUpdate) {
            isUpdate = false;
            balanceListView.setSelection(lastVisibleItem);
        }
        balanceListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row is the last item and no page is pending.
                // Example: 50 rows, 10 visible, last visible at 49 gives lastVisibleItem 49 - 10 +
                // 1 = 40, the first visible row, which is restored after the next page.
                if (!isUpdate && (balanceListView.getLastVisiblePosition() == totalItemCount - 1)) {
                    isUpdate = true;
                    lastVisibleItem = balanceListView.getLastVisiblePosition() - visibleItemCount + 1;
                    getNextTransactions();
                }
            }
        });
    }

    private void getNextTransactions(){
        userApi.getTransactions(user.getId(), pageSize, offset,
                filter, forCurrentFilter());
    }

    /**
     * Captures the generation at request time; a reply is passed to success or failure only if no
     * filter change has happened since.
     */
    private Callback<Transaction[]> forCurrentFilter() {
        final int generation = requestGeneration;
        return new Callback<Transaction[]>() {
            @Override
            public void success(Transaction[] transactions, Response response) {
                if (generation == requestGeneration) {
                    UserTransactionsFragment.this.success(transactions, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (generation == requestGeneration) {
                    UserTransactionsFragment.this.failure(error);
                }
            }
        };
    }

    /**
     * The user is fetched again only after categories succeed; if categories fail, neither the
     * spinner nor the transaction list is set up.
     */
    private void getTransactionCategories(final View parentView){
        userApi.getTransactionCategories(new Callback<ArrayList<TransactionCategory>>() {
            @Override
            public void success(ArrayList<TransactionCategory> transactionCategories, Response response) {
                categoriesArrayList = transactionCategories;
                setupSpinner();
                userApi.getUser(new Callback<User>() {
                    @Override
                    public void success(User user,Response response) {
                        UserTransactionsFragment.this.user = user;
                        setupFooter(byId(parentView,R.id.skz_home_footer));
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                ContraUtils.log(this.getClass().getSimpleName(), "d", "Error: " + error.toString());
            }
        });
    }


    private void setupCash(View footer) {
        TextView cashBox = byId(footer, R.id.skz_home_footer_cash);

        // In virtual-currency-only mode the cash box is hidden; otherwise it shows the cash
        // balance with two decimals (12.5 as 12.50) and opens the store on tap.
        if (prefs.isVirtualCurrencyOnly()) {
                cashBox.setBackground(null);
                cashBox.setVisibility(View.GONE);
        } else {
            cashBox.setOnClickListener(storeListener);
            cashBox.setText(String.format("%.2f", user.getCashBalance()));
        }
    }

    public void setupFooter(View footer) {
        // Nothing is drawn without a user.
        if (user == null) {
            return;
        }

        Picasso.get().load(user.getAvatarUrl()).into((android.widget.ImageView) byId(footer, R.id.skz_home_footer_avatar));

        TextView ticketzBox = byId(footer, R.id.skz_home_footer_ticketz);
        TextView zBox = byId(footer, R.id.skz_home_footer_z);
        zBox.setOnClickListener(storeListener);
        ticketzBox.setOnClickListener(ticketzListener);
        // Without ticketz info the ticketz text keeps its layout value.
        if (user.getTicketzInfo() != null) {
            ticketzBox.setText(EMPTY_VALUE + NumberUtils.formatTicketz(user.getTicketzInfo().getBalance()));
        }
        zBox.setText(user.getZBalance() + EMPTY_VALUE);
        setupCash(footer);
    }
    /**
     * Pops two back-stack entries before opening the Store destination.
     */
    public View.OnClickListener storeListener = v -> {
        getFragmentManager().popBackStack();
        getFragmentManager().popBackStack();
        HomeActivity.getHomeActivity().gotoDestination("Store", null, null);
    };

    /**
     * Pops two back-stack entries before handing off to LanravoModule.
     */
    public View.OnClickListener ticketzListener = v -> {
        getFragmentManager().popBackStack();
        getFragmentManager().popBackStack();
        LanravoModule.pushTicketzOTA();
    };


    @Override
    public String getTitle() {
        return getString(R.string.skz_user_balance_title);
    }

    @Override
    public void success(Transaction[] transactions, Response response) {
        ContraUtils.log(this.getClass().getSimpleName(), "d", "TRANSACTION LENGTH= " + transactions.length);
        // An empty page changes nothing. During paging it also leaves isUpdate set, so no more
        // page requests are made until the filter changes. An empty first page keeps the list
        // hidden.
        if (transactions.length != 0) {
            balanceListView.setVisibility(View.VISIBLE);
            getTransactionsForListView(transactions);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        ContraUtils.log(this.getClass().getSimpleName(), "e", "FAILURE GET TRANSACTIONS INFO = " + error.toString());
        // A failed next-page request only clears the pending flag, so scrolling to the end can
        // request it again; a failed first page shows an empty list.
        if (isUpdate) {
            isUpdate = false;
            return;
        }
        balanceItemAdapter = new BalanceItemAdapter(rootView.getContext(), new ArrayList<>());
        if (balanceListView != null) {
            balanceListView.setAdapter(balanceItemAdapter);
        }
    }
}
