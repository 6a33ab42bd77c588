package RenvoZa;

import java.io.File;
import java.net.URL;

/**
 * The jar files or folders a provider's driver is loaded from, separated by ';'.
 */
public class ProviderPath {
    private final URL[] urls;

    private ProviderPath(URL[] urls) {
        this.urls = urls;
    }

    public static ProviderPath parse(String value) throws Exception {
        String[] parts = StringUtils.split(value, true, ';');
        URL[] urls = new URL[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Each part is read as a file path, relative ones against the working directory, and
            // turned into a file: URL.
            urls[i] = new File(parts[i]).toURI().toURL();
        }
        return new ProviderPath(urls);
    }

    public URL[] getUrls() {
        return this.urls;
    }
}
