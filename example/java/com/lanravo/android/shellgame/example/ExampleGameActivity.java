package com.lanravo.android.shellgame.example;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.Lanravo;
import com.lanravo.LanravoActivity;

import java.math.BigDecimal;

/**
 * The example game: Play opens the SDK; when the SDK starts it with a match, a round is a number of
 * taps, and Submit reports it as the score (Abort gives the match up).
 */
public class ExampleGameActivity extends LanravoActivity {

    /** The id of the game's view: the SDK moves it into its replay presentation during a match. */
    public static final int GAME_VIEW_ID = 1;

    /**
     * Counts taps in the current round only; nothing resets it, because a round lasts as long as
     * this activity.
     */
    private int mTaps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        // The SDK finds the game's view by this id, so it has to be set before the layout becomes
        // the content view.
        layout.setId(GAME_VIEW_ID);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        layout.addView(title);
        // Match mode needs both the start extra and match info from the SDK; if either is missing,
        // the screen falls back to the Play menu.
        if (getIntent().getBooleanExtra(START_MATCH_INTENT_EXTRA, false)
                && Lanravo.getMatchInfo(this) != null) {
            title.setText("Match " + Lanravo.getMatchInfo(this).getId() + ": tap, then submit");
            // Pre-increment, so the title shows the count including this tap.
            addButton(layout, "Tap", () -> title.setText("Taps: " + ++mTaps));
            // The score is the tap count at the moment of Submit, e.g. 12 taps report BigDecimal
            // 12.
            addButton(layout, "Submit", () -> Lanravo.reportScore(this, new BigDecimal(mTaps)));
            addButton(layout, "Abort", () -> Lanravo.abortMatch(this));
        } else {
            title.setText("Example game");
            addButton(layout, "Play", () -> Lanravo.launch(this));
        }
        setContentView(layout);
    }

    private void addButton(LinearLayout layout, String text, Runnable onClick) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> onClick.run());
        layout.addView(button);
    }
}
