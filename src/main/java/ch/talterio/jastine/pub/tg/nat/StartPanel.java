/*
 * Builds the start screen, a background image in a layered pane with five icon toggle buttons.
 * Each button has a caption panel of its own, and only the panel held in activeDialog is visible.
 * Selecting a button swaps the visible panel, and pressing it calls Start.navigate with one of the
 * ACTION_ codes. Two pick lists are filled from file histories, one of recent files and one of
 * previous-year files. Each list ends with a browse row, and hovering, clicking or pressing Enter
 * turns the chosen row into a file, or null for the browse row, for navigate. A custom focus
 * policy, installed on first layout, picks the starting button and slots each list into the tab
 * order after its button.
 */
package ch.talterio.jastine.pub.tg.nat;

import ch.talterio.jastine.persist.history.FileHistory;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.UserPreferences;
import ch.talterio.jfw.ui.BasePanel;
import ch.talterio.jfw.ui.TextLabel;
import ch.talterio.jfw.ui.ToggleToolButton;
import ch.talterio.jfw.ui.RadioGroup;
import ch.talterio.jfw.gui.PickList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;

/**
 * The panel registers itself as the item, action, mouse, key and focus listener for its buttons
 * and lists, so each handler below tells the sources apart by identity.
 */
public class StartPanel extends BasePanel
        implements AppConstants,
                   ItemListener,
                   ActionListener,
                   MouseMotionListener,
                   MouseListener,
                   KeyListener,
                   FocusListener {

    /**
     * Parallel to the rows of recentFilesList: row i shows the label of history entry i and this
     * array holds its absolute path. The trailing browse row has no path and is recognised by its
     * text, never by index.
     */
    private String[] recentFilePaths = null;
    private PickList recentFilesList;
    /**
     * Parallel to previousYearList in the same way as recentFilePaths.
     */
    private String[] previousYearPaths = null;
    private PickList previousYearList;

    /**
     * Codes passed to Start.navigate; open, delete and import may also carry a file, where null
     * means "let the user choose".
     */
    public static final int ACTION_IMPORT = 0;
    public static final int ACTION_NEW = 1;
    public static final int ACTION_OPEN = 2;
    public static final int ACTION_DELETE = 3;
    public static final int ACTION_EXIT = 4;

    private Icon backgroundIcon;
    private JLabel backgroundLabel;
    private JLayeredPane layeredPane;

    private BasePanel importDialog;
    private BasePanel newDialog;
    private BasePanel openDialog;
    private BasePanel deleteDialog;
    private BasePanel exitDialog;

    /**
     * The caption panel currently shown. itemStateChanged and the focus policy hide it before
     * replacing it, which keeps at most one panel visible.
     */
    private BasePanel activeDialog;

    private RadioGroup buttonGroup;
    private ToggleToolButton importButton;
    private ToggleToolButton newButton;
    private ToggleToolButton openButton;
    private ToggleToolButton deleteButton;
    private ToggleToolButton exitButton;


    /**
     * The order matters: components must exist before layoutComponents adds them, and the lists
     * must be filled before the focus policy counts their rows. activeDialog starts as openDialog
     * so the first selection has a panel to hide.
     */
    public StartPanel() {
        initComponents();
        layoutComponents();
        refreshFileLists();

        activeDialog = openDialog;

        requestFocusInWindow();
    }

    private void initComponents() {

        setBorder(BorderFactory.createRaisedBevelBorder());

        layeredPane = new JLayeredPane();

        // The background image's size later fixes the size of the panel and of the layered pane.
        backgroundIcon = new ImageIcon(ResourceManager.getInstance().
                                    getResource("start_hintergrund.gif"));
        backgroundLabel = new JLabel(backgroundIcon);
        backgroundLabel.setSize(backgroundIcon.getIconWidth(),
                                backgroundIcon.getIconHeight());

        recentFilesList = new PickList();
        recentFilesList.addMouseMotionListener(this);
        // The panel itself also reports pointer motion, so moving off the lists reaches the final
        // branch of mouseMoved.
        addMouseMotionListener(this);
        recentFilesList.addKeyListener(this);
        recentFilesList.addFocusListener(this);
        recentFilesList.addMouseListener(this);
        recentFilesList.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        previousYearList = new PickList();
        previousYearList.addMouseMotionListener(this);
        previousYearList.addKeyListener(this);
        previousYearList.addFocusListener(this);
        previousYearList.addMouseListener(this);
        previousYearList.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // These four values reach DialogPanel as x, y, width and height in that order, so every
        // caption panel is placed at (216, 88) with size 234 by 263.
        int dialogWidth = 216;
        int dialogHeight = 88;
        int dialogListWidth = 234;
        int dialogListHeight = 263;

        // The import and exit captions are formatted through Messages with a year argument. The
        // other three pass their message key straight to TextLabel. Only the import and open
        // panels carry a list.
        importDialog = new DialogPanel(dialogWidth,
                                       dialogHeight,
                                       dialogListWidth,
                                       dialogListHeight,
                                       Messages.getInstance().format("_StartDialogImport",
                                                    new String[] {
                                                                   String.valueOf(2012)}),
                                       previousYearList);
        newDialog = new DialogPanel(dialogWidth,
                                    dialogHeight,
                                    dialogListWidth,
                                    dialogListHeight,
                                    "_StartDialogNeu");
        openDialog = new DialogPanel(dialogWidth,
                                     dialogHeight,
                                     dialogListWidth,
                                     dialogListHeight,
                                     "_StartDialogOeffnen",
                                     recentFilesList);
        deleteDialog = new DialogPanel(dialogWidth,
                                       dialogHeight,
                                       dialogListWidth,
                                       dialogListHeight,
                                       "_StartDialogLoeschen");
        exitDialog = new DialogPanel(dialogWidth,
                                     dialogHeight,
                                     dialogListWidth,
                                     dialogListHeight,
                                     Messages.getInstance().format("_StartDialogBeenden",
                                                    new String[] {
                                                                   String.valueOf(2013)}));

        // All caption panels start hidden. Only itemStateChanged or the focus policy makes one
        // visible.
        importDialog.setVisible(false);
        newDialog.setVisible(false);
        openDialog.setVisible(false);
        deleteDialog.setVisible(false);
        exitDialog.setVisible(false);

        // The first two arguments are the button's x and y in the null-layout pane; width and
        // height come from the normal icon.
        importButton = new IconButton(157,
                                      24,
                                      "start_datenuebernahme.gif",
                                      "start_datenuebernahme-over.gif",
                                      "start_datenuebernahme-down.gif");
        newButton = new IconButton(111,
                                   86,
                                   "start_neu.gif",
                                   "start_neu-over.gif",
                                   "start_neu-down.gif");
        openButton = new IconButton(70,
                                    149,
                                    "start_oeffnen.gif",
                                    "start_oeffnen-over.gif",
                                    "start_oeffnen-down.gif");
        deleteButton = new IconButton(42,
                                      226,
                                      "start_papierkorb.gif",
                                      "start_papierkorb-over.gif",
                                      "start_papierkorb-down.gif");
        exitButton = new IconButton(22,
                                    301,
                                    "start_beenden.gif",
                                    "start_beenden-over.gif",
                                    "start_beenden-down.gif");

        // Item events switch the visible caption panel, and action events navigate. A single click
        // can produce both.
        importButton.addItemListener(this);
        newButton.addItemListener(this);
        openButton.addItemListener(this);
        deleteButton.addItemListener(this);
        exitButton.addItemListener(this);

        importButton.addActionListener(this);
        newButton.addActionListener(this);
        openButton.addActionListener(this);
        deleteButton.addActionListener(this);
        exitButton.addActionListener(this);

        // All five buttons go into one RadioGroup.
        buttonGroup = new RadioGroup();
        buttonGroup.add(importButton);
        buttonGroup.add(newButton);
        buttonGroup.add(openButton);
        buttonGroup.add(deleteButton);
        buttonGroup.add(exitButton);
    }

    private void layoutComponents() {

        layeredPane.setLayer(backgroundLabel,
                             JLayeredPane.DEFAULT_LAYER.intValue());
        // Adding with an Integer constraint puts the label on layer -100003, below the buttons and
        // panels added later on the default layer, so it paints as the backdrop.
        layeredPane.add(backgroundLabel,
                        new Integer(-100003));

        // The insets are those of the bevel border set in initComponents. They are added so that
        // the border does not clip the image.
        Insets insets = getInsets();
        setSize(backgroundIcon.getIconWidth() + insets.left + insets.right,
                backgroundIcon.getIconHeight() + insets.top + insets.bottom);
        layeredPane.setSize(backgroundIcon.getIconWidth() + insets.left +
                                                               insets.right,
                            backgroundIcon.getIconHeight() + insets.top +
                                                                insets.bottom);

        setOpaque(false);
        setLayout(new BorderLayout());

        layeredPane.setOpaque(false);
        // With a null layout, each button and panel keeps the bounds set in its own constructor.
        layeredPane.setLayout(null);
        layeredPane.add(importButton);
        layeredPane.add(importDialog);
        layeredPane.add(newButton);
        layeredPane.add(newDialog);
        layeredPane.add(openButton);
        layeredPane.add(openDialog);
        layeredPane.add(deleteButton);
        layeredPane.add(deleteDialog);
        layeredPane.add(exitButton);
        layeredPane.add(exitDialog);
        add(layeredPane, BorderLayout.CENTER);
    }

    /**
     * Runs once the panel has a focus cycle root ancestor. The instanceof check installs
     * FocusOrderPolicy only once. Asking it for the default component also checks the starting
     * button and chooses activeDialog as a side effect, before focus is requested.
     */
    public void doLayout() {
        if (!(getFocusCycleRootAncestor().getFocusTraversalPolicy() instanceof
              FocusOrderPolicy)) {
            getFocusCycleRootAncestor().setFocusTraversalPolicy(new FocusOrderPolicy());
            getFocusCycleRootAncestor().getFocusTraversalPolicy().getDefaultComponent(this).
                    requestFocusInWindow();
        }
        super.doLayout();
    }

    /**
     * Only SELECTED events act, so the DESELECTED event of the previously checked button is
     * ignored. The old panel is hidden before the new one is shown.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            activeDialog.setVisible(false);
            if (e.getItem() == importButton) {
                activeDialog = importDialog;
            } else if (e.getItem() == newButton) {
                activeDialog = newDialog;
            } else if (e.getItem() == openButton) {
                activeDialog = openDialog;
            } else if (e.getItem() == deleteButton) {
                activeDialog = deleteDialog;
            } else if (e.getItem() == exitButton) {
                activeDialog = exitDialog;
            }
            activeDialog.setVisible(true);
        }
    }

    /**
     * Open and delete navigate with a null file, leaving the choice to Start. After exit the lists
     * are rebuilt once navigate returns, in case the histories have changed.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(importButton)) {
            Start.getInstance().navigate(ACTION_IMPORT);
        } else if (e.getSource().equals(newButton)) {
            Start.getInstance().navigate(ACTION_NEW);
        } else if (e.getSource().equals(openButton)) {
            Start.getInstance().navigate(ACTION_OPEN, null);
        } else if (e.getSource().equals(deleteButton)) {
            Start.getInstance().navigate(ACTION_DELETE, null);
        } else if (e.getSource().equals(exitButton)) {
            Start.getInstance().navigate(ACTION_EXIT);
            refreshFileLists();
        }
    }

    /**
     * Each list gets one row per history entry, followed by the browse row. For example, 3 recent
     * entries give rows 0 to 2 with paths in recentFilePaths[0..2] and row 3 as browse, with
     * recentFilePaths[3] left null. The arrays are sized FileHistory.SIZE rather than by entry
     * count.
     */
    public void refreshFileLists() {
        java.util.Vector vector;

        vector = new java.util.Vector();
        recentFilePaths = new String[FileHistory.SIZE];
        java.util.ArrayList list = new FileHistory().getEntries();
        for (int i = 0; i < list.size(); i++) {
            FileHistory.Entry object = (FileHistory.Entry)list.get(i);
            vector.add(object.getLabel());
            recentFilePaths[i] = object.getFile().getAbsolutePath();
        }
        vector.add(Messages.getInstance().getText("_Durchsuchen"));
        recentFilesList.setListData(vector);

        vector = new java.util.Vector();
        previousYearPaths = new String[FileHistory.SIZE];
        // The previous-year history is read from the file named by this preference, not from the
        // default history used above.
        String s = UserPreferences.getInstance().getProperty("jastine.pub.propfilevorperiode");

        java.util.ArrayList previousYearEntries = new FileHistory(new File(s)).getEntries();
        for (int i = 0; i < previousYearEntries.size(); i++) {
            FileHistory.Entry object = (FileHistory.Entry)previousYearEntries.get(i);
            vector.add(object.getLabel());
            previousYearPaths[i] = object.getFile().getAbsolutePath();
        }
        vector.add(Messages.getInstance().getText("_Durchsuchen"));
        previousYearList.setListData(vector);
    }

    /**
     * The pointer selects a row while hovering. The row is found by dividing the list's y
     * coordinate by the uniform row height, which is the height of the visible cell range over the
     * number of visible rows. For example, visible rows 0 to 3 spanning 80 pixels give 20 per row,
     * so y = 45 selects row 2. The index is then clamped to the last visible row.
     */
    public void mouseMoved(MouseEvent e) {
        if (e.getComponent() == recentFilesList) {
            Point point = e.getPoint();

            // select the row under the mouse pointer
            int lineCount = recentFilesList.getLastVisibleIndex() -
                            recentFilesList.getFirstVisibleIndex() + 1;
            Rectangle bounds = recentFilesList.getCellBounds(recentFilesList.getFirstVisibleIndex(),
                                                        recentFilesList.getLastVisibleIndex());

            int index = (int)point.getY() / (bounds.height / lineCount);
            int lastVisibleIndex = recentFilesList.getLastVisibleIndex();
            index = Math.min(index, lastVisibleIndex);
            recentFilesList.setSelectedIndex(index);

            // File rows show their full path as a tooltip. The browse row, or no selection, clears
            // it.
            if (recentFilesList.getSelectedValue() != null &&
                !recentFilesList.getSelectedValue().equals(Messages.getInstance().getText("_Durchsuchen"))) {
                recentFilesList.setToolTipText(recentFilePaths[index]);
            } else {
                recentFilesList.setToolTipText(null);
            }

            // Focus follows the pointer, so Enter in keyPressed acts on the hovered row.
            if (!recentFilesList.hasFocus()) {
                recentFilesList.requestFocus();
            }
        } else if (e.getComponent() == previousYearList) {
            Point point = e.getPoint();

            int lineCount = previousYearList.getLastVisibleIndex() -
                            previousYearList.getFirstVisibleIndex() + 1;
            Rectangle bounds = previousYearList.getCellBounds(previousYearList.getFirstVisibleIndex(),
                                                          previousYearList.getLastVisibleIndex());

            // The same row arithmetic as for the recent files list.
            int index = (int)point.getY() / (bounds.height / lineCount);
            int lastVisibleIndex = previousYearList.getLastVisibleIndex();
            index = Math.min(index, lastVisibleIndex);
            previousYearList.setSelectedIndex(index);

            if (previousYearList.getSelectedValue() != null &&
                !previousYearList.getSelectedValue().equals(Messages.getInstance().getText("_Durchsuchen"))) {
                previousYearList.setToolTipText(previousYearPaths[index]);
            } else {
                previousYearList.setToolTipText(null);
            }

            if (!previousYearList.hasFocus()) {
                previousYearList.requestFocus();
            }
        } else {
            // Motion reported by the panel itself lands here. If the recent files list still has
            // focus, its selection is cleared and focus returns to the open button.
            if (recentFilesList.hasFocus()) {
                recentFilesList.clearSelection();
                openButton.requestFocus();
            }
        }
    }

    /**
     * A single click acts immediately; hover has already selected the row under the pointer.
     */
    public void mouseClicked(MouseEvent e) {
        if (e.getSource().equals(recentFilesList)) {
            openSelectedRecentFile();
        } else if (e.getSource().equals(previousYearList)) {
            importSelectedPreviousYearFile();
        }
    }

    /**
     * Turns the selected row into a file for navigate. The browse row or an empty selection gives
     * null. The null check on the selected value also keeps an index of -1 from reaching the path
     * array.
     */
    private void openSelectedRecentFile() {
        int index = recentFilesList.getSelectedIndex();

        java.io.File file;
        if (recentFilesList.getSelectedValue() != null &&
            !recentFilesList.getSelectedValue().equals(Messages.getInstance().getText("_Durchsuchen"))) {
            file = new File(recentFilePaths[index]);
        } else {
            file = null;
        }
        Start.getInstance().navigate(ACTION_OPEN,
                                     file);
    }

    /**
     * Same as openSelectedRecentFile, but for the previous-year list and the import action.
     */
    private void importSelectedPreviousYearFile() {
        int index = previousYearList.getSelectedIndex();

        java.io.File file;
        if (previousYearList.getSelectedValue() != null &&
            !previousYearList.getSelectedValue().equals(Messages.getInstance().getText("_Durchsuchen"))) {
            file = new File(previousYearPaths[index]);
        } else {
            file = null;
        }
        Start.getInstance().navigate(ACTION_IMPORT,
                                     file);
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }


    /**
     * Only the two lists carry this key listener, so an Enter from any source other than
     * previousYearList comes from the recent files list.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getSource() == previousYearList) {
            importSelectedPreviousYearFile();
        } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            openSelectedRecentFile();
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }


    /**
     * The cast holds because only the two pick lists register this focus listener. Selecting row 0
     * when nothing is selected gives Enter a target. The repaint refreshes the highlighting on
     * both gain and loss.
     */
    public void focusGained(FocusEvent e) {
        PickList list = (PickList) e.getSource();
        if (list.getSelectedIndex() == -1) {
            list.setSelectedIndex(0);
        }
        repaint();
    }

    public void focusLost(FocusEvent e) {
        repaint();
    }

    /**
     * A toggle button drawn only by its three icons. Its bounds match the normal icon, and the
     * focus outline is turned off so it does not paint over the artwork.
     */
    private class IconButton extends ToggleToolButton {
        public IconButton(int x,
                          int y,
                          String iconName,
                          String rolloverIconName,
                          String pressedIconName) {
            super();
            setIcon(new ImageIcon(ResourceManager.getInstance().getResource(iconName)));
            setRolloverIcon(new ImageIcon(ResourceManager.getInstance().getResource(rolloverIconName)));
            setPressedIcon(new ImageIcon(ResourceManager.getInstance().getResource(pressedIconName)));
            setBounds(x, y, getIcon().getIconWidth(),
                      getIcon().getIconHeight());
            setFocusPainted(false);
        }
    }

    /**
     * Each constructor chains to the shorter one. The panel is made transparent, then placed, then
     * given a caption in the north of a BorderLayout, and finally, if given, a list in the center.
     */
    private class DialogPanel extends BasePanel {
        public DialogPanel() {
            super();
            setOpaque(false);
        }

        public DialogPanel(int x, int y, int width, int height) {
            this();
            setBounds(x, y, width, height);
        }

        public DialogPanel(int x,
                           int y,
                           int width,
                           int height,
                           String caption) {
            this(x, y, width, height);
            setLayout(new BorderLayout());
            add(new TextLabel(caption),
                BorderLayout.NORTH);
        }

        public DialogPanel(int x,
                           int y,
                           int width,
                           int height,
                           String caption,
                           PickList list) {
            this(x, y, width, height, caption);
            add(list,
                BorderLayout.CENTER);
        }
    }

    /**
     * Tab order and starting focus for the start screen. Traversal covers only buttons and lists,
     * and each list is spliced in right after its own button.
     */
    private class FocusOrderPolicy extends
                                   java.awt.ContainerOrderFocusTraversalPolicy {
        /**
         * Chooses the starting button and makes the matching panel the active one, hiding the
         * previous panel first. A list needs more than one row to count, since the browse row is
         * always present. Recent files win, then previous-year history. Failing both, the
         * previous-year save directory is searched for a file ending in FILE_SUFFIX_PREVIOUS_YEAR
         * ("fisc12"), and New is the fallback.
         */
        public Component getDefaultComponent(Container aContainer) {
            ToggleToolButton defaultButton = null;

            if (activeDialog != null) {
                activeDialog.setVisible(false);
            }

            if (recentFilesList.getModel().getSize() > 1) {
                activeDialog = openDialog;
                openButton.setChecked(true);
                defaultButton = openButton;
            } else if (previousYearList.getModel().getSize() > 1) {
                activeDialog = importDialog;
                importButton.setChecked(true);
                defaultButton = importButton;
            } else {
                // File.list returns null when the path is not a readable directory, which leads to
                // the New button.
                String s = UserPreferences.getInstance().getProperty("jastine.pub.savedirvorperiode");

                File file = new File(s);
                String[] names = file.list(new FilenameFilter() {
                    public boolean accept(File file,
                                          String name) {
                        return ((name != null) &&
                                name.endsWith(FILE_SUFFIX_PREVIOUS_YEAR));
                    }
                });

                if ((names != null) && (names.length > 0)) {
                    activeDialog = importDialog;
                    importButton.setChecked(true);
                    defaultButton = importButton;
                } else {
                    activeDialog = newDialog;
                    newButton.setChecked(true);
                    defaultButton = newButton;
                }
            }

            return defaultButton;
        }

        /**
         * Only toggle buttons and pick lists take part in traversal, so labels and caption panels
         * are skipped.
         */
        protected boolean accept(Component aComponent) {
            if ((aComponent instanceof ToggleToolButton) ||
                (aComponent instanceof PickList)) {
                return true;
            }

            return false;
        }

        /**
         * Forward order: import, previous-year list, new, then open, recent list, delete. All
         * other steps follow container order.
         */
        public Component getComponentAfter(Container aContainer,
                                           Component aComponent) {
            if (aComponent == importButton) {
                return previousYearList;
            } else if (aComponent == previousYearList) {
                return newButton;
            } else if (aComponent == openButton) {
                return recentFilesList;
            } else if (aComponent == recentFilesList) {
                return deleteButton;
            }

            return super.getComponentAfter(aContainer,
                                           aComponent);
        }

        /**
         * Mirrors getComponentAfter, so Shift+Tab walks the same sequence backwards.
         */
        public Component getComponentBefore(Container aContainer,
                                            Component aComponent) {
            if (aComponent == previousYearList) {
                return importButton;
            } else if (aComponent == newButton) {
                return previousYearList;
            } else if (aComponent == recentFilesList) {
                return openButton;
            } else if (aComponent == deleteButton) {
                return recentFilesList;
            }

            return super.getComponentBefore(aContainer,
                                            aComponent);
        }
    }
}
