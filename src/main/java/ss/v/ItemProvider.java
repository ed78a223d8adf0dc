package ss.v;

import java.util.ArrayList;

import ss.library.Library;
import ss.model.Channel;

/** Serves the library's tracks as the TV channels. */
public class ItemProvider {
	private static final ItemProvider instance = new ItemProvider();

	public static ItemProvider getInstance() {
		return instance;
	}

	/** The tracks whose text contains the filter's; all of them for null. */
	public Channel[] getItems(Object filter) {
		Channel[] all = Library.getInstance().getTracks();
		if (filter == null)
			return all;
		ArrayList<Channel> list = new ArrayList<Channel>();
		for (Channel track : all)
			if (track.toString().toLowerCase().contains(filter.toString().toLowerCase()))
				list.add(track);
		return list.toArray(new Channel[0]);
	}
}
