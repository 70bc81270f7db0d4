package org.torvaro.styx;

import java.util.ArrayList;

public final class HighScoresLoader implements Runnable {

  public final void run() {
    try {
      // The top score is read only when the header has exactly name, upper name and score.
      ArrayList<String> list = Engine.readTopScoreHeader();
      if (list != null && list.size() == 3) {
        Engine.topName = list.get(0).getBytes();
      Engine.topNameUpper = list.get(1).toUpperCase().getBytes();
      // low 16 bits hold the score, the upper bits the level
      int score = Integer.parseInt(list.get(2));
      // For example 0x30064 gives "100 (3 LVL)".
      Engine.topScore = ((score & 0xFFFF) + " (" + (score >> 16) + " LVL)").getBytes();
      }
      // the table is fetched in pages of 25 name/score pairs; a short page ends it
      for (int i = 1; i < Engine.TABLE_ROWS; i += 25) {
        Thread.sleep(30);
        list = Engine.readHighScores(i, i + 25 - 1);
        // The list holds name/score pairs, so half its size is the row count.
        int limit = i - 1 + (list.size() >> 1);
        for (int k = i - 1, index = 0; k < limit; k++) {
          Engine.nameRows[k] = list.get(index++).toUpperCase().getBytes();

          int score = Integer.parseInt(list.get(index++));
          Engine.scoreRows[k] = ((score & 0xFFFF) + " (" + (score >> 16) + " LVL)").getBytes();
        }
        if ((list.size() >> 1) != 25) {
          return;
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }
}
