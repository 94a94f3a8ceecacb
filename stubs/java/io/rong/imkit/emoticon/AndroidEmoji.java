// Stand-in for Rong IMKit 2.x's AndroidEmoji (io.rong.imkit.emoticon), written from the app's calls.
package io.rong.imkit.emoticon;

import android.text.Spannable;

/** Emoji helper. */
public class AndroidEmoji {
    /** The SDK swaps emoji for its own images; here the platform draws emoji itself, so text stays as is. */
    public static void ensure(Spannable spannable) {
    }
}
