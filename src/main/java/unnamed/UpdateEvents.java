/*
 * Empties the updates folder under the app's files directory by deleting each direct entry;
 * listFiles returns null when the folder is missing, and then nothing is done.
 */
package unnamed;

import com.facebook.react.bridge.ReactApplicationContext;

import java.io.File;

public final class UpdateEvents {

    public static void onUpToDate(ReactApplicationContext context) {
        File[] files = new File(context.getFilesDir(), "updates").listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
