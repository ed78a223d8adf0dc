/*
 * Lets the user type on an on-screen keyboard to search a list of features, groups or channels,
 * and then open the chosen one. A populate setter loads the values, plus a lowercase copy in items
 * at the same indexes. Each keyboard event runs filter, which fills resultList with Integer
 * indexes into values or with hint strings. Selecting a row maps an Integer back through values,
 * pops two screens, and then opens a DetailScreen or selects the channel. mode picks the
 * kindLabels entry shown in the title, hints and messages.
 */
package app.screens;

import com.tivo.hme.bananas.BButton;
import com.tivo.hme.bananas.BKeyboard;
import com.tivo.hme.bananas.BList;
import com.tivo.hme.bananas.BText;
import com.tivo.hme.bananas.BView;
import com.tivo.hme.sdk.HmeEvent;

import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;

import ss.model.Channel;
import ss.m.Feature;
import ss.model.Group2;
import ss.v.ItemProvider;

class SearchScreen extends AppScreen {

	/**
	 * Display strings used by index throughout the class, each built by decodeString.
	 */
	private static String texts[] = {
        decodeString(xorChars("")), // 0
        decodeString(xorChars("")), // 1
		decodeString(xorChars("")), // 2
		decodeString(xorChars("")), // 3
		decodeString(xorChars("")), // 4
		decodeString(xorChars("")), // 5
		decodeString(xorChars("")), // 6
		decodeString(xorChars("")), // 7
		decodeString(xorChars("")), // 8
		decodeString(xorChars("")), // 9
		decodeString(xorChars("")), // 10
		decodeString(xorChars("")), // 11
		decodeString(xorChars("")), // 12
		decodeString(xorChars("")), // 13
		decodeString(xorChars("")), // 14
		decodeString(xorChars("")), // 15
    };

	/**
	 * Indexed by mode, so the order must match KIND_ITEM through KIND_OTHER.
	 */
	static final String[] kindLabels = {
			decodeString(xorChars("")), // 0
			decodeString(xorChars("")), // 1
			decodeString(xorChars("")), // 2
			decodeString(xorChars(""))  // 3
	};

	static final int KIND_ITEM = 0;
	static final int KIND_GROUP = 1;
	static final int KIND_SERVICE = 2;
	static final int KIND_OTHER = 3;
	
	BKeyboard keyboard;
	ResultList resultList;
	/**
	 * Starts in channel mode, and handleExit returns to it.
	 */
	int mode = KIND_SERVICE;
	/**
	 * Lowercased strings parallel to values: items.get(i) is the searchable form of values[i].
	 */
	ArrayList items;
	Object[] values;
	ScreenApp app;
	
	public SearchScreen(ScreenApp app) {
		super(app, texts[11]);
		this.app = app;
		Point kbSize = BKeyboard.getKeyboardSize(BKeyboard.getStandardKeyboard(1), false, -1);
		keyboard = new BKeyboard(getNormal(), 100, 150, kbSize.x, kbSize.y, BKeyboard.getStandardKeyboard(1), false, 
				-1, true);
		setFocus(keyboard);		
		items = new ArrayList();
		resultList = new ResultList(getNormal(), 400, 150, getWidth() - 432, 210, 30);
		
		BButton back = new BButton(getNormal(), 64, getNormal().getHeight() - 64 - 30, 400, 30);
		back.setBarAndArrows(Integer.MAX_VALUE, 0, texts[10], null, texts[9], null, true);		
		
		String hint ="";
		
		// mode still holds its initial KIND_SERVICE here, so the back button is given texts[8].
		if (mode == KIND_SERVICE) {
			hint = texts[8];		
		} else {
			hint = texts[5] +  kindLabels[mode] + texts[6];
		}
		back.setResource(createText(texts[7], Color.white, hint));
		back.setFocusable(true);
	}
	
