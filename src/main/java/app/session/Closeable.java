package app.session;

/**
 * Marker for the objects the program closes and keeps track of (windows,
 * panels, the settings). It declares nothing: its implementors close in
 * their own ways, some of them through static methods.
 */
public interface Closeable
{
}
