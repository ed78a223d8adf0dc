package app.session;

/**
 * Marker for the objects that contribute to the program's menus.
 */
public interface MenuFactory
{
}
