package com.lanveria.jsontoview.window;

/**
 * What the activity centre's dialogs do.
 */
public class DialogListener {

	/** The steps of a dialog built from a layout file. */
	public interface BaseInterface {
		/** The dialog's own setup, after the key listener. */
		void other();

		void show();

		/**
		 * Sets how keys such as Back are answered; other() runs after it.
		 */
		void setOnKeyListener();

		void dismiss();

		/** Sizes the window before it shows, for a full-screen dialog. */
		void showFull();

		/** Sizes the window before it shows, for a normal dialog. */
		void showNormal();
	}
}