	public void setFeatures(Feature[] features) {
		populate(KIND_ITEM, features);
	}
	
	public void setGroups(Group2[] groups) {
		populate(KIND_GROUP, groups);
	}
	
	public void setChannels(Channel[] channels) {
		populate(KIND_SERVICE, channels);
	}
	
	private void populate(int mode, Object[] values) {
		this.mode = mode;
		this.values = values;
		items.clear();
		resultList.clear();
		// Every element must be non-null, since toString() is called on each one.
		for (int i = 0; i < values.length; i++) {
			items.add(values[i].toString().toLowerCase());
		}
		// Retitles the screen through toString(), which reflects the new mode.
		if (title != null) {
			 title.setValue(toString());
		}
		showHint();
	}
	
	@Override
	public boolean handleEnter(Object arg, boolean isReturn) {
		// Only channel mode reloads, fetching the full list from ItemProvider on each entry.
		// Features and groups keep whatever their setter supplied.
		if (mode == KIND_SERVICE) {
			setChannels(ItemProvider.getInstance().getItems(null));
		}
		return super.handleEnter(arg, isReturn);
	}
	
	@Override
	public boolean handleExit() {
		// Passing an empty channel array resets mode to KIND_SERVICE and drops the old values, so
		// the next entry reloads channels.
		setChannels(new Channel[]{});
		return super.handleExit();
	}
	
	public void showHint() {
		resultList.add(texts[3]);
		resultList.add(texts[4] + kindLabels[mode] + "");
		resultList.refresh();
	}
	
	@Override
	public boolean handleAction(BView view, Object action) {
		// From a row of resultList, this action returns focus to the keyboard. From anywhere else
		// it pops the screen and still falls through to the base handler.
		if (texts[2].equals(action)) {
			if (view.getParent() == resultList) {
				setFocus(keyboard);
				return true;
			}
			getBApp().pop();
		}
		return super.handleAction(view, action);
	}

	@Override
	public boolean handleEvent(HmeEvent event) {
		if (event instanceof BKeyboard.KeyboardEvent) {
			BKeyboard.KeyboardEvent ke = (BKeyboard.KeyboardEvent) event;
			filter(ke.getValue());
		}
		return super.handleEvent(event);
	}
	
	@Override
	public boolean handleKeyPress(int code, long rawcode) {
		switch (code) {
			case KEY_LEFT: getBApp().pop(); return true;
			case KEY_SELECT:
				// Rows hold either Integer indexes into values or plain hint strings. A hint
				// string matches none of the type checks and ends at the texts[0] message.
				int i = resultList.getFocus();
				if (i >= 0) {
					Object value = resultList.get(i);
					if (value instanceof Integer) {
						value = values[((Integer) value).intValue()];
					}
					
					// The two pops remove this screen and the one under it before the detail
					// screen is pushed or the channel is selected.
					getBApp().pop();
					getBApp().pop();
					
					if (value instanceof Group2) {
						getBApp().push(new DetailScreen(getBApp(), (Group2) value));
						return true;
					}
					if (value instanceof Feature) {
						getBApp().push(new DetailScreen(getBApp(), (Feature) value));
						return true;
					}
					if (value instanceof Channel) {
						app.selectChannel((Channel) value);
						return true;
					}
					showMessage(texts[0]);
					return true;
				}
				break;
		}
		return super.handleKeyPress(code, rawcode);
	}
	
	@Override
	public String toString() {
		return texts[1] + kindLabels[mode] + "";
	}
	
	class ResultList extends BList {
		private static String[] labels = {
			decodeLabel(""), // 0
			decodeLabel("")  // 1
		};

		public ResultList(BView parent, int x, int y, int w, int h, int rowHeight) {
			super(parent, x, y, w, h, rowHeight);
			setBarAndArrows(0, Integer.MAX_VALUE, labels[0], null);
		}
		
