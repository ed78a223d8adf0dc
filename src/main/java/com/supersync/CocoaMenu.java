package com.supersync;

import ss.ui.menu.MenuBridge;

/**
 * The menus of the main window on the Mac: the same menu bar and context menus,
 * built on the main window's shell and hotkeys. Only created when the
 * platform is the Mac.
 */
public class CocoaMenu extends MenuBridge
{
	/** The object that hooks the application menu; only its class name is used. */
	public static class MenuHookObject
	{
	}

	public CocoaMenu()
	{
		super();
	}
}
