/*
 * Registers the stored player name when one exists. It skips this only when version info is a
 * three-item list whose third item is greater than the packed version, which holds the major
 * number in the high 16 bits and the minor in the low ones. A negative result asks whether to
 * continue, and a refusal finishes the activity. Any exception is only printed.
 */
package org.torvaro.styx;

import java.util.ArrayList;

public final class PlayerNameLoader implements Runnable {

    @Override
    public final void run() {
        try {
            byte[] bytes = Engine.loadRecord("playerName");
            if (bytes != null) {
                ArrayList<String> array = Engine.loadVersionInfo();
                if (array == null || array.size() != 3 || Integer.parseInt(array.get(2)) <= ((Engine.versionMajor << 16) | Engine.versionMinor)) {
                    Engine.registrationResult = Engine.registerPlayer(new String(bytes), (Engine.versionMajor << 16) | Engine.versionMinor);
                    if (Engine.registrationResult < 0 && !Engine.askToContinue()) {
                        Engine.activity.finish();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
