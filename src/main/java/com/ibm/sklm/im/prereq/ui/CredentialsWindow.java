/*
 * Collects a WAS admin user name and password in a small centred frame. The entered values, with
 * the WAS home passed to the constructor, go to Validator.validateUserData before they are
 * accepted. Nothing here blocks the caller. Completion shows through inputReceived(), which turns
 * true after OK passes validation or after Cancel or closing the window. isCancelled tells these
 * outcomes apart, and the getters hold the values only after a successful OK.
 */
package com.ibm.sklm.im.prereq.ui;

import com.ibm.sklm.im.prereq.Messages;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.eclipse.core.runtime.IStatus;

public class CredentialsWindow extends JFrame {

	/**
	 * Volatile so that a thread other than the Swing event thread, reading it through
	 * inputReceived(), sees the write made in the listeners.
	 */
	private volatile boolean inputReceived = false;
	private static final long serialVersionUID = 1L;

	private static final int WND_WIDTH = 300;
	private static final int WND_HEIGHT = 170;

	private JLabel lblWASAdmin, lblUser, lblPassword;
	private JTextField txtUser, txtPassword;

	private JButton btnOk, btnCancel;
	private Container cPane;

	private String wasHome;

	/**
	 * Set only by doCancelClicked; in that case wasUser and wasPwd stay null.
	 */
	private boolean cancelled;
	private String wasUser;
	private String wasPwd;

	public CredentialsWindow(String wasHome) {
		this.wasHome = wasHome;
		initUI();
	}

	/**
	 * Builds the grid rows top to bottom: 0 description, 1 user, 2 password, 3 separator, 4
	 * buttons. addListeners must run after addButtons, because it attaches to btnOk and btnCancel,
	 * which are null until then.
	 */
	private void initUI() {

		cPane = getContentPane();

		setTitle(Messages.WIN_TITLE);
		setSize(WND_WIDTH, WND_HEIGHT);
		setResizable(false);
		positionWindow();

		cPane.setLayout(new GridBagLayout());

		addDescLabel();

		addUserField();

		addPasswordField();

		addStatusLabel();

		addButtons();

		addListeners();
	}

	private void addStatusLabel() {

		JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);

		GridBagConstraints gd = new GridBagConstraints();
		gd.gridx = 0;
		gd.gridy = 3;
		gd.gridwidth = 2;
		gd.weightx = 1.0;
		gd.insets = new Insets(5, 5, 0, 5);
		gd.anchor = GridBagConstraints.FIRST_LINE_START;
		gd.fill = GridBagConstraints.HORIZONTAL;
		cPane.add(separator, gd);
	}

	/**
	 * Centres using the fixed size constants rather than the frame's measured size; a 1920x1080
	 * screen gives (810, 455).
	 */
	private void positionWindow() {
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((int) (d.getWidth() - WND_WIDTH) / 2,
				(int) (d.getHeight() - WND_HEIGHT) / 2);
	}

	private void addListeners() {

		btnOk.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {

				// The wait cursor covers validation and is reset only on failure, since on success
				// the frame is disposed.
				setCursor(Cursor
						.getPredefinedCursor(Cursor.WAIT_CURSOR));

				Map<String, String> userData = new HashMap<String, String>();
				userData.put(Validator.WAS_ADMIN_ID, txtUser.getText());
				userData.put(Validator.WAS_ADMIN_PASSWORD,
						txtPassword.getText());
				userData.put(Validator.WAS_HOME, wasHome);

				IStatus status = Validator.validateUserData(userData);
				// On failure the validator's message is shown, and the frame stays open with its
				// fields intact, so OK can be pressed again.
				if (!status.isOK()) {
					setCursor(Cursor.getDefaultCursor());
					JOptionPane.showMessageDialog(CredentialsWindow.this,
							status.getMessage(), Messages.ERROR_TITLE,
							JOptionPane.ERROR_MESSAGE);
			
					return;
				}

				// The credentials are stored before the volatile inputReceived is written, so a
				// thread that reads it as true also sees these values.
				wasUser = txtUser.getText();
				wasPwd = txtPassword.getText();
				
				inputReceived = true;
				closeWindow();
			}
		});

		btnCancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				doCancelClicked();
			}
		});

		// Closing the frame from its title bar answers as Cancel does.
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent arg0) {
				doCancelClicked();
			}
		});

	}

	/**
	 * Also marks input as received, so inputReceived() turns true on cancel as well; only
	 * isCancelled distinguishes the outcome.
	 */
	private void doCancelClicked() {

		cancelled = true;
		inputReceived = true;

		closeWindow();
	}

	private void closeWindow() {

		setVisible(false);
		dispose();
	}

	private void addButtons() {

		btnOk = new JButton(Messages.BTN_OK);
		GridBagConstraints gd = new GridBagConstraints();
		gd.gridx = 0;
		gd.gridy = 4;
		gd.ipadx = 20;
		gd.insets = new Insets(10, 70, 0, 5);
		gd.anchor = GridBagConstraints.EAST;
		cPane.add(btnOk, gd);

		btnCancel = new JButton(Messages.BTN_CANCEL);
		gd = new GridBagConstraints();
		gd.gridx = 1;
		gd.gridy = 4;
		gd.insets = new Insets(10, 0, 0, 0);
		gd.anchor = GridBagConstraints.WEST;
		cPane.add(btnCancel, gd);
	}

	private void addPasswordField() {

		lblPassword = new JLabel(Messages.LBL_PASSWORD);
		GridBagConstraints gd = new GridBagConstraints();
		gd.gridx = 0;
		gd.gridy = 2;
		gd.insets = new Insets(0, 5, 0, 0);
		gd.anchor = GridBagConstraints.LINE_START;
		cPane.add(lblPassword, gd);

		// A JPasswordField masks the typed characters; the OK handler reads it through getText.
		txtPassword = new JPasswordField();
		gd = new GridBagConstraints();
		gd.gridx = 1;
		gd.gridy = 2;
		gd.weightx = 0.7;
		gd.insets = new Insets(0, 0, 0, 5);
		gd.fill = GridBagConstraints.HORIZONTAL;
		cPane.add(txtPassword, gd);

	}

	private void addUserField() {

		lblUser = new JLabel(Messages.LBL_USER);
		GridBagConstraints gd = new GridBagConstraints();
		gd.gridx = 0;
		gd.gridy = 1;
		gd.insets = new Insets(0, 5, 0, 0);
		gd.anchor = GridBagConstraints.LINE_START;
		cPane.add(lblUser, gd);

		txtUser = new JTextField();
		gd = new GridBagConstraints();
		gd.gridx = 1;
		gd.gridy = 1;
		gd.insets = new Insets(0, 0, 0, 5);
		gd.weightx = 0.7;
		gd.fill = GridBagConstraints.HORIZONTAL;
		cPane.add(txtUser, gd);
	}

	private void addDescLabel() {

		lblWASAdmin = new JLabel(Messages.LBL_WAS_ADMIN);
		GridBagConstraints gd = new GridBagConstraints();
		gd.gridx = 0;
		gd.gridy = 0;
		gd.gridwidth = 2;
		gd.weightx = 1.0;
		gd.insets = new Insets(5, 5, 10, 5);
		gd.anchor = GridBagConstraints.FIRST_LINE_START;
		gd.fill = GridBagConstraints.HORIZONTAL;
		cPane.add(lblWASAdmin, gd);
	}

	public boolean inputReceived() {
		return inputReceived;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public String getWASUser() {
		return wasUser;
	}

	public String getWASPassword() {
		return wasPwd;
	}

}
