/*
 * Gathers static helpers for theme lookups that resolve attributes, colors and drawables with
 * fallbacks, as well as color arithmetic, animator builders, tint and corner-shape factories, and
 * date and duration formatting. Most methods stand alone. getThemeAttrValue builds on getThemeAttr
 * returning null for an unresolved attribute, and createCornerTreatment falls back to
 * createDefaultCornerTreatment. The only shared state is the two-decimal formatter, which is
 * created on first use.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.gmail.royvandervegt.model.ItemData;

import com.google.android.material.circularreveal.CircularRevealCompat;
import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.wdullaer.materialdatetimepicker.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class UiUtils {

    public static DecimalFormat decimalFormat;
    public static DecimalFormat twoDecimalsFormat;

    /**
     * The formatter is created on the first call and reused after that. It uses default-locale
     * grouping, so in an English locale 3.14159 becomes "3.14", 1234.5 becomes "1,234.50" and 0.5
     * keeps its leading zero as "0.50".
     */
    public static String formatTwoDecimals(double d) {
        if (twoDecimalsFormat==null) {
            twoDecimalsFormat = new DecimalFormat();
            twoDecimalsFormat.setMinimumFractionDigits(2);
            twoDecimalsFormat.setMaximumFractionDigits(2);
            twoDecimalsFormat.setMinimumIntegerDigits(1);
        }
        return twoDecimalsFormat.format(d);
    }

    /**
     * Get the int value for a given theme attribute.
     * @param view View for which the attribute is queried
     * @param attr Theme attribute
     * @return Attribute integer value
     */
    public static int getThemeAttrValue(View view, int attr) {
        final Context context = view.getContext();
        final TypedValue typedValue = UiUtils.getThemeAttr(context, attr);
        // An attribute missing from the theme causes an exception that names the view class and
        // the attribute, rather than a default value.
        if (typedValue == null) {
            throw new IllegalArgumentException(
                    String.format("The %1$s view requires a value for the"
                            + " %2$s attribute to be set in your app theme. You can either set the attribute"
                            + " in your theme or update your theme to inherit from"
                            + " Theme.MaterialComponents (or a descendant).",
                            view.getClass().getCanonicalName(),
                            context.getResources().getResourceName(attr)));
        }

        return typedValue.data;
    }

    /**
     * A resource id lookup takes priority. It falls back to a.getColorStateList(index) when the attribute is
     * absent, has id 0, or the lookup returns null.
     */
    public static ColorStateList resolveColorStateList(Context context, TintTypedArray a, int index) {
        if (a.hasValue(index)) {
            final int resourceId = a.getResourceId(index, 0);
            if (resourceId != 0) {
                final ColorStateList value = AppCompatResources.getColorStateList(context, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }

        return a.getColorStateList(index);
    }


    public static boolean getThemeBoolean(Context context, boolean defaultValue) {
        // Reads R.attr.mdtp_theme_dark from the theme and returns defaultValue when it is not set.
        // The array is recycled in finally even if reading throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {R.attr.mdtp_theme_dark});
        try {return a.getBoolean(0, defaultValue);} finally {a.recycle();}
    }

    /**
     * Scales the accent's own alpha by the factor and paints the result over color. An opaque
     * accent with factor 0.5 gets alpha 128 (127.5 rounded), giving roughly an even blend, and
     * factor 0 leaves color unchanged.
     */
    public static int applyAlphaFactor(int color, int accentColor, float alpha) {
        final int alphaColor = ColorUtils.setAlphaComponent(accentColor, Math.round(Color.alpha(accentColor) * alpha));
        return ColorUtils.compositeColors(alphaColor, color);
    }

    /**
     * t = 0 gives a and t = 1 gives b. For example, lerp(10, 20, 0.25) = 0.25·20 + 0.75·10 = 12.5.
     * Values of t outside 0..1 extrapolate.
     */
    public static float lerp(float a, float b, float t) {
        return t * b + (1.0f - t) * a;
    }

    public static float distance(float x0, float y0, float x1, float y1) {
        return (float) Math.hypot(x1 - x0, y1 - y0);
    }

    /**
     * Keeps hue and saturation and scales the HSV value by 0.8, so 1.0 becomes 0.8.
     * HSVToColor(hsv) returns a fully opaque color.
     */
    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *=  0.8f;
        return Color.HSVToColor(hsv);
    }

    /**
     * Moves each RGB channel toward white by lightnessFactor and keeps alpha. Channel c becomes
     * (c·(1−f)/255 + f)·255, truncated, so red 100 with f = 0.5 gives 177 and f = 1 gives white.
     */
    public static int lightenColor(int color, float lightnessFactor) {
        float a = Color.alpha(color);
        float ic = 1 - lightnessFactor;
        float r = Color.red(color) * ic / 255 + lightnessFactor;
        float g = Color.green(color) * ic / 255 + lightnessFactor;
        float b = Color.blue(color) * ic / 255 + lightnessFactor;
        return Color.argb((int)a, (int)(r * 255), (int)(g * 255), (int)(b * 255));
    }

    public static int getAccentColor(Context context) {
        TypedValue typedValue = new TypedValue();

        // On API 21+ the resolve result is not checked. Older versions look up an app-defined
        // "colorAccent" attr by name and fall back to R.color.mdtp_accent_color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.getTheme().resolveAttribute(android.R.attr.colorAccent, typedValue, true);
            return typedValue.data;
        }

        int colorAccentId = context.getResources()
                .getIdentifier("colorAccent", "attr", context.getPackageName());
        if (colorAccentId != 0) {
            if (context.getTheme().resolveAttribute(colorAccentId, typedValue, true)) {
                return typedValue.data;
            }
        }
        return ContextCompat.getColor(context, R.color.mdtp_accent_color);
    }

    public static Animator createRevealAnimator(
            CircularRevealWidget revealView, float toX, float toY, float toRadius) {
        return CircularRevealCompat.createCircularReveal(revealView, toX, toY, toRadius);
    }

    /**
     * Scale goes 1 at 0 ms, minScale near 150 ms (27.5% of 544), maxScale near 375 ms
     * (69%), then back to 1.
     */
    public static ObjectAnimator createPulseAnimator(View view, float minScale, float maxScale) {
        Keyframe kf0 = Keyframe.ofFloat(0f, 1f);
        Keyframe kf1 = Keyframe.ofFloat(0.275f, minScale);
        Keyframe kf2 = Keyframe.ofFloat(0.69f, maxScale);
        Keyframe kf3 = Keyframe.ofFloat(1f, 1f);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe("scaleX", kf0, kf1, kf2, kf3);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe("scaleY", kf0, kf1, kf2, kf3);
        ObjectAnimator pulseAnimator =ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
        pulseAnimator.setDuration(544);
        return pulseAnimator;
    }

    /**
     * Same lookup order as resolveColorStateList, but for a plain TypedArray. The last fallback
     * returns null when the attribute is absent.
     */
    public static ColorStateList getColorStateList(Context context, TypedArray a, int index) {
        if (a.hasValue(index)) {
            final int resourceId = a.getResourceId(index, 0);
            if (resourceId != 0) {
                final ColorStateList value = AppCompatResources.getColorStateList(context, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }

        return a.getColorStateList(index);
    }

    /**
     * Only the six listed codes map to modes; any other code returns defaultMode unchanged.
     */
    public static PorterDuff.Mode toPorterDuffMode(int mode, PorterDuff.Mode defaultMode) {
        switch (mode) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return defaultMode;
        }
    }

    public static PorterDuffColorFilter createTintFilter(Drawable drawable, ColorStateList tint,
                                                         PorterDuff.Mode tintMode) {
        PorterDuffColorFilter result = null;
        // Returns null when tint or mode is missing. Otherwise it takes the tint color for the
        // drawable's current state, with transparent as the default when no state matches.
        if (tint != null && tintMode != null) {
            final int color = tint.getColorForState(drawable.getState(), Color.TRANSPARENT);
            result = new PorterDuffColorFilter(color, tintMode);
        }
        return result;
    }

    public static Drawable getDrawableCompat(Context context, int id
    ) {
        Drawable d;
        // From API 21 the context version applies the context's theme to the drawable; older
        // versions load it through resources without a theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            d = context.getDrawable(id);
        } else {
            d = context.getResources().getDrawable(id);
        }
        return d;
    }

    public static CornerTreatment createDefaultCornerTreatment()
    {
        // A rounded treatment with radius 0 draws a square corner.
        return new RoundedCornerTreatment(0.0f);
    }

    public static CornerTreatment createCornerTreatment(int cornerFamily, int cornerSize) {
        switch(cornerFamily) {
            case CornerFamily.ROUNDED:
                return new RoundedCornerTreatment(cornerSize);
            case CornerFamily.CUT:
                return new CutCornerTreatment(cornerSize);
            // Any other corner family falls back to createDefaultCornerTreatment().
            default:
                return  UiUtils.createDefaultCornerTreatment();
        }
    }

    /**
     * Splits total minutes into hours and remaining minutes: 135 gives "2:15" and 60 gives "1:00".
     * Hours are not wrapped, so 1500 gives "25:00".
     */
    public static String formatDuration(long minutes) {
        long hours = minutes / 60;
        minutes = minutes % 60;
        // Format as hours and zero-padded minutes
        return String.format(Locale.getDefault(), "%d:%02d", hours, minutes);
    }

    /**
     * Truncates the given date to the start of its day.
     * @param calendar date to be truncated
     * @return truncated date
     */
    public static Calendar truncateToDay(Calendar calendar) {
        // Changes the calendar passed in and returns that same instance, so a caller that needs
        // the original time must pass a copy.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static TypedValue getThemeAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        // Passing true follows references, so value holds final data rather than a reference id.
        // Null signals an unresolved attribute to getThemeAttrValue.
        boolean wasResolved = context.getTheme().resolveAttribute(attr, value, true);
        return (wasResolved) ? value : null;
    }

    public static GregorianCalendar parseDate(String dateString) {
        // Starts at the current time, so a null string or an unparsable one yields now rather than
        // null. Parse errors are only printed.
        GregorianCalendar calendar = new GregorianCalendar();
        if (dateString != null) {
            try {
                calendar.setTime(ItemData.DATE_TIME_FORMATTER.parse(dateString));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return calendar;
    }

    public static void playAfterAll(AnimatorSet set, List<Animator> list) {
        long lastEndTime = 0;
        // Finds the latest end time among the animators. For example, delay 100 ms with duration
        // 200 ms and delay 0 with duration 250 ms give 300 ms.
        for(int i = 0, size = list.size(); i < size; i++) {
            Animator thisAnim = list.get(i);
            long thisEndTime = thisAnim.getStartDelay() + thisAnim.getDuration();
            lastEndTime = Math.max(lastEndTime, thisEndTime);
        }
        // This animator changes nothing but lasts the whole span, so the set runs at least until
        // the latest animator ends.
        final Animator endingAnim = ValueAnimator.ofInt(0, 0);
        endingAnim.setDuration(lastEndTime);
        // Inserts into the caller's list, so the list must be modifiable, and it grows by one on
        // each call.
        list.add(0, endingAnim);
        set.playTogether(list);
    }

    /**
     * Announces text for accessibility.
     *
     * @param view View to announce.
     * @param text Content description to announce.
     */
    public static void announceText(View view, CharSequence text) {
        if (view == null || text == null) {
            return;
        }

        view.announceForAccessibility(text);
    }

    /**
     * Works like resolveColorStateList but for drawables: a drawable resource loaded by id comes
     * first, then the array's own drawable value.
     */
    public static Drawable resolveDrawable(Context context, TypedArray a, int index) {
        if (a.hasValue(index)) {
            final int resourceId = a.getResourceId(index, 0);
            if (resourceId != 0) {
                final Drawable value = AppCompatResources.getDrawable(context, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }

        return a.getDrawable(index);
    }
}
