package ir.quarafen.hoseinie.utils;

public class FormatUtils {

    /**
     * Turns Latin digits into Persian digits and leaves every other character as it is.
     */
    public static String format(String text) {
        StringBuilder result = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Digit d becomes the char at 0x06F0 + d, so '3' gives 0x06F3. Points and letters are
            // kept, and a null text throws.
            result.append(c >= '0' && c <= '9' ? (char) ('\u06f0' + (c - '0')) : c);
        }
        return result.toString();
    }
}
