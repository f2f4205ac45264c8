package ch.talterio.jastine.pub.tg.nat;

import ch.talterio.jfw.ui.AppPanel;
import ch.talterio.jfw.ui.AppTextField;

import java.awt.BorderLayout;

public class MessagePanel extends AppPanel
	{
	private AppTextField messageField;

	public MessagePanel()
		{
		buildUi();
		}

	private void buildUi()
		{

		messageField = new AppTextField();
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
