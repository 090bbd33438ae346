/*
 * Reuses FunctionController's view setup and only swaps the layout it inflates and the title it
 * shows.
 */
package gl.inet.about;

import gl.inet.home.R;

/**
 * The "help" row of the About tab: how to add a router, log in to it and use it.
 */
public class HelpController extends FunctionController {

	public HelpController() {
		page = R.layout.help;
		pageTitle = R.string.GUI_LABEL_HELP;
	}
}
