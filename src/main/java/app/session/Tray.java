package app.session;

/**
 * Holder of the program's tray icon. The program shows no tray icon on the
 * platforms it builds for; the class is kept for the class-checksum list of
 * MainWindow.
 */
public class Tray
{
}
