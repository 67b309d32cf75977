/*
 * Resolves Android resource ids by name at run time with Resources.getIdentifier, searching the
 * calling context's own package. Each typed helper passes its resource type string to getId.
 * getIdentifier returns 0 when no resource of that type and name exists.
 */
package jp.cyriria.stamp;

import android.content.Context;
import android.content.res.Resources;

public class DynR {
	public static int getId(Context context, String defType, String resName) {
		String packageName = context.getPackageName();
		Resources r = context.getResources();
		return r.getIdentifier(resName, defType, packageName);
	}
	
	public static int[] getIds(Context context, String defType, String resName) {
		String packageName = context.getPackageName();
		Resources r = context.getResources();
		// Unlike getId, an unknown name does not end in 0 here, because getIntArray is then called
		// with id 0, which Resources rejects with NotFoundException.
		int res = r.getIdentifier(resName, defType, packageName);
		return r.getIntArray(res);
	}
	
	public static int attr(Context context, String name) {
		return DynR.getId(context, "attr", name);
	}
	
	public static int bool(Context context, String name) {
		return DynR.getId(context, "bool", name);
	}
	
	public static int color(Context context, String name) {
		return DynR.getId(context, "color", name);
	}
	
	/**
	 * dim and dimen both look up the dimen type, so they return the same id for the same name.
	 */
	public static int dim(Context context, String name) {
		return DynR.getId(context, "dimen", name);
	}
	
	public static int dimen(Context context, String name) {
		return DynR.getId(context, "dimen", name);
	}
	
	public static int id(Context context, String name) {
		return DynR.getId(context, "id", name);
	}
	
	public static int layout(Context context, String name) {
		return DynR.getId(context, "layout", name);
	}
	
	public static int styleable(Context context, String name) {
		return DynR.getId(context, "styleable", name);
	}
	
	/**
	 * Styleables are no resources, so their attribute ids are read from the app's R class.
	 */
	public static int[] styleables(Context context, String name) {
		return jp.cyriria.sdk.utilities.DynR.styleables(context, name);
	}
	
	public static int drawable(Context context, String name) {
		return DynR.getId(context, "drawable", name);
	}
}
