/*
 * Stand-in for PatchDroid's PatchClient (a native bspatch library): applies a bsdiff patch with the
 * served io.sigpipe:jbsdiff. On the JVM there is no native library to load.
 */
package cn.sgwhp.patchdroid;

import io.sigpipe.jbsdiff.Patch;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PatchClient {

    public static void loadLib() {
    }

    /** Writes newPath = oldPath patched with patchPath. */
    public static int applyPatch(String oldPath, String newPath, String patchPath) throws IOException {
        byte[] old = Files.readAllBytes(Paths.get(oldPath));
        byte[] patch = Files.readAllBytes(Paths.get(patchPath));
        try (OutputStream out = new FileOutputStream(newPath)) {
            Patch.patch(old, patch, out);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        return 0;
    }
}
