/*
 * Looks up resource ids by name at run time in the app's own package, for code that cannot refer
 * to compiled R fields. Most helpers pass a fixed type name to getId, which asks
 * Resources.getIdentifier. styleables instead reads the R$styleable class by reflection.
 */
package jp.cyriria.sdk.utilities;

import android.content.Context;
import android.content.res.Resources;

public class DynR {

    /* Finds the id of a resource */
    public static int getId(Context app, String type, String name) {
        String package_name = app.getPackageName();
        Resources res = app.getResources();
        // getIdentifier returns 0 when no resource of that type and name exists, so callers must
        // check for 0.
        return res.getIdentifier(name, type, package_name);
    }

    public static int[] getIds(Context app, String type, String name) {
        String package_name = app.getPackageName();
        Resources res = app.getResources();
        int resId = res.getIdentifier(name, type, package_name);

        // An unknown name gives id 0, and getIntArray then throws Resources.NotFoundException.
        return res.getIntArray(resId);
    }

    public static int attr(Context app, String name) {
        return getId(app, "attr", name);
    }

    public static int bool(Context app, String name) {
        return getId(app, "bool", name);
    }

    public static int color(Context app, String name) {
        return getId(app, "color", name);
    }

    /**
     * dim and dimen both look up the "dimen" type.
     */
    public static int dim(Context app, String name) {
        return getId(app, "dimen", name);
    }

    public static int dimen(Context app, String name) {
        return getId(app, "dimen", name);
    }

    public static int id(Context app, String name) {
        return getId(app, "id", name);
    }

    public static int string(Context app, String name) {
        return getId(app, "string", name);
    }

    public static int layout(Context app, String name) {
        return getId(app, "layout", name);
    }

    public static int styleable(Context app, String name) {
        return getId(app, "styleable", name);
    }

    /**
     * Reads the attribute ids of the named styleable, while styleable returns only its id.
     * Styleables are no resources, so they are read from the app's R class.
     */
    public static int[] styleables(Context app, String name) {
        try {
            // The field is static, so get takes null. A missing class, a missing field or a value
            // that is not an int[] all surface as Resources.NotFoundException carrying the name.
            return (int[]) Class.forName(app.getPackageName() + ".R$styleable").getField(name).get(null);
        } catch (Exception e) {
            throw new Resources.NotFoundException(name);
        }
    }

    public static int drawable(Context app, String name) {
        return getId(app, "drawable", name);
    }

    public static int style(Context app, String name) {
        return getId(app, "style", name);
    }

    public static int anim(Context app, String name) {
        return getId(app, "anim", name);
    }
}
