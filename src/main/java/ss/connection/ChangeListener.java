package ss.connection;

import ss.model.Channel;

/** Told when data about a channel arrives, e.g. a change of the playback state. */
public interface ChangeListener {

	void dataReceived(Connection connection, Channel channel, int code, int position, String data);
}
