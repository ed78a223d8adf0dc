package ss.connection;

/** The connection a ChangeListener's data came over; local playback has none (null). */
public class Connection {
}
