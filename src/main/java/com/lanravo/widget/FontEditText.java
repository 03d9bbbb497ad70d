/*
 * Edit text with the same named-font setup as the button, plus a hook that reports key events
 * before the input method handles them. The listener is optional and can be replaced at any time.
 * It only observes events, because the superclass result is always returned.
 */
package com.lanravo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.lanravo.R;
import com.lanravo.util.FontManager;

public class FontEditText extends AppCompatEditText {
  FontManager manager;
  private KeyImeChange keyImeChangeListener;

  public FontEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs);
  }

  public FontEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  public FontEditText(Context context) {
    super(context);
    init(null);
  }

  /**
   * Gets the manager first, because setFont below depends on it.
   */
  private void init(AttributeSet attrs) {
    manager = FontManager.instance(getContext());
    if (attrs != null) {
      TypedArray a =
          getContext().obtainStyledAttributes(attrs, R.styleable.Lanravo_FontTextView);
      String fontName = a.getString(R.styleable.Lanravo_FontTextView_fontName);
      setFont(fontName);
      a.recycle();
    }
  }

  public void setFont(String fontName) {
    // A null name leaves the typeface unchanged, and the editor preview loads no fonts.
    if (fontName != null && !isInEditMode()) {
      setTypeface(manager.getFont(fontName));
    }
  }

  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    // With no listener set, events go straight to the default handling.
    if (keyImeChangeListener != null) {
      keyImeChangeListener.onKeyIme(keyCode, event);
    }
    // The listener's call has no effect on whether the key is consumed.
    return super.onKeyPreIme(keyCode, event);
  }

  /**
   * Passing null stops the reporting.
   */
  public void setKeyImeChangeListener(KeyImeChange listener) {
    keyImeChangeListener = listener;
  }

  /**
   * Callback receiving each key code and event that arrives before the input method sees it.
   */
  public interface KeyImeChange {
    void onKeyIme(int keyCode, KeyEvent event);
  }
}
