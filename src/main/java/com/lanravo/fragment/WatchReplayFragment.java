/*
 * Plays a match's two recorded replays side by side, each in its own SurfaceView driven by its own
 * MyMediaPlayer and VideoControllerView, and shows the tournament's first-place prize or a "vs"
 * label between them. newInstance puts the match and an optional player list in the arguments;
 * onCreate requests the screen orientation and picks the current user's player; onCreateView
 * inflates the layout, calls videoSetup to give each player its replay URL and register surface
 * callbacks, and requests the tournament. When a surface is created its player is prepared
 * asynchronously, and onPrepared wires the controller, sizes the surface and starts playback.
 * onDestroyView releases both players, and the close button and back press request the exit
 * orientation before leaving.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.FullScreenVideoActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.LanravoCallback;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.BackStackMonitor;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.MyMediaPlayer;
import com.lanravo.util.VideoControllerView;
import com.lanravo.util.ViewUtils;
import com.lanravo.util.themeStyleManager.ThemeStyleManager;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit.LanravoError;

public class WatchReplayFragment extends Fragment implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, BackStackMonitor
{
    public static final int START_WATCH_REPLAY_CODE = 2456;
    public static final float VS_TEXT_SIZE          = 25f;
    private static final String NULL_REPLAY_STRING  = "https://media.example/replay/no_replay_found.mp4";
    /**
     * Evaluated once, when the class is initialised, so a later change to the preference does not
     * reach this class in the same process.
     */
    private static boolean isGameLandscape          = LanravoPreferences.instance().hasLandscapeGamePresentationOrientation();
    /**
     * Static, so it is shared by every instance and overwritten by each newInstance call; the most
     * recent call decides how back and close restore orientation.
     */
    private static boolean isFromPLOW               = false;
    private View mRootView;
    /**
     * Player for the current user's side, or for the first listed player when the user is not in
     * the match; created in videoSetup and set to null by cleanupPlayers and by toggleFullScreen.
     */
    private MyMediaPlayer myPlayer;
    /**
     * Player for the other side; replaced and nulled at the same points as myPlayer, and
     * surfaceCreated rebuilds both when both are null.
     */
    private MyMediaPlayer opponentPlayer;
    private FrameLayout myVideoFrameLayout;
    private SurfaceView myVideoSurfaceView;
    private FrameLayout opponentVideoFrameLayout;
    private SurfaceView opponentVideoSurfaceView;
    private SurfaceHolder myVideoHolder;
    private SurfaceHolder opponentVideoHolder;
    private LayoutInflater mInflater;
    private VideoControllerView myVideoController;
    private VideoControllerView opponentVideoController;
    private TextView winnerGetValue;
    private TextView myNameTextView;
    private TextView opponentNameTextView;
    private ImageView myAvatarImage;
    private ImageView opponentAvatarImage;
    private List<Player> playersArray;
    private User mUser;
    private Match mMatch;
    /**
     * Set in videoSetup to the last player routed to the opponent side; the share link needs it.
     */
    private Player mOpponent;
    /**
     * Chosen in onCreate and used for the middle id of the share link.
     */
    private Player mMyPlayer;
    /**
     * Host activity cast in onAttach; stays null when the host does not implement the interface.
     */
    onChangeFragmentsListener changeFragmentsListener;

    /**
     * Callback dismissSelf uses to leave when the host is neither HomeActivity nor launched with
     * plow_type 322 or 323.
     */
    public interface onChangeFragmentsListener
    {
        void showPLOW ();
    }

    /**
     * Players are later taken from the match itself, since no "players" argument is stored.
     */
    public static WatchReplayFragment newInstance (Match match, boolean isFromPLOW)
    {
        WatchReplayFragment f = new WatchReplayFragment();

        WatchReplayFragment.isFromPLOW = isFromPLOW;

        Bundle args = new Bundle();
        args.putParcelable("match", match);
        f.setArguments(args);
        return f;
    }

    /**
     * The supplied list is stored under "players" and, in onCreate, takes precedence over the
     * match's own players.
     */
    public static WatchReplayFragment newInstance (ArrayList<Player> players, Match match, boolean isFromPLOW)
    {
        WatchReplayFragment f = new WatchReplayFragment();

        WatchReplayFragment.isFromPLOW = isFromPLOW;

        Bundle args = new Bundle();
        args.putParcelable("match", match);
        args.putParcelableArrayList("players", players);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach (Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // A host that does not implement the interface is only logged, so the fragment still
            // attaches.
            changeFragmentsListener = (onChangeFragmentsListener) activity;
        }
        catch (ClassCastException e)
        {
            ContraUtils.log(getClass().getSimpleName(), "d", "Must implement onChangeEventListener");
        }
    }

    @Override
    public void onCreate (Bundle savedState)
    {
        // The orientation request is made on the home activity before super.onCreate; when the
        // preference is not landscape it forces sensor landscape, otherwise portrait, matching the
        // layout chosen in onCreateView.
        if(!isGameLandscape) {
            //  force landscape
            HomeActivity.getHomeActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            HomeActivity.getHomeActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedState);

        mMatch = getArguments().getParcelable("match");
        mUser = LanravoUserPreferences.instance(getActivity()).getUser();

        if(mMatch != null) {
            // Players come from the match first; a non-null "players" argument then replaces them.
            if(playersArray == null) {
                playersArray = mMatch.getPlayers();
            }
            if(getArguments().getParcelableArrayList("players") != null){
                playersArray = getArguments().getParcelableArrayList("players");
            }
            // If any listed name equals the signed-in username, the match's own lookup by user
            // picks my player; otherwise the first listed player stands for this side.
            if(hasMainUser()) {
                mMyPlayer = mMatch.getPlayerByUser(mUser);
            } else {
                mMyPlayer = playersArray.get(0);
            }
        } else {
            mMyPlayer = playersArray.get(0);
        }

    }

    @Override
    public boolean onBackPressed () {
        // Landscape is restored only when the game preference is landscape and the fragment was
        // opened with isFromPLOW; every other case returns to portrait. The method always returns
        // false.
        if(isGameLandscape && isFromPLOW) {
            HomeActivity.getHomeActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            HomeActivity.getHomeActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        return false;
    }

    /**
     * Routes each player's replay URL to one of the two media players and records the paths for
     * setDataToPlayer. With players [A, B] and a signed-in user C not among them, A fills the
     * empty my side and B goes to the opponent side; if the user is B, A becomes mOpponent and B
     * takes my side. With more than two players, videoOpponentPath and mOpponent end up holding
     * the last player routed to the opponent side.
     */
    public void videoSetup ()
    {
        myPlayer = new MyMediaPlayer();
        opponentPlayer = new MyMediaPlayer();
        String videoMyPath = "";
        String videoOpponentPath = "";
        for (Player player : playersArray)
        {
            // Falls back to NULL_REPLAY_STRING whenever the player has no replay URL.
            String url = NULL_REPLAY_STRING;

            // True for anyone but the signed-in user, and for everyone when the user is not in the
            // match.
            if (!(player.getName() != null && player.getName().equals(mUser.getUsername())) || !(hasMainUser()))
            {
                // Without a main user, only the first such player, found while videoMyPath is
                // still empty, fills my side.
                if (!hasMainUser() && (videoMyPath.length() == 0))
                {
                    if(player.getReplayUrl() != null) {
                        url = player.getReplayUrl();
                    }
                    myPlayer.setVideoURI(url);
                    videoMyPath = url;
                } else {
                    mOpponent = player;
                    if(player.getReplayUrl() != null) {
                        url = player.getReplayUrl();
                    }
                    opponentPlayer.setVideoURI(url);
                    videoOpponentPath = url;
                }
            } else
            {
                if(player.getReplayUrl() != null) {
                    url = player.getReplayUrl();
                }
                myPlayer.setVideoURI(url);
                videoMyPath = url;
            }
        }

        // Controllers are created per side here, but only attached to a player and an anchor once
        // onPrepared runs.
        myVideoController = new VideoControllerView(myVideoSurfaceView.getContext());
        opponentVideoController = new VideoControllerView(opponentVideoSurfaceView.getContext());

        myVideoHolder = myVideoSurfaceView.getHolder();
        // This fragment receives surface events for both holders, so surfaceCreated has to tell
        // the two apart.
        myVideoHolder.addCallback(this);

        opponentVideoHolder = opponentVideoSurfaceView.getHolder();
        opponentVideoHolder.addCallback(this);

        setDataToPlayer(myPlayer, videoMyPath);
        setDataToPlayer(opponentPlayer, videoOpponentPath);

        // Tapping either video frame shows that side's controller.
        myVideoFrameLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                myVideoController.show();
            }
        });
        opponentVideoFrameLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                opponentVideoController.show();
            }
        });
    }

    /**
     * Scans every player and reports whether any name equals the signed-in username; mUser must be
     * set, and players with a null name never match.
     */
    private boolean hasMainUser() {
        Boolean hasMainUser = false;

        for (Player player : playersArray){

            if(player.getName() != null && player.getName().equals(mUser.getUsername())) {
                hasMainUser = true;
            }
        }

        return hasMainUser;
    }

    /**
     * Gives the player its source with a "Cache-control: no-cache" header, music audio stream and
     * this fragment as prepared and error listener. Any exception is only logged and not rethrown,
     * so setup of the other side and of the view carries on.
     */
    private void setDataToPlayer(MyMediaPlayer player, String videoPath)
    {
        try
        {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Cache-control", "no-cache");

            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(getActivity(), Uri.parse(videoPath), headers);
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
        }
        catch (Exception e)
        {
            ContraUtils.log(getClass().getSimpleName(), "e", e.getStackTrace().toString());
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // The "_land" layout goes with the forced landscape requested in onCreate when the
        // preference is not landscape.
        if(!isGameLandscape) {
            mRootView = inflater.inflate(R.layout.fragment_watch_replay_land, null, false);
        } else {
            mRootView = inflater.inflate(R.layout.fragment_watch_replay, null, false);
        }
        mInflater = inflater;

        // The surfaces and frames must be looked up before videoSetup, which reads all four.
        myVideoSurfaceView = ViewUtils.byId(mRootView, R.id.my_video_surface_view);
        myVideoFrameLayout = ViewUtils.byId(mRootView, R.id.my_video_frame_layout);
        opponentVideoSurfaceView = ViewUtils.byId(mRootView, R.id.opponent_video_surface_view);
        opponentVideoFrameLayout = ViewUtils.byId(mRootView, R.id.opponent_video_frame_layout);

        videoSetup();

        myNameTextView = ViewUtils.byId(mRootView, R.id.myNameTextView);
        opponentNameTextView = ViewUtils.byId(mRootView, R.id.opponentNameTextView);
        myAvatarImage = ViewUtils.byId(mRootView, R.id.myAvatarImage);
        opponentAvatarImage = ViewUtils.byId(mRootView, R.id.opponentAvatarImage);

        Button closeButton = ViewUtils.byId(mRootView, R.id.closeButton);
        Button shareButton = ViewUtils.byId(mRootView, R.id.shareButton);

       winnerGetValue = ViewUtils.byId(mRootView, R.id.winnerGetValue);

        // Hidden until a Z or cash prize is known, so a tournament without one shows only the "vs"
        // label.
        winnerGetValue.setVisibility(View.GONE);

        // Asynchronous; on success the prize area is filled, on failure the error is only logged
        // and the prize stays hidden.
        LanravoApplicationDelegate.getApiClient().api().getTournament(mMatch.getTournamentId(), new LanravoCallback<Tournament>(getActivity())
        {
            @Override
            public void success (final Tournament tournament)
            {
                updatePrizeAmount(tournament);
            }

            @Override
            public void failure (LanravoError lanravoError)
            {
                ContraUtils.log(getClass().getSimpleName(), "e", lanravoError, "Get Tournament error");
            }
        });

        closeButton.setOnClickListener(new PLOWListener());
        shareButton.setOnClickListener(new ShareListener());

        return mRootView;
    }

    /**
     * Picks the prize display in priority order: a custom prize shows "vs", then a Z prize, then a
     * cash prize, and any other tournament shows "vs".
     */
    private void updatePrizeAmount(Tournament tournament)
    {
        if (tournament.isCustomPrize())
        {
            displayVS();
        }
        else if (tournament.isZ())
        {
            setZPrize(tournament);
        }
        else if (tournament.isCash())
        {
            setCashPrize(tournament);
        }
        else
        {
            displayVS();
        }
    }

    /**
     * Reuses the "winner gets" title as a centred "vs" label in the larger VS_TEXT_SIZE and the
     * secondary theme font.
     */
    private void displayVS()
    {
        FontTextView winnerGetsTitle = ViewUtils.byId(mRootView, R.id.winnerGetsTitle);
        winnerGetsTitle.setText(R.string.skz_vs);
        winnerGetsTitle.setTextSize(VS_TEXT_SIZE);
        winnerGetsTitle.setTypeface(ThemeStyleManager.getFontSecondary(getContext()));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) winnerGetsTitle.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        winnerGetsTitle.setLayoutParams(params);
    }

    /**
     * Shows the practice currency string followed by the first-place Z prize, in the theme's Z
     * text colour; with no prizes it falls back to "vs".
     */
    private void setZPrize(Tournament tournament)
    {
        Tournament.Prize firstPlacePrize = getFirstPlacePrize(tournament);
        if (firstPlacePrize == null)
        {
            displayVS();
            return;
        }

        winnerGetValue.setVisibility(View.VISIBLE);

        String zPrize = String.format(Locale.getDefault(),"%s %s", ThemeStyleManager.getPracticeCurrencyString(), firstPlacePrize.getZPrize());
        winnerGetValue.setText(zPrize);
        winnerGetValue.setTextColor(ThemeStyleManager.getTextColorZ());
    }

    private void setCashPrize(Tournament tournament)
    {
        Tournament.Prize firstPlacePrize = getFirstPlacePrize(tournament);
        if (firstPlacePrize == null)
        {
            displayVS();
            return;
        }

        winnerGetValue.setVisibility(View.VISIBLE);

        // A first-place cash prize of 12.5 formats as "$12.50" in an English locale; the default
        // locale also decides the decimal separator.
        String firstPlaceCashAmount = String.format(Locale.getDefault(),"$%.2f", firstPlacePrize.getCashPrize());
        winnerGetValue.setText(firstPlaceCashAmount);
    }

    /**
     * Sorts the returned prize list by the natural order of Tournament.Prize and returns its first
     * element, or null for a null or empty list.
     */
    private Tournament.Prize getFirstPlacePrize(Tournament tournament)
    {
        List<Tournament.Prize> prizes = tournament.getPrizes();

        if (prizes == null || prizes.size() <= 0)
        {
            return null;
        }

        Collections.sort(prizes);
        return prizes.get(0);
    }

    /**
     * Expects both players to be present; it releases them and clears the fields, which is what
     * makes surfaceCreated rebuild them later.
     */
    public void cleanupPlayers ()
    {
        myPlayer.release();
        opponentPlayer.release();
        myPlayer = null;
        opponentPlayer = null;
        myVideoController = null;
    }

    @Override
    public void onDestroyView ()
    {
        super.onDestroyView();
        // Players are released together with the view, since their surfaces belong to it.
        cleanupPlayers();
    }

    private void setupVideoParameters()
    {
        if(!isGameLandscape) {
            mInflater.inflate(R.layout.fragment_watch_replay_land, null, false);
        } else {
            mInflater.inflate(R.layout.fragment_watch_replay, null, false);
        }

        // Applies the same side assignment as videoSetup to names and avatars: the user's own
        // entry, or without a main user the first listed player, fills my side and every other
        // player fills the opponent side.
        for (Player player : playersArray)
        {
            if ((player.getName() != null && player.getName().equals(mUser.getUsername())) && (hasMainUser()))
            {
                myNameTextView.setText(player.getName());
                if(player.getAvatarUrl() != null) {
                    Picasso.get().load(player.getAvatarUrl()).fit().into((ImageView) ViewUtils.byId(myAvatarImage, R.id.myAvatarImage));
                }
            } else if (!hasMainUser() && (player == playersArray.get(0)))
            {
                myNameTextView.setText(player.getName());
                if(player.getAvatarUrl() != null) {
                    Picasso.get().load(player.getAvatarUrl()).fit().into((ImageView) ViewUtils.byId(myAvatarImage, R.id.myAvatarImage));
                }
            } else
            {
                // An opponent without a name is shown as "Challenger".
                if(player.getName() != null) {
                    opponentNameTextView.setText(player.getName());
                } else {
                    opponentNameTextView.setText("Challenger");
                }
                // The avatar is loaded only for a non-empty URL other than
                // "lanravo-generic-avatar", so the layout's default image stays for placeholders.
                if(player.getAvatarUrl() != null && (player.getAvatarUrl().length() > 0) && !(player.getAvatarUrl().equals("lanravo-generic-avatar"))) {
                    Picasso.get().load(player.getAvatarUrl()).fit().into((ImageView) ViewUtils.byId(opponentAvatarImage, R.id.opponentAvatarImage));
                }
            }
        }
    }

    /**
     * Does nothing once detached. HomeActivity and hosts started with plow_type 322 or 323 go
     * back; a missing extra reads as 321 and, like any other value, hands control to showPLOW on
     * the listener.
     */
    public void dismissSelf() {
        Activity context = getActivity();
        if(context != null) {
            if (context instanceof HomeActivity) {
                context.onBackPressed();
            } else if (context.getIntent().getIntExtra("plow_type", 321) == 323 ||
                    context.getIntent().getIntExtra("plow_type", 321) == 322) {
                getActivity().onBackPressed();
            } else {
                changeFragmentsListener.showPLOW();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both players may be null after toggleFullScreen released them, so the full-screen flags
        // are reset only when both exist.
        if((myPlayer != null) && (opponentPlayer != null)) {
            myPlayer.setFullScreen(false);
            opponentPlayer.setFullScreen(false);
        }

        // Runs on every resume, so names and avatars are refreshed after returning from another
        // screen.
        setupVideoParameters();
    }

    @Override
    public void surfaceDestroyed (SurfaceHolder holder)
    {

    }

    @Override
    public void surfaceCreated (SurfaceHolder holder)
    {
        // Both players are null after toggleFullScreen or cleanupPlayers; videoSetup then builds
        // fresh ones before this surface is matched.
        if((myPlayer == null) && (opponentPlayer == null)) {
            videoSetup();
        }
        // The surface is matched to a side by comparing its string form with each stored holder's;
        // exceptions from prepareAsync are swallowed and, on success, onPrepared follows.
        if (holder.toString().equalsIgnoreCase(myVideoHolder.toString()))
        {
            myPlayer.setDisplay(holder);
            try
            {
                myPlayer.prepareAsync();
            }
            catch(Exception e)
            {

            }
        } else if (holder.toString().equalsIgnoreCase(opponentVideoHolder.toString()))
        {
            opponentPlayer.setDisplay(holder);
            try
            {
                opponentPlayer.prepareAsync();
            } catch(Exception e) {

            }
        }
    }

    @Override
    public boolean onError (MediaPlayer mediaPlayer, int what, int extra)
    {
        // Only logs the codes; returning false reports the error to MediaPlayer as not handled.
        ContraUtils.log(getClass().getSimpleName(), "i", "Load error: " + what + " extra: " + extra);
        return false;
    }

    @Override
    public void surfaceChanged (SurfaceHolder holder, int format, int width, int height)
    {
    }

    /**
     * Runs once per player; the prepared player is matched to a side by comparing string forms,
     * marked as prepared, and its controller is then bound to it.
     */
    @Override
    public void onPrepared(final MediaPlayer mp)
    {
        if (getActivity() != null && mp != null)
        {
            VideoControllerView currentController = new VideoControllerView(getActivity());
            MyMediaPlayer currentMediaPlayer = new MyMediaPlayer();

            // The null checks cover the players having been released before preparation finished.
            if (myPlayer != null && mp.toString().equalsIgnoreCase(myPlayer.toString()))
            {
                currentController = myVideoController;
                currentMediaPlayer = myPlayer;
                currentMediaPlayer.setIsPrepared(true);
            }
            else if (opponentPlayer != null && mp.toString().equalsIgnoreCase(opponentPlayer.toString()))
            {
                currentController = opponentVideoController;
                currentMediaPlayer = opponentPlayer;
                currentMediaPlayer.setIsPrepared(true);
            }

            final MyMediaPlayer finalCurrentMediaPlayer = currentMediaPlayer;

            // Playback controls call the prepared MediaPlayer directly, while the full-screen
            // state is read from and stored on the matched MyMediaPlayer.
            currentController.setMediaPlayer(new VideoControllerView.MediaPlayerControl()
            {
                @Override
                public void start ()
                {
                    mp.start();
                }

                @Override
                public void pause ()
                {
                    mp.pause();
                }

                @Override
                public int getDuration ()
                {
                    return mp.getDuration();
                }

                @Override
                public int getCurrentPosition ()
                {
                    try
                    {
                        // If the player is in a state that rejects the query, it is reset and the
                        // position requested again.
                        return mp.getCurrentPosition();
                    }
                    catch (IllegalStateException stateException)
                    {
                        mp.reset();
                        return mp.getCurrentPosition();
                    }
                }

                @Override
                public void seekTo (int i)
                {
                    mp.seekTo(i);
                }

                @Override
                public boolean isPlaying ()
                {
                    return mp.isPlaying();
                }

                @Override
                public int getBufferPercentage ()
                {
                    // No buffering progress is reported; the controller always receives 0.
                    return 0;
                }

                @Override
                public boolean canPause ()
                {
                    return true;
                }

                @Override
                public boolean canSeekBackward ()
                {
                    return true;
                }

                @Override
                public boolean canSeekForward ()
                {
                    return true;
                }

                @Override
                public boolean isFullScreen ()
                {
                    return finalCurrentMediaPlayer.isFullScreen();
                }

                // Entering full screen launches FullScreenVideoActivity with this side's URI, read
                // before anything is released, then stops, detaches and releases both inline
                // players; surfaceCreated rebuilds them when the surfaces return. The flag is
                // flipped on the captured player in both directions.
                @Override
                public void toggleFullScreen ()
                {
                    if (!isFullScreen())
                    {
                        FullScreenVideoActivity.showRemoteVideo(getActivity(), finalCurrentMediaPlayer.getVideoURI());

                        if(myPlayer.isPlaying()) {
                            myPlayer.stop();
                        }
                        if(opponentPlayer.isPlaying()) {
                            opponentPlayer.stop();
                        }

                        myVideoController.setMediaPlayer(null);
                        opponentVideoController.setMediaPlayer(null);
                        myPlayer.release();
                        opponentPlayer.release();
                        myPlayer = null;
                        opponentPlayer = null;
                    }
                    finalCurrentMediaPlayer.setFullScreen(!finalCurrentMediaPlayer.isFullScreen());
                }
            });

            // Sizing happens before start so the first frame already uses the adjusted surface.
            setProportionsForPlayers(mp);
            mp.start();
        }
    }

    /**
     * Works on my side by default and switches to the opponent side when mp matches
     * opponentPlayer, which must be non-null. The surface is only resized when the video's shape
     * matches the screen orientation; otherwise its current layout params are set back unchanged.
     */
    private void setProportionsForPlayers(MediaPlayer mp)
    {
        VideoControllerView currentController = myVideoController;
        FrameLayout currentFrameLayout = myVideoFrameLayout;
        SurfaceView currentSurfaceView = myVideoSurfaceView;

        if (mp.toString().equalsIgnoreCase(opponentPlayer.toString()))
        {
            currentController = opponentVideoController;
            currentFrameLayout = opponentVideoFrameLayout;
            currentSurfaceView = opponentVideoSurfaceView;
        }

        currentController.setAnchorView(currentFrameLayout);

        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        FrameLayout.LayoutParams videoSurfaceParams = (FrameLayout.LayoutParams) currentSurfaceView.getLayoutParams();

        // Fit the surface to a 3:4 / 4:3 box when the video matches the screen orientation
        if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) && (videoHeight > videoWidth))
        {
            // Integer division first: a frame height of 800 gives a width of (800 / 4) * 3 = 600,
            // and a height of 802 also gives 600.
            videoSurfaceParams.width = (currentFrameLayout.getHeight() / 4) * 3;
            videoSurfaceParams.height = currentFrameLayout.getHeight();
        } else if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) && (videoWidth > videoHeight))
        {
            // A landscape frame 1000 wide gives a surface of 1000 by (1000 / 4) * 3 = 750.
            videoSurfaceParams.width = currentFrameLayout.getWidth();
            videoSurfaceParams.height = (currentFrameLayout.getWidth() / 4) * 3;
        }
        currentSurfaceView.setLayoutParams(videoSurfaceParams);
    }

    /**
     * Logs a share event, builds a replay link from the configured share base URL, and offers it
     * through the system chooser as plain text.
     */
    private class ShareListener implements View.OnClickListener
    {
        @Override
        public void onClick (View v)
        {
            LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("WATCH_REPLAY_SHARE");
            final String PATH_SEPARATOR = "/";

            if (getActivity() != null)
            {
                ReplaySettings replaySettings = LanravoPreferences.instance(getActivity()).getReplaySettings();
                URL url;
                URI baseUri = null;
                try
                {
                    // A base URL that cannot be parsed is printed and leaves baseUri null, so the
                    // share quietly stops.
                    url = new URL(replaySettings.getShareBaseUrl());
                    baseUri = url.toURI();
                } catch(Exception e)
                {
                    e.printStackTrace();
                }

                if(baseUri == null) {
                    return;
                }

                // Appends match, my player and opponent ids to the base path; for a base path "/r"
                // and ids 15, 7 and 9 the result resolves to "/r/15/7/9" on the base URL's scheme
                // and host. mOpponent must have been set by videoSetup.
                URI finalUri = baseUri.resolve(baseUri.getPath() + PATH_SEPARATOR + mMatch.getId() + PATH_SEPARATOR + mMyPlayer.getId() + PATH_SEPARATOR + mOpponent.getId());

                if(finalUri == null) {
                    return;
                }

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                String finalUrl = finalUri.toString();
                if(finalUrl == null) {
                    finalUrl = NULL_REPLAY_STRING;
                }

                sendIntent.putExtra(Intent.EXTRA_TEXT, finalUrl);

                try
                {
                    // A device with no activity able to receive the text only logs the failure.
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.skz_share_title)));
                }
                catch (ActivityNotFoundException e)
                {
                    ContraUtils.log(getClass().getSimpleName(), "d", "Sharing error");
                }
            }
        }
    }

    /**
     * Close button handler: requests the same exit orientation as onBackPressed, then leaves
     * through dismissSelf.
     */
    private class PLOWListener implements View.OnClickListener
    {
        public void onClick (View v)
        {
            if(isGameLandscape && isFromPLOW) {
                HomeActivity.getHomeActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                HomeActivity.getHomeActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            dismissSelf();
        }
    }
}
