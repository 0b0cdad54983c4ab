/*
 * Extracts, from each .aar file directly inside the folder args[0], the entries of its inner
 * classes.jar into the folder args[1]. Directory entries and anything under META-INF are skipped,
 * and an entry whose file already exists overwrites it.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/** Build helper: unpacks the classes.jar of each AAR in args[0] into the class folder args[1]. */
public class UnpackAars {
    public static void main(String[] args) throws Exception {
        File[] aars = new File(args[0]).listFiles();
        // listFiles gives null when args[0] is not a directory or cannot be read, so nothing is
        // unpacked.
        if (aars == null) return;
        for (File aar : aars) {
            if (!aar.getName().endsWith(".aar")) continue;
            try (ZipFile zip = new ZipFile(aar)) {
                ZipEntry jar = zip.getEntry("classes.jar");
                if (jar == null) continue;
                // The inner jar is read as a stream from the outer archive, because it is not a
                // file on disk.
                try (ZipInputStream in = new ZipInputStream(zip.getInputStream(jar))) {
                    for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                        File out = new File(args[1], e.getName());
                        if (e.isDirectory() || e.getName().startsWith("META-INF")) continue;
                        // Parent folders are made per file, which is why directory entries can be
                        // skipped above.
                        out.getParentFile().mkdirs();
                        try (OutputStream os = new FileOutputStream(out)) {
                            in.transferTo(os);
                        }
                    }
                }
            }
        }
    }
}
