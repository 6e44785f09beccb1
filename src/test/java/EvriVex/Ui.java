package EvriVex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.velvera.ipmi.StandIn;

import static org.junit.jupiter.api.Assertions.fail;

/** Drives the desktop manager's windows and dialogs in tests (under a display). */
public class Ui {
	/** Runs action on a thread of its own, as the views run their handlers. */
	public static Thread background(StandIn.Action action) {
		// The exception is rethrown unchecked, so it ends only this thread and does not fail the
		// test by itself.
		Thread thread = new Thread(() -> {
			try {
				action.run();
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		thread.start();
		return thread;
	}

	public static void await(String what, BooleanSupplier condition) throws Exception {
		// 100 tries of 100 ms: about ten seconds before the test fails.
		for (int i = 0; i < 100; i++) {
			if (condition.getAsBoolean())
				return;
			Thread.sleep(100);
		}
		fail("timed out waiting for " + what);
	}

	/** The first component of type under root, or null. */
	public static <T> T find(Component root, Class<T> type) {
		// Depth first, checking root itself first: the first match in component order wins.
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof Container)
			for (Component child : ((Container) root).getComponents()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Waits for a message or confirmation dialog, presses its button (or closes the dialog when
	 * button is null) and returns its message.
	 */
	public static String answer(String button) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				// Only showing dialogs count; hidden ones left from earlier dialogs are skipped.
				JOptionPane pane = window instanceof JDialog && window.isShowing() ? find(window, JOptionPane.class) : null;
				if (pane != null) {
					AbstractButton pressed = button == null ? null : buttonIn(pane, button);
					if (button != null && pressed == null)
						fail("no button " + button + " in " + pane.getMessage());
					// a JOptionPane clears its value when its dialog's "shown" event is handled:
					// a press before that event reads as closing the dialog
					Thread.sleep(200);
					// invokeAndWait throws when called on the event thread, so answer must be
					// called from another thread.
					SwingUtilities.invokeAndWait(pressed != null ? pressed::doClick
							: () -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
					// The dialog's message is still read from its pane after the dialog has
					// closed.
					return String.valueOf(pane.getMessage());
				}
			}
			Thread.sleep(100);
		}
		fail("no dialog");
		return null;
	}

	static AbstractButton buttonIn(Container root, String text) {
		for (Component child : root.getComponents()) {
			// Exact, case-sensitive match of the button text.
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton found = buttonIn((Container) child, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Sessions that give up after one second, for the views under test. */
	public static void quickTimeouts() {
		EvriVex_2.getInstance().socketTimeout = 1;
		EvriVex_2.getInstance().retryTime = 0;
	}

	public static void closeSessions(String ip) {
		// closeLoginUI must take the window out of sessionarray, or this loop never ends.
		for (SessionWindow window = session(ip); window != null; window = session(ip))
			window.closeLoginUI();
	}

	/** The open session window whose title starts with ip, or null. */
	public static SessionWindow session(String ip) {
		for (Object session : EvriVex_2.getInstance().sessionarray)
			if (session != null && ((SessionWindow) session).getTitle().startsWith(ip + " "))
				return (SessionWindow) session;
		return null;
	}
}
