// Stand-in for the TV receiver SDK's HmeEvent: an event from the receiver, and its key event.
package com.tivo.hme.sdk;

public class HmeEvent {

	public static class Key extends HmeEvent {
		private final int action;
		private final int code;
		private final long rawcode;

		/** id: the application the event goes to (there is one here). */
		public Key(int id, int action, int code, long rawcode) {
			this.action = action;
			this.code = code;
			this.rawcode = rawcode;
		}

		public int getAction() {
			return action;
		}

		public int getCode() {
			return code;
		}

		public long getRawCode() {
			return rawcode;
		}
	}
}
