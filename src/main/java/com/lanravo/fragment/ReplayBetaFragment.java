/*
 * Shows and edits replay beta settings, and keeps re-measuring how long a request to two servers
 * takes while the screen is on top. onCreateView loads the saved values into the fields and radio
 * buttons, wires the listeners, then starts two independent ping loops. Each loop times one
 * request on a worker thread, posts the elapsed seconds to the main thread, and schedules its next
 * run five seconds later. A loop ends at the first run where this fragment is no longer the one
 * shown under its id. The radio listener saves the recording mode on each click; the sync button
 * saves the edited numbers.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.model.ReplaySettings;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.ContraUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * fragmentId is filled in onCreateView, and the ping loops rely on it to tell whether this
 * fragment is still the one displayed.
 */
public class ReplayBetaFragment extends ThemeableFragment {

    private static final String UNAVAILABLE = "UNAVAILABLE";

    private View rootView;
    private long tsStartPing;
    private long wowzaStartPing;
    private TextView tsPingText;
    private TextView wowzaPingtext;
    private int fragmentId;

    /**
     * Clears the other two buttons so that only the clicked one stays checked. It then stores the
     * matching mode string, the same string that setupButtons reads back.
     */
    private View.OnClickListener mRadioOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LanravoPreferences preferences = LanravoPreferences.instance(getActivity());
            RadioButton selectedButton = (RadioButton) v;

            RadioButton serverControlled = (RadioButton) rootView.findViewById(R.id.radio_server_controlled);
            RadioButton alwaysOn = (RadioButton) rootView.findViewById(R.id.radio_always_on);
            RadioButton alwaysOff = (RadioButton) rootView.findViewById(R.id.radio_always_off);

            serverControlled.setChecked(selectedButton.getId() == R.id.radio_server_controlled);
            alwaysOn.setChecked(selectedButton.getId() == R.id.radio_always_on);
            alwaysOff.setChecked(selectedButton.getId() == R.id.radio_always_off);

