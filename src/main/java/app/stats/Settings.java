package app.stats;

/**
 * Switch of the statistics window: when true, its switch falls through from case to case and its loops
 * run a first pass without the bounds check; false keeps the normal paths.
 */
class Settings {
    static final boolean enabled = false;
}
