/*
 * Image view that shows a player's avatar loaded from a URL, cropped to fill its bounds. On tap,
 * it asks the React module to open that player's details.
 */
package com.lanravo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.react.modules.LanravoModule;
import com.squareup.picasso.Picasso;

public class AvatarImageView extends AppCompatImageView implements View.OnClickListener{
  private String mPlayerId;

  public AvatarImageView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // The view is its own listener, so every tap reaches onClick.
    setOnClickListener(this);
    setScaleType(ScaleType.CENTER_CROP);
  }

  public void setPlayerIdAndAvatar(String playerId, String avatarUrl) {
    mPlayerId = playerId;
    // fit() scales the image to the view's measured size. The player id is stored before the image
    // has loaded.
    Picasso.get().load(avatarUrl).fit().into(this);
  }

  @Override public void onClick(View view) {
    // Taps do nothing while the id is null or empty, or when the view is not hosted in
    // HomeActivity.
    if (mPlayerId != null && !mPlayerId.equalsIgnoreCase("") && getContext() instanceof HomeActivity) {
      WritableMap props = new WritableNativeMap();
      // The player id is sent under the key user_id.
      props.putString("user_id", mPlayerId);
      LanravoModule.getInstance();
      LanravoModule.sendShowPlayerDetails(props);
    }
  }
}
