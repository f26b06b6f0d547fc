/*
 * An AlertDialog builder that first wraps its context in a theme overlay, then prepares the insets
 * and a color-filled, optionally rounded background once in the constructor. Both fields are used
 * only when the dialog is built. At that point the background gets an elevation taken from the
 * decor view and is installed as the window background, inset by the same Rect. The decor view
 * also gets a touch listener built from the dialog and those insets. Each overridden chaining
 * method just casts the superclass result, so chained calls keep this subclass type.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.y_2;

import wrapper.ThemeContextWrapper;

import shape.MaterialBackgroundDrawable;

import res.DialogStyles;
import res.ThemeAttrs;

import color.ColorResolver;
import attr.AttributeResolver;
import overlay.ContextThemer;

public class RoundedAlertBuilder extends AlertDialog.Builder {

    private static final int defStyleAttr = ThemeAttrs.alertDialogStyle;
    private static final int defStyleRes = DialogStyles.alertDialog;
    private static final int themeOverlayAttr = ThemeAttrs.dialogTheme;

    /**
     * Computed once per builder and shared by the window background inset and the touch listener
     * in a(), so both work from the same edges.
     */
    private final Rect insets;
    private Drawable background;

    public RoundedAlertBuilder(Context context) {
        this(context, 0);
    }

    public RoundedAlertBuilder(Context context, int theme) {
        super(wrapContext(context), resolveStyle(context, theme));

        // Reassigned to the builder's own context so that insets, colors and corner radius are
        // read from the wrapped, themed context rather than the caller's.
        context = getContext();
        Resources.Theme dialogTheme = context.getTheme();

        insets = DialogUtils.resolveInsets(context, defStyleAttr, defStyleRes);

        // The fill color comes from the theme attribute and is wrapped in a single-color
        // ColorStateList, so it does not change with drawable state.
        int backgroundColor = ColorResolver.resolveColor(context, ThemeAttrs.dialogBackgroundColor, RoundedAlertBuilder.class.getCanonicalName());
        MaterialBackgroundDrawable backgroundDrawable = new MaterialBackgroundDrawable(context, null, defStyleAttr, defStyleRes);
        backgroundDrawable.initializeElevationOverlay(context);
        backgroundDrawable.setFillColor(ColorStateList.valueOf(backgroundColor));

        // The dialogCornerRadius attribute exists only from API 28. The radius is applied only
        // when it resolves to a non-negative dimension; otherwise the drawable keeps the shape
        // from its style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TypedValue value = new TypedValue();
            dialogTheme.resolveAttribute(android.R.attr.dialogCornerRadius, value, true);
            float cornerRadius = value.getDimension(getContext().getResources().getDisplayMetrics());
            if (value.type == TypedValue.TYPE_DIMENSION && cornerRadius >= 0) {
                backgroundDrawable.setCornerSize(cornerRadius);
            }
        }

        background = backgroundDrawable;
    }

    private static Context wrapContext(Context context) {
        // The overlay id is looked up on the caller's original context before that context is
        // wrapped. When the id is 0, no ThemeContextWrapper is added.
        int resId = resolveThemeOverlay(context);
        context = ContextThemer.wrap(context, null, defStyleAttr, defStyleRes);
        if (resId == 0) {
            return context;
        } else {
            return new ThemeContextWrapper(context, resId);
        }
    }

    private static int resolveThemeOverlay(Context context) {
        TypedValue value = AttributeResolver.resolve(context, themeOverlayAttr);
        // An unresolved attribute yields 0, which makes wrapContext skip the overlay wrapper.
        if (value == null) {
            return 0;
        }
        return value.data;
    }

    private static int resolveStyle(Context context, int style) {
        // An explicit non-zero theme wins. With 0, the overlay id is used instead, and that id can
        // itself be 0 when the attribute does not resolve.
        return style == 0 ? resolveThemeOverlay(context) : style;
    }

    @Override
    public RoundedAlertBuilder g(CharSequence text) {
        return (RoundedAlertBuilder) super.g(text);
    }

    @Override
    public RoundedAlertBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        return (RoundedAlertBuilder) super.setAdapter(adapter, listener);
    }

    @Override
    public RoundedAlertBuilder d(boolean flag) {
        return (RoundedAlertBuilder) super.d(flag);
    }

    @Override
    public RoundedAlertBuilder e(View view) {
        return (RoundedAlertBuilder) super.e(view);
    }

    @Override
    public RoundedAlertBuilder h(int resId, DialogInterface.OnClickListener listener) {
        return (RoundedAlertBuilder) super.h(resId, listener);
    }

    @Override
    public RoundedAlertBuilder i(CharSequence text, DialogInterface.OnClickListener listener) {
        return (RoundedAlertBuilder) super.i(text, listener);
    }

    @Override
    public RoundedAlertBuilder setIcon(Drawable icon) {
        return (RoundedAlertBuilder) super.setIcon(icon);
    }

    @Override
    public RoundedAlertBuilder j(int resId, DialogInterface.OnClickListener listener) {
        return (RoundedAlertBuilder) super.j(resId, listener);
    }

    @Override
    public RoundedAlertBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        return (RoundedAlertBuilder) super.setOnCancelListener(onCancelListener);
    }

    @Override
    public RoundedAlertBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        return (RoundedAlertBuilder) super.setOnKeyListener(onKeyListener);
    }

    @Override
    public RoundedAlertBuilder m(int resId, DialogInterface.OnClickListener listener) {
        return (RoundedAlertBuilder) super.m(resId, listener);
    }

    @Override
    public RoundedAlertBuilder n(CharSequence text, DialogInterface.OnClickListener listener) {
        return (RoundedAlertBuilder) super.n(text, listener);
    }

    @Override
    public RoundedAlertBuilder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
        return (RoundedAlertBuilder) super.setSingleChoiceItems(adapter, checkedItem, listener);
    }

    @Override
    public RoundedAlertBuilder p(int resId) {
        return (RoundedAlertBuilder) super.p(resId);
    }

    @Override
    public RoundedAlertBuilder q(CharSequence text) {
        return (RoundedAlertBuilder) super.q(text);
    }

    @Override
    public RoundedAlertBuilder r(View view) {
        return (RoundedAlertBuilder) super.r(view);
    }

    @Override
    public AlertDialog a() {
        AlertDialog dialog = super.a();

        final Window window = dialog.getWindow();
        final View decorView = window.getDecorView();

        // The elevation is set only while the background is still a MaterialBackgroundDrawable,
        // the type the constructor assigns.
        if (background instanceof MaterialBackgroundDrawable) {
            ((MaterialBackgroundDrawable) background).setElevation(y_2.y(decorView));
        }
        // The window background is replaced after super.a() returns, so every dialog built by this
        // builder gets the inset background rather than the default one.
        window.setBackgroundDrawable(DialogUtils.createInsetDrawable(background, insets));

        // The listener receives the same insets as the background, so it works with the area the
        // inset background actually covers.
        decorView.setOnTouchListener(new OutsideTouchListener(dialog, insets));

        return dialog;
    }

}
