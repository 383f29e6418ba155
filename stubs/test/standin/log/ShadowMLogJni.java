// Stand-in for the native library "cfcaMLog" behind com.lorvatix.mobile.log.MLogJni, which no
// registry serves: a Robolectric shadow (registered in robolectric.properties). MLog.setLogFile
// names the log file and its size limit; MLog.debug appends a line to that file, starting the file
// anew when the line would take it past the limit. Before a file is named, lines are dropped.
package standin.log;

import com.lorvatix.mobile.log.MLogJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

@Implements(MLogJni.class)
public class ShadowMLogJni {

    private static File file;
    private static long maxSize;

    /** MLog.setLogFile: opens the log file of this path with this size limit in bytes. */
    @Implementation
    protected static void e1578d9e0333dbb6eff72ff74e50e571d4a4969405c36ecc35bdfcd8e2f277c7(
            String path, int size) {
        file = new File(path);
        maxSize = size;
    }

    /** MLog.debug: appends one line. */
    @Implementation
    protected static synchronized void _834468d64a20907aeaf79a86a14c4a0294ed282f1f0730ebaa3372962dca5236(
            String msg) {
        if (file == null) {
            return;
        }
        byte[] line = (msg + "\n").getBytes(StandardCharsets.UTF_8);
        boolean append = file.length() + line.length <= maxSize;
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(line);
        } catch (IOException e) {
            // like the library, logging never fails its caller
        }
    }
}
