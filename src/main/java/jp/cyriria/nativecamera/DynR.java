/*
 * Looks up resource ids by name at run time in the app's own package, so code can reach resources
 * without a compiled R class. Each typed helper passes its resource type to getId, which returns 0
 * when no such resource exists.
 */
package jp.cyriria.nativecamera;

import android.content.Context;
import android.content.res.Resources;

public class DynR {
	
	public static int getId(Context context, String defType, String res_name) {
		String packageName = context.getPackageName();
		Resources resources = context.getResources();
		return resources.getIdentifier(res_name, defType, packageName);
	}

	/**
	 * Resolves the name as getId does, then reads the integer array. A missing name gives id 0,
	 * and getIntArray(0) then throws Resources.NotFoundException.
	 */
	public static int[] getIds(Context context, String defType, String res_name) {
		String packageName = context.getPackageName();
		Resources resources = context.getResources();
		int resid = resources.getIdentifier(res_name, defType, packageName);
		return resources.getIntArray(resid);
	}

	public static int attr(Context context, String res_name) { return getId(context, "attr", res_name); }
    public static int bool(Context context, String res_name) { return getId(context, "bool", res_name); }
    public static int color(Context context, String res_name) { return getId(context, "color", res_name); }
    /**
     * Same as dimen; both look up the "dimen" type.
     */
    public static int dim(Context context, String res_name) { return getId(context, "dimen", res_name); }
    public static int dimen(Context context, String res_name) { return getId(context, "dimen", res_name); }
    public static int id(Context context, String res_name) { return getId(context, "id", res_name); }
    public static int string(Context context, String res_name) { return getId(context, "string", res_name); }
    public static int layout(Context context, String res_name) { return getId(context, "layout", res_name); }
	/**
	 * Looks the name up under the "styleable" type through getIdentifier and returns a single int,
	 * unlike styleables below.
	 */
	public static int styleable(Context context, String res_name) { return getId(context, "styleable", res_name); }
	/**
	 * This is the only helper that returns an array. Styleables are no resources, so their
	 * attribute ids are read from the app's R class.
	 */
	public static int[] styleables(Context context, String res_name) { return jp.cyriria.sdk.utilities.DynR.styleables(context, res_name); }
	public static int drawable(Context context, String res_name) { return getId(context, "drawable", res_name); }
	public static int style(Context context, String res_name) { return getId(context, "style", res_name); }
	public static int anim(Context context, String res_name) { return getId(context, "anim", res_name); }

}
