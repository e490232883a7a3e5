package ht.sview.util;

/**
 * Tells whether input text holds emoji (which the servers do not store).
 */
public class EmojiUtil {

    public static boolean containsEmoji(String text) {
        // Null holds no emoji.
        if (text == null) {
            return false;
        }
        // Steps by code point, not char, so a surrogate pair is tested as one value.
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (isEmoji(cp)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    private static boolean isEmoji(int cp) {
        // The joiner and the presentation selector alone count as emoji, even without a base in a
        // range.
        return (cp >= 0x1F000 && cp <= 0x1FAFF)   // pictographs, emoticons, transport, symbols
                || (cp >= 0x2600 && cp <= 0x27BF) // misc symbols and dingbats
                || (cp >= 0x2300 && cp <= 0x23FF) // misc technical (watch, hourglass...)
                || (cp >= 0x2B00 && cp <= 0x2BFF) // arrows, stars
                || cp == 0x200D || cp == 0xFE0F   // joiner, presentation selector
                || (cp >= 0xE0020 && cp <= 0xE007F); // tags
    }
}
