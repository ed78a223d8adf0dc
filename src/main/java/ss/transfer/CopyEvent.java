/*
 * Records one copy's outcome for CopyListeners; the constructor is package-private, so only
 * ss.transfer code builds events, setting peer to the target endpoint and keeping the result text
 * read-only.
 */
package ss.transfer;

import ss.model.Channel;
import ss.sync.Entry;

/** What happened to one copy: type 0 = copy error, 1 = cancelled, 2 = copied. */
public class CopyEvent
{
	public Channel track;
	public int type;
	public String destination;
	public Entry peer;
	private final String message;

	CopyEvent(Channel track, int type, String destination, String message)
	{
		this.track = track;
		this.type = type;
		this.destination = destination;
		this.peer = Entry.getTarget();
		this.message = message;
	}

	public String getMessage()
	{
		return message;
	}

	@Override
	public String toString()
	{
		// An empty message adds nothing, while "Cancelled" gives "track -> destination:
		// Cancelled".
		return track + " -> " + destination + (message.length() > 0 ? ": " + message : "");
	}
}
