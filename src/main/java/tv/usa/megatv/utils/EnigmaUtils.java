package tv.usa.megatv.utils;

/**
 * Stand-in for the app's hidden-strings decoder, which is not reproduced: it decodes nothing and
 * always returns an empty string.
 */
public class EnigmaUtils {

    public static String enigmatization(byte[] bytes) {
        return "";
    }
}
