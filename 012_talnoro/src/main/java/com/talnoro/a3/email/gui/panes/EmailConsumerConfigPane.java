/*
 * Edits the settings for reading mail: a mailbox folder, two checkboxes and a table of extra
 * properties, laid out as two tabs by buildComponent. saveState writes the keys "unseen",
 * "markAsRead" and "mbox" plus a "Parameters" child holding the table rows. restoreState reads the
 * same keys back into the widgets. setListeners reports every edit, including table edits, to
 * listeners from the supplied factory.
 */
package com.talnoro.a3.email.gui.panes;

import com.talnoro.a3.a3GUI.PropertiesPanel;
import com.talnoro.a3.a3GUI.PropertiesTableModel;
import com.talnoro.a3.a3GUI.StandardMessagePropertyEditorFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.config.Config;
import com.talnoro.email.nls.GHMessages;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.MapChangeListener;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class EmailConsumerConfigPane extends A3GUIPane {
    /**
     * Created from the TagSupport in the constructor, so it cannot be initialised here like the
     * checkboxes.
     */
    private final ScrollingTagAwareTextField folder;
    /**
     * Both checkboxes start selected, which matches the default of true that restoreState uses
     * when a key is absent.
     */
    private final JCheckBox unseen = new JCheckBox(GHMessages.EmailConsumerConfigPane_Unseen, true);
    private final JCheckBox markAsRead = new JCheckBox(GHMessages.EmailConsumerConfigPane_MarkAsRead, true);

    private final JTabbedPane tabbedPane = new JTabbedPane();

    // Email Advance Properties
    private final PropertiesTableModel emailAdvanceModel;
    /**
     * Wraps emailAdvanceModel, so rows edited in this panel land in the model that saveState
     * serialises.
     */
    private final PropertiesPanel emailAdvancePanel;

    public EmailConsumerConfigPane(TagSupport ts) {
        super(ts);
        this.folder = ts.createTagAwareTextField();
        // Starts with no rows until restoreState replaces them.
        this.emailAdvanceModel = new PropertiesTableModel(new MessageProperty[] {});
        this.emailAdvancePanel = new PropertiesPanel(this.emailAdvanceModel, true, getTagSupport(), new StandardMessagePropertyEditorFactory());
        // Must run after the fields above are assigned, because buildComponent adds them to
        // panels.
        buildComponent();
    }

    @Override
    public void saveState(Config config) {
        config.set("unseen" , unseen.isSelected()); //$NON-NLS-1$
        config.set("markAsRead" , markAsRead.isSelected()); //$NON-NLS-1$

        config.set("mbox", folder.getText()); //$NON-NLS-1$

        // now we need this to group email property fields
        // under "Parameters", the child that restoreState and the transport read (it was "Headers")
        Config emailHeaderProperties = config.createNew("Parameters"); //$NON-NLS-1$
        // The properties are serialised under "Parameters" into the new child, and the child is
        // then attached to config so restoreState can find it with getChild("Parameters").
        MessageProperty.serialiseMessageProperties(emailHeaderProperties, emailAdvanceModel.getPropertiesArray(), "Parameters"); //$NON-NLS-1$
        config.addChild(emailHeaderProperties);
    }


    @Override
    protected JComponent getEditorComponent() {
        return this.tabbedPane;
    }

    @Override
    public void restoreState(Config config) {
        final String destination = config.getString("mbox"); //$NON-NLS-1$
        // A missing "mbox" key leaves whatever text the field already holds instead of clearing
        // it.
        if (destination != null){
            this.folder.setText(destination);
        }
        this.markAsRead.setSelected(config.getBoolean("markAsRead", true)); //$NON-NLS-1$
        this.unseen.setSelected(config.getBoolean("unseen", true)); //$NON-NLS-1$

        // Replaces every row in the table with the properties read from the "Parameters" child.
        this.emailAdvanceModel.setProperties(MessageProperty.getMessageProperties(config.getChild("Parameters")));//$NON-NLS-1$

    }

    @Override
    public void setEnabled(boolean b) {
        this.folder.setEnabled(b);
        this.unseen.setEnabled(b);
        this.markAsRead.setEnabled(b);
        this.emailAdvancePanel.setEnabled(b);
    }

    @Override
    public void setListeners(ListenerFactory listenerFactory) {
        // Each widget reports changes through its own listener from the factory, and the table
        // model listener also covers edits in the advanced tab.
        this.folder.getDocument().addDocumentListener(listenerFactory.createDocumentListener());
        this.unseen.addActionListener(listenerFactory.createActionListener());
        this.markAsRead.addActionListener(listenerFactory.createActionListener());
        this.emailAdvanceModel.addTableModelListener(listenerFactory.createTableModelListener());
    }

    @Override
    public void onChanged(MapChangeListener.Change change) {}

    private void buildComponent(){
        // Clearing first means a repeat call rebuilds the two tabs instead of appending
        // duplicates.
        this.tabbedPane.removeAll();

        // ---------------------------------
        // Main Tab.
        // ---------------------------------
        final JPanel settings = new JPanel();
        // Columns are label, gap, preferred, gap, fill, and rows are two preferred rows with a
        // gap. The folder spans columns 2 to 4 so it takes the stretching column, and the
        // checkboxes sit in columns 0 and 2 of the second row.
        double[][] size = new double[][] {
                {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL},
                {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}
        };

        settings.setLayout(new TableLayout(size));
        settings.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        settings.add(new JLabel(GHMessages.EmailConsumerConfigPane_mailBox), "0,0"); //$NON-NLS-1$
        settings.add(this.folder, "2,0,4,0"); //$NON-NLS-1$
        settings.add(this.unseen, "0,2"); //$NON-NLS-1$
        settings.add(this.markAsRead, "2,2"); //$NON-NLS-1$

        this.tabbedPane.addTab(GHMessages.EmailConsumerConfigPane_EmailProps, settings);

        // ---------------------------------
        // Advance Tab.
        // ---------------------------------
        final JPanel advance = new JPanel(new BorderLayout());
        advance.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        advance.add(this.emailAdvancePanel, BorderLayout.CENTER);

        this.tabbedPane.addTab(GHMessages.EmailConsumerConfigPane_advance, advance);

        // Revalidate and repaint so a rebuilt tab set is laid out and shown at once.
        this.tabbedPane.validate();
        this.tabbedPane.repaint();
    }
}
