/*
 * Shows a push message as a banner fragment that slides in and removes itself after DISPLAY_LENGTH
 * milliseconds. onCreate reads the PushMessage from the arguments and prepares a Handler and a
 * dismiss Runnable. onCreateView then picks the chat or plain layout, themes and fills it, wires
 * the gestures and schedules the timed removal. A tap on a message with navigation forwards it to
 * the host's NotificationCallback, and an upward fling just dismisses; both remove the fragment
 * through the home activity's fragment manager.
 */
package com.lanravo.fragment.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentManager;

import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.push.PushMessage;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.LanravoStyleManager;
import com.lanravo.util.themeStyleManager.ThemeStyleManager;

import java.util.Locale;

public class InAppNotification extends OverlayDialogFragment
{
	public static final String IN_APP_NOTIFICATION = "InAppNotification";

	public static final String DISPLAY_LENGTH_CLIENT_KEY = "inAppNotifications.displayLength";
	public static final String DISPLAY_INTERVAL_CLIENT_KEY = "inAppNotifications.displayInterval";
	public static final String ARG_PUSH_MSG = "push_message";

	/**
	 * Both values are set once, in the static block, when the class loads, so later changes to the
	 * client properties do not reach an already loaded class.
	 */
	public static final int DISPLAY_LENGTH;
	public static final int DISPLAY_INTERVAL;
	private Handler mHandler;
	private NotificationCallback mCallback;
	private Runnable mDismissRunnable;
	private PushMessage mMessage;

	/**
	 * Receives events from the GestureDetector that addTouchListener attaches to the banner root.
	 */
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			Log.i(IN_APP_NOTIFICATION, "onSingleTapUp: Initiate Deep Linking");

