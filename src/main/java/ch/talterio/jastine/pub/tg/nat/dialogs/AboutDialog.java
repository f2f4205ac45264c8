package ch.talterio.jastine.pub.tg.nat.dialogs;

import ch.talterio.jastine.AppContext;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.ui.ActionButton;
import ch.talterio.jfw.ui.AppDialog;
import ch.talterio.jfw.ui.BasePanel;
import ch.talterio.jfw.ui.LinkLabel;
import ch.talterio.jfw.ui.AppScrollPane;
import ch.talterio.jfw.ui.TextLabel;
import ch.talterio.jfw.ui.BaseTextArea;
import ch.talterio.kursliste.KurslisteService;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.jar.Attributes;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

/**
 * Klasse, die den "Info"-Dialog zur Verfügung stellt.
 */
public class AboutDialog extends AppDialog
{
	/**
	 * Kept so the anonymous button listener can pass the same frame as owner of the AppInfosDialog
	 * it creates.
	 */
	JFrame parent = null;

	/**
	 * Returns true unconditionally, so cancelling this dialog is never refused.
	 */
	@Override
	public boolean onCancel()
	{
		return true;
	}
	
	/**
	 * Erzeugt einen Info-Dialog mit App-Infos.
	 * 
	 * @param frame Das übergeordnete Fenster
	 */
	public AboutDialog(JFrame frame)
	{
		super(frame, "_Info", true);
		parent = frame;
		this.setResizable(false);
		BasePanel buttons = getButtonPanel();
		// The custom button goes into the base class's button panel; each click builds a fresh
		// AppInfosDialog, so jar and log data are read anew every time.
		ActionButton appInfos = new ActionButton("_AppInfos");	
		appInfos.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				AppInfosDialog appDlg = new AppInfosDialog(parent);
				// Applied after the nested dialog's constructor has packed itself, so the fixed
				// 600 x 500 size replaces the packed size.
				appDlg.setSize(600,500);
				appDlg.showDialog();
			}
		});
		
		buttons.add(appInfos);
		
		// Only the CANCEL standard button is requested, alongside the AppInfos button added above.
		setButtons(CANCEL);
		
		// The content is built after the buttons, and the final pack sizes the dialog to the
		// finished content.
		buildInfoPanel();
		refreshLayout();
		this.pack();
	}
	
	/**
	 * Setzt das Panel zusammen
	 *
	 */
	private void buildInfoPanel()
	{
		// Outer BorderLayout with 5 px horizontal and 10 px vertical gaps: the picture goes WEST
		// and the text column goes CENTER inside rightPanel.
		BasePanel outerPanel = new BasePanel();
		outerPanel.setLayout(new BorderLayout(5, 10));
		
		BasePanel rightPanel = new BasePanel();
		rightPanel.setLayout(new BorderLayout());

		// Kleines Bild links
		BasePanel pic = new BasePanel();
		pic.setLayout(new BorderLayout());
		// The image sits at NORTH of its own panel, so it keeps its preferred height at the top
		// instead of stretching over the full dialog height.
		pic.add(new JLabel(new ImageIcon(ResourceManager.getInstance().getImage("infopic.jpg"))), BorderLayout.NORTH);
		outerPanel.add(pic, BorderLayout.WEST);
		
		BasePanel buildInfoPanel = new BasePanel();
		buildInfoPanel.setLayout(new GridBagLayout());
		
		// One constraints object is reused for every row, because GridBagLayout copies the
		// constraints on each add. REMAINDER puts each component on its own row, and HORIZONTAL
		// fill with weightx 1 stretches it to the column width.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = 1.0d;
		// Placing the grid at NORTH of rightPanel keeps the rows packed at the top when the
		// picture is taller than the text.
		rightPanel.add(buildInfoPanel, BorderLayout.NORTH);
		outerPanel.add(rightPanel, BorderLayout.CENTER);

		// Anzeige Programmname
		String m_sBezeichnungFuerLabel = Messages.getInstance().format("_ProgramName", new String[] {String.valueOf(2013)}) 
			+ " " + JfwApplication.current.getVersion();
		buildInfoPanel.add(new TextLabel(m_sBezeichnungFuerLabel), constraints);

		// Anzeige Versionsnummer
		String sVersion = "(Build " + JfwApplication.current.getBuildNumber()
			+ "." + JfwApplication.current.getBuildRevision() + ")";
		TextLabel m_labelVersionsnr = new TextLabel(sVersion);
		// The 5 px bottom border separates the name and build block from the rows that follow.
		m_labelVersionsnr.setBorder(new EmptyBorder(0, 0, 5, 0));
		buildInfoPanel.add(m_labelVersionsnr, constraints);

		// Aktuelle Daten
		String kurslisteAnzeigetext = "";
		// Falls eine gueltige Kursliste vorhanden ist, wird das Datum der
		// Kursliste angezeigt.
		if(KurslisteService.getInstance().isAvailable()) {
			// The text becomes "<label>: <creation date> <dateless version>"; the else branch
			// yields "<label>: -".
			String aktuelleVersionKursliste = KurslisteService.getInstance().getKursliste().getVersionDateless();
			String kursDatum = KurslisteService.getInstance().getKursliste().getErzeugungsDatum();
			kurslisteAnzeigetext = Messages.getInstance().getText("_Version.Kursliste") + ": "
					+ kursDatum + " " + aktuelleVersionKursliste;
		} else {
			kurslisteAnzeigetext = Messages.getInstance().getText("_Version.Kursliste")
					+ ": " + "-";
		}

		buildInfoPanel.add(new TextLabel(kurslisteAnzeigetext),
				constraints);

		// Java-Version
		String sJavaVersion = Messages.getInstance().getText("_Java") + " " + JfwApplication.getJavaVersion();
		buildInfoPanel.add(new TextLabel(sJavaVersion), constraints);


		// Urheberrechtsanzeigetext
		String sCopyright = Messages.getInstance().formatRaw("_DlgAboutCopyright",
				new String[] { String.valueOf(2013) });
		// The raw formatted text may contain line break markers, which are converted so that one
		// TextLabel can show several lines.
		sCopyright = Messages.getInstance().convertLineBreaks(sCopyright);	// Line breaks, if any
		
		TextLabel copyrightLabel = new TextLabel(sCopyright);
		// This and the next blank label add two empty rows as spacing before the description.
		TextLabel empty = new TextLabel(" ");
		buildInfoPanel.add(copyrightLabel, constraints);
		buildInfoPanel.add(empty, constraints);
		buildInfoPanel.add(new TextLabel(" "), constraints);
		
		// Text zum Program
		BasePanel textInfoPanel = new BasePanel();
		textInfoPanel.setLayout(new GridBagLayout());
		
		// Text!
		String sBeschreibungAnzeigetext = Messages.getInstance().formatRaw("_DlgAboutText", new String[] { String.valueOf(2013) });
		sBeschreibungAnzeigetext = Messages.getInstance().convertLineBreaks(sBeschreibungAnzeigetext); // line breaks, if any
		buildInfoPanel.add(new TextLabel(sBeschreibungAnzeigetext), constraints);
		
		// Link!
		LinkLabel linkLabel = new LinkLabel("_DlgAboutTextLink", "_DlgAboutTextLink");
		buildInfoPanel.add(linkLabel,constraints);
		
		// An empty label as the last row of the grid.
		buildInfoPanel.add(new TextLabel(), constraints);
		
		// The whole info block goes to NORTH of the content pane.
		getContentPane().add(outerPanel, BorderLayout.NORTH);
		
	}
	
	/**
	 * Only packs the dialog to the current preferred size.
	 */
	private void refreshLayout()
	{
		this.pack();
	}
	
	/**
	 * A two-row dialog: the jar list is on top and the log file below, each with a header label at
	 * NORTH and a scrollable text area at CENTER.
	 */
	private class AppInfosDialog extends AppDialog
	{	
		public AppInfosDialog(JFrame parent)
		{
			super(parent,"_AppInfos",true);
			setButtons(CANCEL);
			
			BasePanel infoPanel = new BasePanel();
			// A GridLayout of 2 x 1 gives both halves the same height regardless of their content.
			infoPanel.setLayout(new GridLayout(2,1));
			
			BasePanel jarInfoPanel = new BasePanel();
			jarInfoPanel.setLayout(new BorderLayout());
			BasePanel logInfoPanel = new BasePanel();
			logInfoPanel.setLayout(new BorderLayout());
			infoPanel.add(jarInfoPanel);
			infoPanel.add(logInfoPanel);
			
			TextLabel label = new TextLabel("_AppInfos");
			// The log half's header shows the log file path itself.
			TextLabel logInfoLabel = new TextLabel(JfwApplication.current.getLogFilePath());
			jarInfoPanel.add(label, BorderLayout.NORTH);
			logInfoPanel.add(logInfoLabel, BorderLayout.NORTH);
			
			String jarInfos = "";
			
			// Each element, followed by "!/", becomes the file part of a jar: URL that addresses
			// the archive root. For example, "file:/opt/app/x.jar" gives
			// "jar:file:/opt/app/x.jar!/".
			Iterator it = JfwApplication.current.getJarPaths();
			while(it.hasNext()) {
				// An exception for one jar skips only that jar; the loop continues with the next
				// path.
				try {
					JarURLConnection conn =
							(JarURLConnection) new URL("jar", "", it.next() + "!/").openConnection();
					
					AppContext.getInstance().getSession().touch();
					String date = new SimpleDateFormat("dd.MM.yyyy").format(
								new Date(conn.getLastModified()));
					// The connection's jar name is a full path; wrapping it in File and taking
					// getName keeps only the last segment, for example "/opt/app/lib/core.jar"
					// becomes "core.jar".
					String jarName = new File(conn.getJarFile().getName()).getName();
					
					Attributes mainAttribs = conn.getMainAttributes();
					
					// getContentLength yields -1 when the length is unknown, and that value is
					// shown as is. There is no space before "Bytes".
					String contentLength = ", " + conn.getContentLength() + "Bytes";
					
					// Falls in der jar ein Attribut Created-By gesetzt wurde, zeigen wir es hier an.
					String CreatedBy = mainAttribs.getValue("Created-By");
					// Each optional attribute adds either nothing or a prefixed value, so absent
					// attributes leave no empty separators in the line.
					if (CreatedBy == null) 
					{
						CreatedBy = "";
					}
					else
					{
						CreatedBy = ", " + CreatedBy;
					}

					// Falls in der jar ein Attribut Built-By gesetzt wurde, zeigen wir es hier an.
					String Built_By = mainAttribs.getValue("Built-By");
					if (Built_By == null) 
					{
						Built_By = "";
					}
					else
					{
						Built_By = ", " + Built_By;
					}
			
					// Falls in der jar ein Attribut Version gesetzt wurde, zeigen wir es hier an.
					String Version = mainAttribs.getValue("Version");
					if (Version == null) 
					{
						Version = "";
					}
					else
					{
						Version = " " + Version;
					}
			
					// Das Attribut Build-Nr wird ausgelesen, aber nicht angezeigt.
					String BuildNr = mainAttribs.getValue("Build-Nr");
					if (BuildNr == null) 
					{
						BuildNr = "";
					}
					else
					{
						BuildNr = " build " + BuildNr;
					}
					
					// Without attributes a line reads "core.jar: (<date>, 1024Bytes)". Each
					// present Created-By or Built-By adds ", value", and a Version adds " value".
					jarInfos += jarName + ": ("+date+contentLength+CreatedBy+Built_By+Version+")" + "\n";
				} catch (Exception e) {}
			}
			
			// The whole log is read line by line, with "\n" appended to each line. On any
			// exception the not-found text is appended after whatever was already read.
			StringBuffer fileContents = new StringBuffer();
			try{
				File f = new File(JfwApplication.current.getLogFilePath());
				FileReader fr = new FileReader(f);
				BufferedReader br = new BufferedReader(fr);
				
				String line = "";
				while ((line = br.readLine()) != null) {
					fileContents.append(line + "\n");
				}
				br.close();
			} catch (Exception e) {
				fileContents.append("LogFile nicht gefunden!");
			}
			
			// The jar list and the log text each get their own text area inside a separate scroll
			// pane.
			BaseTextArea f = new BaseTextArea();
			f.setText(jarInfos);
			BaseTextArea s = new BaseTextArea();
			s.setText(fileContents.toString());

			AppScrollPane scrollPan = new AppScrollPane();
			// A unit increment of 50 px makes arrow and wheel scrolling move in larger steps than
			// the default.
			scrollPan.getVerticalScrollBar().setUnitIncrement(50);
			scrollPan.getHorizontalScrollBar().setUnitIncrement(50);		
			scrollPan.getViewport().add(f);
			
			AppScrollPane scrollPanLog = new AppScrollPane();
			scrollPanLog.getVerticalScrollBar().setUnitIncrement(50);
			scrollPanLog.getHorizontalScrollBar().setUnitIncrement(50);		
			scrollPanLog.getViewport().add(s);
			
			jarInfoPanel.add(scrollPan,BorderLayout.CENTER);
			logInfoPanel.add(scrollPanLog,BorderLayout.CENTER);

			// pack gives a preferred size, which the calling listener then replaces with 600 x
			// 500.
			getContentPane().add(infoPanel,BorderLayout.CENTER);	
			this.pack();
		}
		
		/**
		 * Returns true unconditionally, so the nested dialog can always be cancelled.
		 */
		@Override
		public boolean onCancel()
		{
			return true;
		}
		
	}
}
