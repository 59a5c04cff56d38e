/*
 * Static helpers that load vector drawables through VectorDrawableCompat and put them on view
 * backgrounds, image views, text compound slots and menu items. Other helpers resolve string and
 * drawable resources from a resource name within the context's own package.
 */
package ru.ixtalia.uitools.resources;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

@SuppressWarnings({"unused", "deprecation"})
public class ResourceHelper {
    // setBackgroundDrawable is the deprecated form, which is why deprecation warnings are
    // suppressed on the class.
    public static void setVectorBackground(View v, int resource) {
        VectorDrawableCompat d = VectorDrawableCompat.create(v.getResources(), resource, null);
        v.setBackgroundDrawable(d);
    }

    public static void setVectorSource(ImageView v, int resource) {
        VectorDrawableCompat d = VectorDrawableCompat.create(v.getResources(), resource, null);
        v.setImageDrawable(d);
    }

    // A null Integer leaves that side without a drawable; each non-null id is loaded and given
    // bounds before all four are applied together.
    public static void setVectorCompoundDrawble(TextView v, Integer resourceLeft, Integer resourceTop, Integer resourceRight, Integer resourceBottom) {
        VectorDrawableCompat dLeft = null;
        VectorDrawableCompat dTop = null;
        VectorDrawableCompat dRight = null;
        VectorDrawableCompat dBottom = null;
        if (resourceLeft != null) {
            dLeft = VectorDrawableCompat.create(v.getResources(), resourceLeft, null);
            // setCompoundDrawables uses the drawable's current bounds as they are, so they are set
            // to the intrinsic size; for example, a 24x24 vector gets bounds 0,0,24,24.
            dLeft.setBounds(0, 0, dLeft.getIntrinsicWidth(), dLeft.getIntrinsicHeight());
        }
        if (resourceTop != null) {
            dTop = VectorDrawableCompat.create(v.getResources(), resourceTop, null);
            dTop.setBounds(0, 0, dTop.getIntrinsicWidth(), dTop.getIntrinsicHeight());
        }
        if (resourceRight != null) {
            dRight = VectorDrawableCompat.create(v.getResources(), resourceRight, null);
            dRight.setBounds(0, 0, dRight.getIntrinsicWidth(), dRight.getIntrinsicHeight());
        }
        if (resourceBottom != null) {
            dBottom = VectorDrawableCompat.create(v.getResources(), resourceBottom, null);
            dBottom.setBounds(0, 0, dBottom.getIntrinsicWidth(), dBottom.getIntrinsicHeight());
        }
        v.setCompoundDrawables(dLeft, dTop, dRight, dBottom);
    }

    public static void setVectorMenuIcon(Context c, MenuItem m, int resource) {
        VectorDrawableCompat d = VectorDrawableCompat.create(c.getResources(), resource, null);
        m.setIcon(d);
    }

    public static String getStringByName(Context c, String name) {
        // The name is given without type prefix, as in "app_name". getIdentifier returns 0 when no
        // such string exists, and getString(0) then throws Resources.NotFoundException.
        int id = c.getResources().getIdentifier(name, "string", c.getPackageName());
        return c.getResources().getString(id);
    }

    public static VectorDrawableCompat getVectorDrawableByName(Context c, String name) {
        // The lookup is by drawable type, so "ic_close" resolves the same id as
        // R.drawable.ic_close.
        int id = c.getResources().getIdentifier(name, "drawable", c.getPackageName());
        return VectorDrawableCompat.create(c.getResources(), id, null);
    }

    public static Drawable getDrawableByName(Context c, String name) {
        int id = c.getResources().getIdentifier(name, "drawable", c.getPackageName());
        // This getDrawable(int) overload is deprecated; it loads the drawable without applying a
        // theme.
        return c.getResources().getDrawable(id);
    }

}
