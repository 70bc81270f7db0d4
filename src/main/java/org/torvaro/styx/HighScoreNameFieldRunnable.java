package org.torvaro.styx;

import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public final class HighScoreNameFieldRunnable implements Runnable {

  public final byte[][] row;
  public final int height;
  public final int width;

  public HighScoreNameFieldRunnable(byte[][] row, int height, int width) {
    this.row = row;
    this.height = height;
    this.width = width;
  }

  /**
   * Same layout as the plain name field, but placed under the score rows and using the given
   * width.
   */
  public final void run() {
    Game.highScoreLayout = new LinearLayout(Game.activity);
    Game.highScoreLayout.setOrientation(LinearLayout.VERTICAL);
    Game.highScoreLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
    // spacer places the name field below the listed rows
    View view = new View(Game.activity);
    // Spacer height is baseHeight plus one row per entry plus half a row, e.g. 40 + 5*20 + 10 =
    // 150.
    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Game.baseHeight + row.length * height + (height >> 1));
    Game.highScoreLayout.addView(view, layout);
    Game.highScoreNameField = new EditText(Game.activity);

    Game.highScoreNameField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
    Game.highScoreNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

    // Prefills the last saved player name when one is stored.
    byte[] value = Game.readRecord("playerName");
    if (value != null) {
      Game.highScoreNameField.setText(new String(value));
    }

    layout = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
    Game.highScoreLayout.addView(Game.highScoreNameField, layout);
    Game.rootLayout.addView(Game.highScoreLayout);
  }
}
