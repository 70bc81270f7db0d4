/*
 * Builds a vertical, centered layout with a spacer above a name field and adds it to
 * Engine.rootLayout. The layout and field are kept in Engine.highScoreLayout and
 * Engine.highScoreNameField, so RemoveNameFieldRunnable can later take the layout off again.
 */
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

  public final void run() {
    Engine.highScoreLayout = new LinearLayout(Engine.activity);
    Engine.highScoreLayout.setOrientation(LinearLayout.VERTICAL);
    Engine.highScoreLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
    // spacer places the name field below the listed rows
    View view = new View(Engine.activity);
    // The spacer is baseHeight plus one row height per entry in row plus half a row; for example,
    // baseHeight 40 with 10 rows of height 20 gives 40 + 200 + 10 = 250.
    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Engine.baseHeight + row.length * height + (height >> 1));
    Engine.highScoreLayout.addView(view, layout);
    Engine.highScoreNameField = new EditText(Engine.activity);

    // Names are capped at 16 characters.
    Engine.highScoreNameField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
    Engine.highScoreNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

    // A saved playerName record prefills the field, with its bytes decoded in the platform default
    // charset; with no record the field starts empty.
    byte[] value = Engine.loadRecord("playerName");
    if (value != null) {
      Engine.highScoreNameField.setText(new String(value));
    }

    // The field width comes from the constructor, and its height wraps the content.
    layout = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
    Engine.highScoreLayout.addView(Engine.highScoreNameField, layout);
    Engine.rootLayout.addView(Engine.highScoreLayout);
  }
}
