/*
 * Fragment status values passed to onDo; the intro acts only on OPENED.
 */
package valtania.android.sdk.fragment;

public enum ON_CHANGED_FRAGMENT_STATUS {
	NONE, OPENED, CLOSED, RELOAD, REFRESH
}
