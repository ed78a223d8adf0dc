package ss.x.ui;

/** Marker for windows that host dialogs. */
public interface DialogHost
{
}
