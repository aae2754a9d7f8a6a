package cn.elreza.ko.misc;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Local build settings read from a properties file on external storage:
 * {@code <external storage>/calvilio/local_config.properties} with the host URLs
 * {@code user}, {@code open}, {@code pay}, {@code product} and an optional {@code testMode=<int>}.
 * The file is read on every call; without it there is no local config and no test mode.
 */
public class VSBuildConfig {
    /** Folder of the settings file, under the external storage directory. */
    public static final String LOCAL_CONFIG_DIR = "calvilio";
    /** Name of the settings file. */
    public static final String LOCAL_CONFIG_FILE = "local_config.properties";

    public static final String KEY_USER = "user";
    public static final String KEY_OPEN = "open";
    public static final String KEY_PAY = "pay";
    public static final String KEY_PRODUCT = "product";
    public static final String KEY_TEST_MODE = "testMode";

    /**
     * getLocalConfig copies only these keys; testMode is read on its own by getTestMode.
     */
    private static final String[] HOST_KEYS = {KEY_USER, KEY_OPEN, KEY_PAY, KEY_PRODUCT};

    /**
     * The settings file: external storage directory / {@link #LOCAL_CONFIG_DIR} / {@link #LOCAL_CONFIG_FILE}.
     */
    private static File getLocalConfigFile() {
        return new File(new File(Environment.getExternalStorageDirectory(), LOCAL_CONFIG_DIR), LOCAL_CONFIG_FILE);
    }

    /**
     * The host URLs of the keys user, open, pay and product found in the file, or null without the file.
     */
    public static Map<String, String> getLocalConfig() {
        // The file is read again on each call, so edits to it apply on the next call.
        Properties tempProps = loadProperties();
        if (tempProps == null) {
            // Null means no readable file. An empty map means the file exists but sets none of the
            // host keys.
            return null;
        }
        Map<String, String> tempConfig = new HashMap<String, String>();
        for (String key : HOST_KEYS) {
            String tempValue = tempProps.getProperty(key);
            if (tempValue != null) {
                // Values are trimmed because Properties keeps trailing spaces after a value.
                tempConfig.put(key, tempValue.trim());
            }
        }
        return tempConfig;
    }

    /**
     * True when the file sets testMode above 0.
     */
    public static boolean isInTestMode() {
        return getTestMode() > 0;
    }

    /**
     * The testMode value of the file; 0 when the file or the key is absent or not a number.
     */
    public static int getTestMode() {
        Properties tempProps = loadProperties();
        if (tempProps == null) {
            return 0;
        }
        try {
            // A missing key parses as "0". " 2 " gives 2. "abc" or "2.5" fall into the catch and
            // give 0.
            return Integer.parseInt(tempProps.getProperty(KEY_TEST_MODE, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Properties loadProperties() {
        File tempFile = getLocalConfigFile();
        // isFile also turns away a directory of that name.
        if (!tempFile.isFile()) {
            return null;
        }
        // Read through a UTF-8 Reader; Properties.load(InputStream) would read ISO 8859-1 instead.
        try (Reader tempReader = new InputStreamReader(new FileInputStream(tempFile), StandardCharsets.UTF_8)) {
            Properties tempProps = new Properties();
            tempProps.load(tempReader);
            return tempProps;
        } catch (IOException e) {
            // A file that cannot be read counts as no file.
            return null;
        }
    }
}
