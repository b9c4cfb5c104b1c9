package files;

/**
 * Names the files of the icon caches.
 */
public final class IconFileNames {
    public static String fileNameFor(String name, String extension) {
        return name + extension;
    }
}
