/*
 * Shows a full-screen congratulation for one trophy, with its picture loaded by Picasso and its
 * name. The trophy travels in the fragment arguments as a Parcelable and is read back in onCreate.
 * Tapping the next control dismisses the dialog.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.model.Trophy;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;

/**
 * A dialog that congratulates the user on getting a trophy
 */
public class TrophiesCongratulationsFragment extends OverlayDialogFragment implements
        View.OnClickListener {
    /**
     * Bundle key for the Parcelable trophy.
     */
    private static final String TROPHY = ".trophy";
    private Trophy trophy;

    public static TrophiesCongratulationsFragment newInstance(Trophy trophy) {
        TrophiesCongratulationsFragment fragment = new TrophiesCongratulationsFragment();

        // Keeping the trophy in the arguments lets onCreate read it back when the fragment is
        // recreated.
        fragment.setArguments(new Bundle());
        fragment.getArguments().putParcelable(TROPHY, trophy);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen(true);

        // The fragment must come from newInstance; otherwise getArguments() is null here.
        trophy = getArguments().getParcelable(TROPHY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setFullscreen(true);

        View root = inflater.inflate(R.layout.skz_trophies_modal_congratulations, container, false);

        ImageView infoIcon = byId(root, R.id.skz_trophies_congratulations_icon);

        Picasso.get().load(trophy.getPictureUrl()).into(infoIcon);

        FontTextView trophyName = byId(root, R.id.skz_trophies_congratulations_trophy_name);
        trophyName.setText(trophy.getName());

        // This fragment is the click listener, and its onClick dismisses the dialog for any view.
        byIdWithClick(root, R.id.skz_trophies_congratulations_next, this);

        return root;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