            String setting;
            if (selectedButton.getId() == R.id.radio_server_controlled) {
                setting = "serverControlled";
            } else if (selectedButton.getId() == R.id.radio_always_on) {
                setting = "alwaysOn";
            } else {
                setting = "alwaysOff";
            }
            preferences.setReplayRecordingSetting(setting);
        }
    };

    /**
     * Does nothing when no ReplaySettings are stored. If any of the three integer fields fails to
     * parse (for example "12a"), it returns before the scale is set, and updateReplaySettings is
     * never called.
     */
    private View.OnClickListener mButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LanravoPreferences preferences = LanravoPreferences.instance(getActivity());
            ReplaySettings settings = preferences.getReplaySettings();
            if (settings != null) {
                EditText editBitRate = (EditText) rootView.findViewById(R.id.edit_bit_rate);
                EditText editFrameRate = (EditText) rootView.findViewById(R.id.edit_frame_rate);
                EditText editKeyFrame = (EditText) rootView.findViewById(R.id.edit_key_frame);
                EditText editScale = (EditText) rootView.findViewById(R.id.edit_scale);

                try {
                    settings.setBitRate(Integer.parseInt(editBitRate.getText().toString()));
                    settings.setFrameRate(Integer.parseInt(editFrameRate.getText().toString()));
                    settings.setKeyFrameInterval(Integer.parseInt(editKeyFrame.getText().toString()));
                } catch (NumberFormatException e) {
                    return;
                }
                settings.setScale(editScale.getText().toString());

                preferences.updateReplaySettings(settings);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_replay_beta, container, false);
        tsPingText = (TextView) rootView.findViewById(R.id.text_ts_ping);
        wowzaPingtext = (TextView) rootView.findViewById(R.id.text_wowza_ping);
        // This must come before startAPIPings, because the first ping checks this id.
        fragmentId = getId();
        setFragmentOverlayBackground();
        setupTextFields();
        setupButtons();
        startAPIPings();
        return rootView;
    }

    private void setFragmentOverlayBackground() {
        setupBackground(rootView, R.id.skz_fragment_replay_beta_background);
    }

    private void setupTextFields() {
        EditText editBitRate = (EditText) rootView.findViewById(R.id.edit_bit_rate);
        EditText editFrameRate = (EditText) rootView.findViewById(R.id.edit_frame_rate);
        EditText editKeyFrame = (EditText) rootView.findViewById(R.id.edit_key_frame);
        EditText editScale = (EditText) rootView.findViewById(R.id.edit_scale);
        EditText editPacketSize = (EditText) rootView.findViewById(R.id.edit_packet_size);

        // The packet size field always shows this placeholder and is never saved.
        editPacketSize.setText(UNAVAILABLE);

        LanravoPreferences preferences = LanravoPreferences.instance(getActivity());
        ReplaySettings settings = preferences.getReplaySettings();
        if (settings != null) {
            editBitRate.setText(String.valueOf(settings.getBitRate()));
            editFrameRate.setText(String.valueOf(settings.getFrameRate()));
            editKeyFrame.setText(String.valueOf(settings.getKeyFrameInterval()));
            editScale.setText(settings.getScale());
        } else {
            editBitRate.setText("0");
            editFrameRate.setText("0");
            editKeyFrame.setText("0");
            editScale.setText("0");
        }
    }

    private void setupButtons() {
        LanravoPreferences preferences = LanravoPreferences.instance(getActivity());
        RadioButton serverControlled = (RadioButton) rootView.findViewById(R.id.radio_server_controlled);
        RadioButton alwaysOn = (RadioButton) rootView.findViewById(R.id.radio_always_on);
        RadioButton alwaysOff = (RadioButton) rootView.findViewById(R.id.radio_always_off);
        Button buttonSync = (Button) rootView.findViewById(R.id.button_sync_settings);

        serverControlled.setOnClickListener(mRadioOnClickListener);
        alwaysOn.setOnClickListener(mRadioOnClickListener);
        alwaysOff.setOnClickListener(mRadioOnClickListener);
        buttonSync.setOnClickListener(mButtonOnClickListener);

        // Any stored value other than the two named modes falls through and checks "always off".
        String setting = preferences.getReplayRecordingSetting();
        if (setting.equals("serverControlled")) {
            serverControlled.setChecked(true);
        } else if (setting.equals("alwaysOn")) {
            alwaysOn.setChecked(true);
        } else {
            alwaysOff.setChecked(true);
        }
    }

    private void startAPIPings() {
        pingTS();
        pingWowza();
    }

    /**
     * Looks up this fragment's id in HomeActivity's fragment manager and compares the result by
     * identity. After the fragment is replaced, the lookup returns another fragment or null, and
     * the ping loop stops.
     */
    private boolean replayBetaIsBeingPresented() {
        return HomeActivity.getHomeActivity().getSupportFragmentManager().findFragmentById(fragmentId) == this;
    }

    /**
     * Sends a HEAD request to the stored host and port. If no ReplaySettings are stored, nothing
     * is posted back, so the label is not updated and this loop does not reschedule itself.
     */
    private void pingWowza() {
        if (!replayBetaIsBeingPresented()) return;
        if (getActivity() == null) {
            return;
        }
        ContraUtils.log("Replay Beta", "d", "Replay beta fragment is up and ping Wowza started");
        final Handler mainHandler = new Handler(getActivity().getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // This start time is written on the worker thread and read in the main-thread
                // runnable below.
                wowzaStartPing = System.currentTimeMillis();
                ReplaySettings settings = LanravoPreferences.instance(getActivity()).getReplaySettings();
                if (settings != null) {
                    String serverUrl = "http://" + settings.getHost() + ":" + settings.getPort();

                    try {
                        // Ping the server
                        URL apiURL = new URL(serverUrl);
                        executeRequest(apiURL, "HEAD");
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The elapsed time is posted even if the request threw, so a failure shows the
                    // time until the exception, up to the 30 second timeouts.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Milliseconds become seconds as a float, so 1234 ms is shown as
                            // "1.234".
                            float elapsed = (System.currentTimeMillis() - wowzaStartPing) / 1000F;
                            wowzaPingtext.setText(String.valueOf(elapsed));
                            // The next ping starts five seconds after the label is updated. One
                            // cycle therefore takes the request time plus five seconds.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pingWowza();
                                }
                            }, 5 * 1000);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Sends a GET to the availability path on the game server, on the same five-second cycle as
     * pingWowza. Unlike that loop, this one always posts a result and reschedules, because its URL
     * does not depend on stored ReplaySettings.
     */
    private void pingTS() {
        if (!replayBetaIsBeingPresented()) return;
        ContraUtils.log("Replay Beta", "d", "Replay beta fragment is up and ping TS started");
        final Handler mainHandler = new Handler(getActivity().getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                tsStartPing = System.currentTimeMillis();
                String serverUrl = LanravoPreferences.instance(getActivity()).getLanravoGameUrl();
                try {
                    // Ping the server
                    URL url = new URL(serverUrl);
                    // The leading slash makes the path replace any path in the game URL. A base
                    // ending in /api/v1 resolves to the same host with /status/available.
                    URL apiURL = new URL(url, "/status/available");
                    executeRequest(apiURL, "GET");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        float elapsed = (System.currentTimeMillis() - tsStartPing) / 1000F;
                        tsPingText.setText(String.valueOf(elapsed));
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pingTS();
                            }
                        }, 5 * 1000);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Opens a connection and returns once connect() completes. No response body is read, so the
     * measured time covers connecting, up to 30 seconds each for connect and read.
     */
    private void executeRequest(URL apiURL, String requestMethod) throws IOException {
        // Ping the server
        HttpURLConnection conn = (HttpURLConnection) apiURL.openConnection();
        conn.setReadTimeout(30000 /* milliseconds */);
        conn.setConnectTimeout(30000 /* milliseconds */);
        conn.setUseCaches(false);
        conn.setDoInput(true);
        conn.setRequestMethod(requestMethod);
        conn.connect();
    }
}