		@Override
		protected void createRow(BView row, int index) {
			BText text = new BText(row, 30, 0, row.getWidth() - 20, row.getHeight());
			int MAX_TEXT_LENGTH = 16;
			text.setFlags(1);
			text.setShadow(true);
			
			// Only Integer rows get a value. Hint and no-match rows are strings, so their text
			// view is left without one.
			Object value = get(index);
			if (value instanceof Integer) {
				String s = values[((Integer) value).intValue()].toString();
				// A 20-character name, for example, keeps its first 16 characters followed by
				// labels[1].
				if (s.length() > MAX_TEXT_LENGTH) {
					s = s.substring(0, MAX_TEXT_LENGTH) + labels[1];
				}
				text.setValue(s);
			}
		}

		/**
		 * The same in-place cycling XOR as decodeString, with keys 5, 33, 24, 64 and 21.
		 */
		private static String decodeLabel(String s) {
			char[] chars = s.toCharArray();
			for (int ix = 0; ix < chars.length; ++ix) {
				char c = chars[ix];
				switch (ix % 5) {
				case 0: c ^= 5; break;
				case 1: c ^= 33; break;
				case 2: c ^= 24; break;
				case 3: c ^= 64; break;
				default: c ^= 21; break;
				}
				chars[ix] = c;
			}
			return new String(chars).intern();
		}
	}
	
	public void filter(String query) {
		resultList.clear();
		final int MAX_RESULTS = 200;
		// Blank input shows the hint instead of matching every item.
		if (query == null || query.trim().length() == 0) {
			showHint();
			return;
		}
		query = query.trim();
		query = query.toLowerCase();

		// names starting with the query come first
		int filtered = 0;
		// With query "news", "news 24" is listed before "world news". The prefix test here and the
		// later-position test below exclude each other, so no index is added twice.
		for (int i = 0; i < items.size(); i++) {
			if (((String) items.get(i)).indexOf(query) == 0) {
				filtered++;
				resultList.add(new Integer(i));
				if (filtered >= MAX_RESULTS) {
					break;
				}
			}
		}
		
		// then names containing the query further in
		if (filtered < MAX_RESULTS) {
			// Skipped once the first pass hits the cap. filtered carries over, so both passes
			// share the 200 limit.
			for (int i = 0; i < items.size(); i++) {
				if (((String) items.get(i)).indexOf(query) > 0) {
					filtered++;
					resultList.add(new Integer(i));
					if (filtered >= MAX_RESULTS) {
						break;
					}
				}
			}
		}
		
		// With no match, two explanatory rows are added, naming the kind and the query, and the
		// method returns before the count message.
		if (filtered == 0) {
			resultList.add(texts[15] + kindLabels[mode] + "");
			resultList.add(texts[12] + query + "");
			return;
		}
		// resultList.size() here equals filtered, since the list was cleared at the start.
		showMessage(new StringBuilder(texts[14]).append(resultList.size()).append(texts[13]).toString());
	}

    /**
     * Like the ScreenSaver helper but with key 0x41: only a one-character string has its character
     * XORed.
     */
    private static char[] xorChars(String s) {
		 char[] str = s.toCharArray();
		 char key = (char)0x41;
		 // single-character strings get their first character masked
		 if (str.length == 1) {
		 str[0] ^= key;
		 }
		 return str;
	 }
	
	 /**
	  * Keys 105, 123, 114, 107 and 65 cycle by index mod 5. The array is changed in place and the
	  * resulting string is interned.
	  */
	 private static String decodeString(char[] s) {
		 for (int ix = 0; ix < s.length; ++ix) {
		 char c = s[ix];
		 switch (ix % 5) {
		 case 0: c ^= 105; break;
		 case 1: c ^= 123; break;
		 case 2: c ^= 114; break;
		 case 3: c ^= 107; break;
		 default: c ^= 65; break;
		 }
		 s[ix] = c;
		 }
		 return new String(s).intern();
	 }
}
