/*
 * Runs ExampleGameActivity under Robolectric and drives it from a text script of controller
 * commands. It installs StandInControllerService on the application and then sets up the activity,
 * whose onCreate binds to that service. It then reads the file named by the controllers property,
 * echoes each line with "> " and hands its words to feed, which turns each command into a call on
 * the service. The game's printed reactions therefore follow each echoed line. Destroying the
 * activity at the end unbinds it.
 */
package com.alnofen.example;

import com.alnofen.gcs.api.ControllerEvent.CommonCodes;
import com.alnofen.gcs.standin.StandInControllerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Runs the example game against the stand-in controller service, feeding it the lines of the
 * controllers file named by -Dcontrollers=. Not part of a plain `mvn test`:
 *   mvn -q test -Dtest=ExampleRun -Dcontrollers=example/controllers.txt
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to stdout, so the game's log lines appear among the
        // printed ones.
        ShadowLog.stream = System.out;
        // The service must be installed before the activity is built, because the bind in onCreate
        // finds nothing otherwise.
        StandInControllerService service = StandInControllerService.install(RuntimeEnvironment.getApplication());
        ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("controllers", "example/controllers.txt")))) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped, so the script can carry comments.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            feed(service, line.split("\\s+"));
        }
        game.destroy();
    }

    /**
     * word[0] is the command and word[1] the pad address. For example, "down PAD1 A_BUTTON" calls
     * button("PAD1", A_BUTTON, true), and "connect PAD1 my pad" adds a pad named "my pad". A line
     * with too few words throws ArrayIndexOutOfBoundsException, and an unknown code name throws
     * IllegalArgumentException from valueOf.
     */
    private static void feed(StandInControllerService service, String[] word) {
        switch (word[0]) {
            case "connect":
                service.addPad(word[1], String.join(" ", Arrays.copyOfRange(word, 2, word.length)));
                break;
            case "down":
            case "up":
                service.button(word[1], CommonCodes.valueOf(word[2]), word[0].equals("down"));
                break;
            case "analog":
                // y is boxed so that a line with only one value passes null, as for a trigger.
                // "analog PAD1 R2_ANALOG 90" sends x 90.0 and y null.
                service.analog(word[1], CommonCodes.valueOf(word[2]), Double.parseDouble(word[3]),
                        word.length > 4 ? Double.valueOf(word[4]) : null);
                break;
            case "disconnect":
                service.disconnect(word[1]);
                break;
            case "stop":
                service.stop();
                break;
            default:
                throw new IllegalArgumentException("unknown line: " + String.join(" ", word));
        }
    }
}
