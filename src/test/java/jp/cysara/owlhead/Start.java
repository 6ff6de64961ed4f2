/*
 * Runs the game under Robolectric from a line-per-action script and prints what the player would
 * see after each action. The script comes from the "input" system property or from standard input.
 * Each line is split into an action word and its numbers, passed to GameHost, followed by one
 * frame for most actions. host.describe() is printed after creation, after the first frame, and
 * after every action. A RuntimeException on one line is printed and does not stop the run, and the
 * host is always stopped at the end.
 */
package jp.cysara.owlhead;

import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game (README: mvn -q -B -Pstart test -Dinput=FILE, or the script on standard input).
 * One action a line; after each line one line of what a player would see:
 * tap X Y | down X Y [P] | move X Y [P] | up X Y [P] | back | menu | type TEXT | frames N |
 * pause | resume | surface (a new GL surface) | restart (close the app and open it again). Lines starting with # are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        String input = System.getProperty("input", "");
        // An empty property, "-" or a value starting with "$" reads standard input; anything else
        // is opened as a UTF-8 file.
        BufferedReader reader = new BufferedReader(input.isEmpty() || input.equals("-") || input.startsWith("$")
                ? new InputStreamReader(System.in, "UTF-8") : new FileReader(input, java.nio.charset.StandardCharsets.UTF_8));
        // The host is created without starting, so "create" can be described before any GL surface
        // exists. newSurface and one frame then give the "start" state.
        GameHost host = new GameHost().create();
        System.out.println("create: " + host.describe());
        host.newSurface();
        host.frames(1);
        System.out.println("start: " + host.describe());
        try {
            for (String line; (line = reader.readLine()) != null;) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                // Splitting into two pieces keeps the whole remainder of the line, which type
                // needs with its spaces. The numbers are then split out of that remainder.
                String[] a = line.split("\\s+", 2);
                String[] n = a.length > 1 ? a[1].split("\\s+") : new String[0];
                try {
                    switch (a[0]) {
                        case "tap": host.tap(f(n, 0), f(n, 1)); break;
                        // The optional third number is the pointer index and defaults to 0. A
                        // frame follows so the touch takes effect before describe.
                        case "down": host.down(f(n, 0), f(n, 1), n.length > 2 ? Integer.parseInt(n[2]) : 0); host.frames(1); break;
                        case "move": host.move(f(n, 0), f(n, 1), n.length > 2 ? Integer.parseInt(n[2]) : 0); host.frames(1); break;
                        case "up": host.up(f(n, 0), f(n, 1), n.length > 2 ? Integer.parseInt(n[2]) : 0); host.frames(1); break;
                        case "back": host.key(KeyEvent.KEYCODE_BACK); host.frames(1); break;
                        case "menu": host.key(KeyEvent.KEYCODE_MENU); host.frames(1); break;
                        case "type": host.type(a.length > 1 ? a[1] : ""); host.frames(1); break;
                        // frames runs exactly N frames with no extra one. pause runs none at all.
                        case "frames": host.frames(Integer.parseInt(n[0])); break;
                        case "pause": host.pause(); break;
                        case "resume": host.resume(); host.frames(1); break;
                        case "surface": host.newSurface(); host.frames(1); break;
                        case "restart": host.restart(); host.frames(1); break;
                        // An unknown action skips the describe line for that input.
                        default: System.out.println("unknown action: " + line); continue;
                    }
                } catch (RuntimeException e) {
                    System.out.println("exception: " + e);
                    e.printStackTrace(System.out);
                }
                System.out.println(line + ": " + host.describe());
            }
        } finally {
            host.stop();
        }
    }

    /**
     * Parses the i-th number. It throws when the number is missing or is not a float, and the run
     * loop catches that.
     */
    static float f(String[] n, int i) {
        return Float.parseFloat(n[i]);
    }
}
