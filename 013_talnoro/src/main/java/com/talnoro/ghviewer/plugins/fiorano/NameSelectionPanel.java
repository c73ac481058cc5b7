/*
 * Keeps an editable list of names in a Vector shown by a JList. A text field with an Add button
 * appends names, and a Remove button deletes the selected entries. Every change updates the Vector
 * first and then hands it to the JList again, and saveToConfig and restoreState read and write the
 * same Vector. Names are stored as one child config per entry, each with a single name attribute,
 * in list order.
 */
package com.talnoro.ghviewer.plugins.fiorano;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.jms.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * GUI to maintain a list of names, allowing names to be added to and removed
 * from the list. Empty and duplicate names are rejected.
 * 
 */
public class NameSelectionPanel extends JPanel
{
    // Constants

    /** Name of the attribute used to store a name. */
    public static final String CONFIG_ATT_NAME = "name";

    // Instance data

    /** List of names maintained by this object. */
    private Vector m_nameList;

    /** Used to display the names. */
    private JList m_lstNames;

    /** Text field used to enter a new name. */
    private JTextField m_txtNewName;

    /** Button used to add name to the list. */
    private JButton m_btnAdd;

    /** Button used to remove name from the list. */
    private JButton m_btnRemove;

    /**
     * The components are created before X_buildGUI, which wires and lays them out; the list starts
     * empty.
     */
    public NameSelectionPanel()
    {
        // Initialise instance variables
        m_nameList = new Vector();
        m_lstNames = new JList();
        m_txtNewName = new JTextField();

        m_btnAdd = new JButton(GHMessages.NameSelectionPanel_add);
        m_btnRemove = new JButton(GHMessages.NameSelectionPanel_remove);

        // Build the panel
        X_buildGUI();
    }

    public NameSelectionPanel(Config p_config)
    {
        this();
        restoreState(p_config);
    }

    public void restoreState(Config p_config)
    {
        // Replaces rather than merges, so earlier entries are dropped first. Restored names go in
        // as stored, without the empty and duplicate checks that X_addName applies.
        m_nameList.removeAllElements();

        Config nameCfg;
        Iterator itr = p_config.getChildren().iterator();

        while (itr.hasNext())
        {
            nameCfg = (Config) itr.next();
            m_nameList.addElement(nameCfg.getString(CONFIG_ATT_NAME));
        }

        m_lstNames.setListData(m_nameList);
    }

    /**
     * Returns a new unnamed node that the caller names and attaches. Names keep their list order,
     * so [a, b] gives two children with name a and then b.
     */
    public Config saveToConfig()
    {
        Config config = new SimpleXMLConfig();
        Config nameCfg;

        Object names[] = m_nameList.toArray();

        for (int i = 0; i < names.length; i++)
        {
            nameCfg = new SimpleXMLConfig();
            nameCfg.set(CONFIG_ATT_NAME, (String) names[i]);
            config.addChild(nameCfg);
        }

        return config;
    }

    private void X_addName()
    {
        // The text is checked exactly as typed, with no trimming, and the field is not cleared
        // after a successful add.
        String newName = m_txtNewName.getText();

        // An empty entry and a name already in the list are both refused with an information
        // dialog and leave the list unchanged. Duplicates are found with Vector.contains, which
        // uses equals, so Abc and abc count as different names.
        if (newName.length() == 0)
        {
            JOptionPane.showMessageDialog(this, GHMessages.NameSelectionPanel_emptyNameField,
                    GHMessages.NameSelectionPanel_invalidName,
                    JOptionPane.INFORMATION_MESSAGE);
        }
        else if (m_nameList.contains(newName))
        {
            JOptionPane
                    .showMessageDialog(
                            this,
                            GHMessages.NameSelectionPanel_listAlreadyContainName + newName,
                            GHMessages.NameSelectionPanel_nameAlreadyExist,
                            JOptionPane.INFORMATION_MESSAGE);
        }
        else
        {
            m_nameList.add(newName);
            m_lstNames.setListData(m_nameList);
        }
    }

    private void X_removeNames()
    {
        // Several selected names are removed at once. With nothing selected the array is empty and
        // the list is only refreshed.
        Object[] names = m_lstNames.getSelectedValues();

        for (int i = 0; i < names.length; i++)
            m_nameList.remove(names[i]);

        m_lstNames.setListData(m_nameList);
    }

    private void X_buildGUI()
    {
        JScrollPane scrollNames = new JScrollPane(m_lstNames);
        scrollNames.setPreferredSize(new Dimension(50, 100));

        m_btnAdd.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                X_addName();
            }
        });
        m_btnRemove.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                X_removeNames();
            }
        });

        // Columns are the filling text field or list, a 5 pixel gap, then the buttons at preferred
        // width. Rows are the field and Add, a 5 pixel gap, the filling list area, then a
        // preferred-height row that holds Remove.
        double tableGrid[][] =
        { { TableLayout.FILL, 5, TableLayout.PREFERRED },
          { TableLayout.PREFERRED, 5, TableLayout.FILL, TableLayout.PREFERRED } };

        setLayout(new TableLayout(tableGrid));
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        add(m_txtNewName, "0,0");
        add(m_btnAdd, "2,0");

        // The scroll pane spans column 0 over rows 2 to 3, so Remove sits beside the bottom of the
        // list.
        add(scrollNames, "0,2,0,3");
        add(m_btnRemove, "2,3");
    }
}
