package org.torvaro.styx;

import android.view.KeyEvent;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * The start: runs the program and applies the script named by -Dscript, one command a line:
 * wait MS, tap X Y, drag X1 Y1 X2 Y2, key back|menu|up|down|left|right|center, type TEXT,
 * button N, shot NAME (written to target/shots/NAME.png). The script ends when the program does.
 */
public class Play extends Host {

	@Test
	public void run() throws Exception {
		String script = System.getProperty("script", "");
		// Without -Dscript the test does nothing, so ordinary test runs pass it.
		if (script.isEmpty()) return;
		start();
		for (String line : Files.readAllLines(Paths.get(script))) {
			// The line is split only once, so the text given to type keeps its inner spaces.
			String[] words = line.trim().split(" +", 2);
			String[] args = words.length > 1 ? words[1].split(" +") : new String[0];
			// Blank lines and lines starting with # are skipped, as is every line after the
			// program ends.
			if (finished() || words[0].isEmpty() || words[0].startsWith("#")) continue;
			System.out.println("> " + line);
			switch (words[0]) {
				case "wait": pause(Long.parseLong(args[0])); break;
				case "tap": tap(Integer.parseInt(args[0]), Integer.parseInt(args[1])); break;
				case "drag": drag(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3])); break;
				// "key up" becomes KEYCODE_DPAD_UP and "key back" becomes KEYCODE_BACK.
				case "key": key(KeyEvent.keyCodeFromString("KEYCODE_" + (args[0].matches("back|menu") ? "" : "DPAD_") + args[0].toUpperCase())); break;
				case "type": type(words.length > 1 ? words[1] : ""); break;
				case "button": button(Integer.parseInt(args[0])); break;
				case "shot": shot(args[0]); break;
				default: throw new IllegalArgumentException("Unknown command: " + line);
			}
		}
		System.out.println(finished() ? "The program has ended." : "The script has ended.");
	}
}
