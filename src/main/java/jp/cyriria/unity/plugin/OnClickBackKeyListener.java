package jp.cyriria.unity.plugin;

/**
 * Implemented on the Unity side and set on StampPickerActivityLifecycleCallback; called once per
 * back key press.
 */
public interface OnClickBackKeyListener {
	void OnClickBackKey();
}
