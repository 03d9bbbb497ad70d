/*
 * Binds a list of balance entries to list rows, reusing a recycled row view when the list supplies
 * one and inflating a new one otherwise.
 */
package com.lanravo.userBalance;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class BalanceItemAdapter extends ArrayAdapter<BalanceItem> {

    public BalanceItemAdapter(Context context, List<BalanceItem> balanceItemList) {
        super(context, 0, balanceItemList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BalanceItemView view = (BalanceItemView) convertView;
        if (view == null) {
            view = BalanceItemView.inflate(parent);
        }
        view.setBalanceItem(getItem(position));
        //Highlight items that have a color set
        if (getItem(position).color != Color.TRANSPARENT) {
            view.setBackgroundColor(Color.LTGRAY);
        } else {
            view.setBackgroundColor(Color.WHITE);
        }
        return view;
    }
}
