/*
 * Shared names and file suffixes that implementing classes such as the start panel inherit.
 * Several constants are built from others, so changing APP_NAME also changes the prefix, the
 * version name and the config file name.
 */
package ch.talterio.jastine.pub.tg.nat;

public interface AppConstants {
    public static final String COMPANY_NAME = "Example Software Corp";
    public static final String APP_NAME = "Fisc";
    public static final String APP_PREFIX = APP_NAME;
    public static final String APP_VERSION_NAME = APP_NAME + "2013";
    public static final String CANTON_CODE = "TG";
    public static final String CANTON_SUFFIX = ".Kanton " + CANTON_CODE;
    /**
     * String plus int concatenation gives "fisc12" here and "fisc13" below; file names are matched
     * by these endings.
     */
    public static final String FILE_SUFFIX_PREVIOUS_YEAR = "fisc" + 12;
    public static final String FILE_SUFFIX = "fisc" + 13;
    /**
     * With APP_PREFIX "Fisc" this yields "fisc.config".
     */
    public static final String CONFIG_FILE_NAME =
        APP_PREFIX.toLowerCase() + ".config";
}
