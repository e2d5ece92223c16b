/*
 * Static string helpers built on concatenation and StringBuilder. Methods that take a builder
 * append to it in place, so the caller's builder keeps the added text afterwards. Those that
 * return a string return the builder's full contents, not just the part they added.
 */
package app.text;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

public class StringAppender {

    /**
     * Appends the view's description (adapter, layout manager, context) to the caller's builder,
     * which keeps the added text, and returns the whole contents.
     */
    public static String appendViewText(RecyclerView view, StringBuilder builder) {
        builder.append(" " + view + ", adapter:" + view.getAdapter() + ", layout:" + view.getLayoutManager() + ", context:" + view.getContext());
        return builder.toString();
    }

    public static String concatWithObject(String prefix, Object object, String suffix) {
        // A null object or null strings appear as the text null, as Java string concatenation
        // does.
        return prefix + object + suffix;
    }

    public static String concat(String left, String right) {
        return left + right;
    }

    public static String appendPositionDescription(XmlPullParser parser, StringBuilder sb, String message) {
        // The parser's position description comes first, then the message, with no separator
        // between them.
        sb.append(parser.getPositionDescription());
        sb.append(message);
        return sb.toString();
    }

    public static StringBuilder newBuilder(String component) {
        return new StringBuilder().append(component);
    }

    public static void appendResourceString(Context context, int resource, StringBuilder builder, String message) {
        // The resource id must name a string resource. Its text goes before the message, and
        // nothing is returned, so the caller reads the result from its own builder.
        builder.append(context.getString(resource));
        builder.append(message);
    }
}
