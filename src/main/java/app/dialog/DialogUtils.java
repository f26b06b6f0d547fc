/*
 * Reads a dialog's four edge insets from theme attributes, falling back to dimension resources,
 * and mirrors them for right-to-left layouts. The resulting Rect can then wrap a background
 * drawable in an InsetDrawable with the same edges.
 */
package app.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.view.View;

import com.google.android.material.internal.j_2;

import res.DimenRes;
import res.StyleableAttrs;

public class DialogUtils {

    /**
     * Each inset takes the styled attribute's pixel size when it is set, otherwise the matching
     * dimension resource. The array is recycled before the direction check because only the four
     * ints are needed after that.
     */
    public static Rect resolveInsets(Context context, int defStyleAttr, int defStyleRes) {
        TypedArray array = j_2.h(context, null, StyleableAttrs.dialogStyleable, defStyleAttr, defStyleRes);
        int insetLeft = array.getDimensionPixelSize(StyleableAttrs.insetLeft, context.getResources().getDimensionPixelSize(DimenRes.dialogInsetLeft));
        int insetTop = array.getDimensionPixelSize(StyleableAttrs.insetTop, context.getResources().getDimensionPixelSize(DimenRes.dialogInsetTop));
        int insetRight = array.getDimensionPixelSize(StyleableAttrs.insetRight, context.getResources().getDimensionPixelSize(DimenRes.dialogInsetRight));
        int insetBottom = array.getDimensionPixelSize(StyleableAttrs.insetBottom, context.getResources().getDimensionPixelSize(DimenRes.dialogInsetBottom));
        array.recycle();
        // Layout direction is queried only on API 17 and up; on older versions the insets stay as
        // read. In RTL, left 24 and right 16 become left 16 and right 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            int tmp = insetRight;
            insetRight = insetLeft;
            insetLeft = tmp;
        }
        return new Rect(insetLeft, insetTop, insetRight, insetBottom);
    }

    /**
     * Each Rect edge becomes the matching inset of the wrapped drawable.
     */
    public static InsetDrawable createInsetDrawable(Drawable drawable, Rect insets) {
        return new InsetDrawable(drawable, insets.left, insets.top, insets.right, insets.bottom);
    }

}
