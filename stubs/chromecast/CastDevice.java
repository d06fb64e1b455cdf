/*
 * Plain stand-in for a Chromecast on the Wi-Fi network (a device, not rebuilt here). A session
 * opened on it holds the page address it was given and keeps every message it receives, in order.
 * present stands for whether a Chromecast answers on the network; when it is false, open fails.
 */
package chromecast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CastDevice {

	public static boolean present = true;

	public static Session open(String page) throws IOException {
		if (!present) {
			throw new IOException("No Chromecast answers on this network");
		}
		return new Session(page);
	}

	public static class Session {
		public final String page;
		public final List<String> received = new ArrayList<String>();
		private boolean open = true;

		Session(String page) {
			this.page = page;
		}

		public void send(String message) {
			if (open) {
				received.add(message);
			}
		}

		public void close() {
			open = false;
		}

		public boolean isOpen() {
			return open;
		}
	}
}
