/*
 * A panel with one read-only input field along its top edge. setMessage replaces the field's text
 * and clearMessage empties it.
 */
package ch.talterio.jastine.pub.tg.nat;

import ch.talterio.jfw.ui.BasePanel;
import ch.talterio.jfw.ui.InputField;

import java.awt.BorderLayout;

public class MessagePanel extends BasePanel
	{
	private InputField messageField;

	public MessagePanel()
		{
		buildUi();
		}

	private void buildUi()
		{

		messageField = new InputField();
		// The field is read-only so the displayed message cannot be edited by the user.
		messageField.setEditable(false);

		setLayout(new BorderLayout());
		add(messageField, BorderLayout.NORTH);

		}
	public void setMessage(String inMsg)
		{
		messageField.setText(inMsg);
		}

	public void clearMessage()
		{
		messageField.setText("");
		}

	}
