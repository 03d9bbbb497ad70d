/*
 * Button whose typeface is picked by name and fetched from the shared FontManager. The name comes
 * from the fontName attribute in XML or later from setFont. Every constructor runs init, which
 * gets the manager before any font is applied.
 */
package com.lanravo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.lanravo.R;
import com.lanravo.util.FontManager;

public class FontButton extends AppCompatButton {
  FontManager manager;

  public FontButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs);
  }

  public FontButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  public FontButton(Context context) {
    super(context);
    init(null);
  }

  private void init(AttributeSet attrs) {
    manager = FontManager.instance(getContext());
    if (attrs != null) {
      // Reads the same styleable set the text views use, so one fontName attribute serves all of
      // them.
      TypedArray a =
          getContext().obtainStyledAttributes(attrs, R.styleable.Lanravo_FontTextView);
      String fontName = a.getString(R.styleable.Lanravo_FontTextView_fontName);
      setFont(fontName);
      // The font name is already copied out, so the TypedArray can be returned to the pool.
      a.recycle();
    }
  }

  public void setFont(String fontName) {
    // A null name keeps the current typeface, and the layout editor preview skips font loading.
    if (fontName != null && !isInEditMode()) {
      setTypeface(manager.getFont(fontName));
    }
  }
}