			// A tap does nothing unless a callback is attached and the message carries navigation.
			// Clearing mCallback afterwards keeps a following fling from reporting the early
			// dismissal a second time.
			if (mCallback != null && mMessage.navigation != null )
			{
				mCallback.navigatePushMessage(mMessage);
				mCallback.notificationDismissedEarly();
				mCallback = null;
				dismissToastView();
			}

			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// Counts as an upward swipe only when the finger moved up more than 160 px at over 300
			// px/s vertically. For example, a fling from y=400 to y=200 at 500 px/s gives 200 >
			// 160 and 500 > 300, so the banner dismisses.
			if (e1.getY() - e2.getY() > 160 && Math.abs(velocityY) > 300)
			{
				// top swipe
				if (mCallback != null)
				{
					mCallback.notificationDismissedEarly();
				}
				dismissToastView();
			}
			return false;
		}
	};

	static
	{
		// A property value of -1 means unset, so it falls back to 5000 ms for the display length
		// and 2000 ms for the interval.
		final int length = LanravoPreferences.getIntClientProperty(DISPLAY_LENGTH_CLIENT_KEY);
		final int interval = LanravoPreferences.getIntClientProperty(DISPLAY_INTERVAL_CLIENT_KEY);
		DISPLAY_LENGTH = length == -1 ? 5000 : length;
		DISPLAY_INTERVAL = interval == -1 ? 2000 : interval;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final Bundle arguments = getArguments();
		// The fragment must be created with ARG_PUSH_MSG in its arguments, because onCreateView
		// reads mMessage fields without a null check.
		mMessage = arguments.getParcelable(ARG_PUSH_MSG);
		mHandler = new Handler();
		mDismissRunnable = new Runnable() {
			@Override
			public void run()
			{
				dismissToastView();
			}
		};
	}


	@Override
	public void onAttach(final Context context)
	{
		super.onAttach(context);
		// The callback is taken only from a host that implements NotificationCallback. Otherwise
		// taps do nothing, and flings dismiss without telling anyone.
		if (context instanceof NotificationCallback)
		{
			mCallback = (NotificationCallback) context;
		}
	}

	public static void show(
			final InAppNotification inAppNotification,
			final FragmentManager fragmentManager,
			final @IdRes int containerId
	)
	{
		// If either argument is null, nothing is shown. commitAllowingStateLoss lets the add go
		// through even after the host has saved its state.
		if (fragmentManager != null && inAppNotification != null)
		{
			fragmentManager.beginTransaction()
					.setCustomAnimations(R.anim.abc_slide_in_top, R.anim.abc_slide_out_top)
					.add(containerId, inAppNotification)
					.commitAllowingStateLoss();
		}
	}

	@Override
	public View onCreateView(
			final LayoutInflater inflater,
			final ViewGroup container,
			final Bundle savedInstanceState
	)
	{
		View view;
		// The action is compared case-insensitively against "showChat" to choose the chat layout.
		// A null action would throw here.
		final boolean showChatNotification = mMessage.action.equalsIgnoreCase("showChat");

		if(showChatNotification){
			view = inflater.inflate(
					R.layout.fragment_chat_in_app_notification,
					container,
					false
			);
		}else{
			view = inflater.inflate(R.layout.fragment_in_app_notification, container, false);
		}

		themeViews(view, showChatNotification);
		setTextContent(view, showChatNotification);
		addTouchListener(view);

		// The timed removal is scheduled each time the view is created. dismissEarly is the only
		// place that cancels it.
		mHandler.postDelayed(mDismissRunnable, DISPLAY_LENGTH);
		return view;
	}

	/**
	 * Only the chat layout is tinted from the theme. The plain layout keeps the styling from its
	 * XML.
	 */
	private void themeViews(View view, boolean isChatNotification) {

		if(isChatNotification){
			final LinearLayout header = byId(view, R.id.skz_chat_notification_header);
			final ImageView headerIcon = byId(view, R.id.skz_notification_icon);
			final TextView headerName = byId(view, R.id.skz_chat_notification_header_text);
			final LinearLayout messageContainer = byId(view, R.id.skz_chat_notification_message_container);
			final TextView title = byId(view, R.id.skz_notification_title);
			final TextView message = byId(view, R.id.skz_notification_message);

			//Set the ViewPrimaryColor to the header
			header.setBackgroundColor(ThemeStyleManager.getViewPrimaryColor());

			Drawable background = headerIcon.getBackground();
			// The header icon background is tinted with a lightened primary color in LIGHTEN mode,
			// and then the icon itself gets the tab highlight color.
			background.setColorFilter(LanravoStyleManager.lightenColor(ThemeStyleManager.getViewPrimaryColor()), PorterDuff.Mode.LIGHTEN);
			headerIcon.setBackground(background);

			headerIcon.setColorFilter(ThemeStyleManager.getTabHighlightColor()); //Applies tab highlight color to the header icon.

			headerName.setTextColor(ThemeStyleManager.getTextColorPrimary());

			//Set the ViewSecondaryColor to the message
			messageContainer.setBackgroundColor(ThemeStyleManager.getViewSecondaryColor());

			title.setTextColor(ThemeStyleManager.getTextColorSecondary());
			message.setTextColor(ThemeStyleManager.getTextColorSecondary());
		}
	}

	private void setTextContent(View view, boolean isChatNotification) {

		final TextView notificationTitle = byId(view, R.id.skz_notification_title);
		final ImageView notificationIcon = byId(view, R.id.skz_notification_icon);
		notificationTitle.setText(mMessage.title);

		final TextView notificationMessage = byId(view, R.id.skz_notification_message);
		if (mMessage.message != null)
		{
			notificationMessage.setText(mMessage.message);
		}
		else
		{
			notificationMessage.setVisibility(View.GONE);
		}

		// A positive message icon is a drawable resource id. It is applied only to the plain
		// layout, because the chat layout keeps its themed header icon.
		if (mMessage.icon > 0 && !isChatNotification)
		{
			ContraUtils.log(
					getClass().getSimpleName(),
					"d",
					String.format("Icon: %s", getResources().getResourceEntryName(mMessage.icon))
			);
			notificationIcon.setImageDrawable(getResources().getDrawable(mMessage.icon));
		}
		else if(!isChatNotification)
		{
			notificationIcon.setVisibility(View.GONE);
		}
	}

	private void addTouchListener(View view) {
		final LinearLayout root = byId(view, R.id.skz_notification_root);
		final GestureDetector gestureDetector = new GestureDetector(getContext(), gestureListener);

		root.setOnTouchListener(
				new View.OnTouchListener()
				{
					@SuppressLint ("ClickableViewAccessibility")
					@Override
					public boolean onTouch(final View v, final MotionEvent event)
					{
						// Always returns true, so the root takes every touch and the gesture
						// detector alone decides what a tap or fling does.
						gestureDetector.onTouchEvent(event);
						return true;
					}
				}
		);
	}

	public void dismissToastView()
	{
		// Removal uses the static HomeActivity instance rather than this fragment's own manager.
		// If there is no such activity, the banner stays.
		final HomeActivity homeActivity = HomeActivity.getHomeActivity();
		if (homeActivity != null && homeActivity.getSupportFragmentManager() != null)
		{
			homeActivity.getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.abc_slide_in_top, R.anim.abc_slide_out_top)
					.remove(this)
					.commitAllowingStateLoss();
		}
	}

	public void dismissEarly()
	{
		// Removes the pending timed dismissal so the Runnable does not run again after the
		// fragment is gone.
		mHandler.removeCallbacks(mDismissRunnable);
		dismissToastView();
	}

	@Override
	public String toString()
	{
		return String.format(
				Locale.getDefault(),
				"InAppNotification: Callback: %s, Handler: %s, Runnable: %s, %s",
				mCallback == null ? "null" : mCallback.toString(),
				mHandler == null ? "null" : mHandler.toString(),
				mDismissRunnable == null ? "null" : mDismissRunnable.toString(),
				mMessage == null ? "null" : mMessage.toString()
		);
	}

	public interface NotificationCallback
	{
		void notificationDismissedEarly();

		void navigatePushMessage(PushMessage pushMessage);
	}
}
