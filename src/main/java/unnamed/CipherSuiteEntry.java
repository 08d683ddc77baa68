package unnamed;

import java.util.LinkedHashMap;

public final class CipherSuiteEntry {

    public static final LinkedHashMap instances = new LinkedHashMap();

    public final String javaName;

    public CipherSuiteEntry(String javaName) {
        this.javaName = javaName;
    }
}
