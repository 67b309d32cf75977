package jp.cyriria.sdk.sharedlib;

/**
 * Lets AbstractApplication ignore pauses and resumes caused by launches within this package.
 */
public interface IAbstractActivity {
	/**
	 * Whether an activity of this package was started from this activity.
	 */
	boolean isAbstractActivityOpened();

}
