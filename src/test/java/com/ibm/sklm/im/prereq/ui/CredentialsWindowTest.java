/*
 * Drives CredentialsWindow on a real display. answer fills the first two text fields with user and
 * password and clicks the button with the given label on the Swing event thread; shown polls the
 * open frames for a visible dialog. The first test covers OK, Cancel and closing the window; the
 * second runs a non-silent uninstall on another thread, answers the dialog it opens, and expects
 * OK with the agent stopped for tmp/was.
 */
package com.ibm.sklm.im.prereq.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.sklm.im.prereq.HostFlowsTest;
import com.ibm.sklm.im.prereq.Messages;
import com.ibm.sklm.im.prereq.SKLMPreReqChecker;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The credentials dialog on a display (xvfb-run), answered as its user does: fields filled, a
 * button clicked.
 */
class CredentialsWindowTest {

	@TempDir
	Path tmp;

	private static void answer(CredentialsWindow window, String user, String password, String button) throws Exception {
		// invokeAndWait does the edits and the click on the event thread and returns only after
		// they finish, so the assertions see the answer; fields are taken in content-pane order,
		// user first.
		SwingUtilities.invokeAndWait(() -> {
			List<JTextField> fields = new ArrayList<JTextField>();
			for (Component c : window.getContentPane().getComponents()) {
				if (c instanceof JTextField) {
					fields.add((JTextField) c);
				}
			}
			fields.get(0).setText(user);
			fields.get(1).setText(password);
			for (Component c : window.getContentPane().getComponents()) {
				if (c instanceof JButton && ((JButton) c).getText().equals(button)) {
					((JButton) c).doClick();
				}
			}
		});
	}

	private static CredentialsWindow shown() throws Exception {
		// Up to 200 polls 50 ms apart, about ten seconds, before the dialog counts as not shown.
		for (int i = 0; i < 200; i++) {
			for (Frame frame : Frame.getFrames()) {
				// a frame counts as showing while its constructor runs; a peer comes only with setVisible
				if (frame instanceof CredentialsWindow && frame.isDisplayable() && frame.isShowing()) {
					return (CredentialsWindow) frame;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the credentials dialog was not shown");
	}

	@Test
	void okAndCancel() throws Exception {
		CredentialsWindow window = new CredentialsWindow("/opt/was");
		window.setVisible(true);
		answer(window, "wasadmin", "secret", Messages.BTN_OK);
		// After OK the input is received, not cancelled, both values come back and the window is
		// hidden.
		assertTrue(window.inputReceived());
		assertFalse(window.isCancelled());
		assertEquals("wasadmin", window.getWASUser());
		assertEquals("secret", window.getWASPassword());
		assertFalse(window.isShowing());

		window = new CredentialsWindow("/opt/was");
		window.setVisible(true);
		answer(window, "wasadmin", "secret", Messages.BTN_CANCEL);
		assertTrue(window.inputReceived());
		assertTrue(window.isCancelled());
		// After Cancel the entered user is not returned.
		assertNull(window.getWASUser());

		// closed from the title bar: answered as Cancel
		CredentialsWindow closed = new CredentialsWindow("/opt/was");
		closed.setVisible(true);
		// The closing event is dispatched on the event thread, as a title-bar close would be.
		SwingUtilities.invokeAndWait(() -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)));
		assertTrue(closed.inputReceived());
		assertTrue(closed.isCancelled());
	}

	@Test
	void uninstallInUIModeReturnsTheDialogsStatusAfterStoppingTheAgent() throws Exception {
		System.setProperty("java.io.tmpdir", tmp.toString());
		Path record = Paths.get("stubs/install/agent/stopped-for.txt");
		Files.deleteIfExists(record);
		var host = HostFlowsTest.newHost(tmp, "uninstall", false, "com.ibm.sklm41.linux",
				"com.ibm.websphere.BASE.v90=" + tmp.resolve("was"), "com.ibm.sklm41.db2.lin.ofng");
		// evaluate blocks until the dialog is answered, so it runs on another thread while this
		// one finds and answers the dialog.
		CompletableFuture<IStatus> status = CompletableFuture.supplyAsync(() -> new SKLMPreReqChecker().evaluate(host));
		answer(shown(), "wasadmin", "secret", Messages.BTN_OK);
		assertTrue(status.get().isOK(), status.get().getMessage());
		// After OK the agent must have been stopped for tmp/was, as its record file shows.
		assertEquals(tmp.resolve("was") + "\n", Files.readString(record));
	}
}
