/*
 * Edits a transport's packetiser: the kind (from a packetiser factory), its settings (one field per
 * setting the kind reads) and whether outgoing messages are framed. Each edit is reported to the
 * listener given as the property change "packetiserEdited".
 */
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.packetiser.A3PacketiserUtils;
import com.talnoro.a3.packetiser.AbstractPacketiser;
import com.talnoro.a3.packetiser.Packetiser;
import com.talnoro.a3.packetiser.PacketiserFactory;
import com.talnoro.a3.packetiser.PacketiserPlugin;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.EditNotifier;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TransportPacketiserPane extends A3GUIPane implements PropertyChangeListener {

    /**
     * The property name of the events sent to the listener. The old and new values are always
     * null, so receivers learn only that something changed.
     */
    public static final String EDITED = "packetiserEdited";

    private final PacketiserFactory factory;
    private final PropertyChangeListener listener;
    /**
     * Plug-ins keyed by type name, in factory order. The combo box lists the same names in the
     * same order, and showSettings looks up the selection here.
     */
    private final Map<String, PacketiserPlugin> plugins = new LinkedHashMap<>();
    private final JComboBox<String> type = new JComboBox<>();
    private final JCheckBox frame = new JCheckBox("Frame outgoing messages");
    private final JPanel settingsPanel = new JPanel(new GridLayout(0, 2, 5, 5));
    /**
     * Maps each setting name to its text field, for the current kind only. showSettings rebuilds
     * it; saveState and setEnabled read it.
     */
    private final Map<String, JTextField> settings = new LinkedHashMap<>();
    private final JPanel panel = new JPanel(new BorderLayout(5, 5));
    /**
     * True while restoreState sets the controls. It keeps the combo's action listener and edited()
     * silent, so the listener is not told of edits the user did not make.
     */
    private boolean restoring;

    public TransportPacketiserPane(TagSupport tagSupport, PropertyChangeListener listener) {
        this(tagSupport, listener, A3PacketiserUtils.getFactoryForAllTypes());
    }

    public TransportPacketiserPane(TagSupport tagSupport, PropertyChangeListener listener, PacketiserFactory factory) {
        super(tagSupport);
        this.factory = factory;
        this.listener = listener;
        // If two plug-ins share a type name, the later one replaces the earlier in the map, but
        // the name is added to the combo box twice.
        for (PacketiserPlugin plugin : factory.getPlugins()) {
            plugins.put(plugin.getPacketiserType(), plugin);
            type.addItem(plugin.getPacketiserType());
        }
        JPanel top = new JPanel(new GridLayout(0, 2, 5, 5));
        top.add(new JLabel("Packetiser"));
        top.add(type);
        top.add(frame);
        panel.add(top, BorderLayout.NORTH);
        panel.add(settingsPanel, BorderLayout.CENTER);
        type.addActionListener(e -> {
            // Skipped during restoreState, because its setSelectedItem call fires this listener
            // when the selection changes.
            if (!restoring) {
                // An empty config means a change of kind shows the new kind's defaults instead of
                // carrying over earlier values.
                Config current = new SimpleXMLConfig();
                showSettings(current);
                edited();
            }
        });
        // Ticking or unticking framing reports an edit through the same path as the settings
        // fields.
        EditNotifier.create(this::edited, frame);
    }

    public JPanel getPacketiserPanel() {
        return panel;
    }

    /** One field per setting of the chosen kind, filled from config (defaults where unset). */
    private void showSettings(Config config) {
        // The old fields are dropped before new ones are made, so the previous kind's settings
        // never reach saveState.
        settingsPanel.removeAll();
        settings.clear();
        PacketiserPlugin plugin = plugins.get((String) type.getSelectedItem());
        if (plugin != null) {
            for (Map.Entry<String, String> setting : plugin.getDefaultSettings().entrySet()) {
                // A key the config lacks shows the plug-in's default value for that setting.
                JTextField field = new JTextField(config.getString(setting.getKey(), setting.getValue()), 15);
                EditNotifier.create(this::edited, field);
                settings.put(setting.getKey(), field);
                settingsPanel.add(new JLabel(setting.getKey()));
                settingsPanel.add(field);
            }
        }
        // Lays out the rebuilt grid; without it the new fields may not appear until the next
        // layout pass.
        settingsPanel.revalidate();
    }

    private void edited() {
        if (!restoring && listener != null) {
            listener.propertyChange(new PropertyChangeEvent(this, EDITED, null, null));
        }
    }

    @Override
    public void saveState(Config config) {
        config.set("packetiserType", (String) type.getSelectedItem());
        config.set(AbstractPacketiser.WRITE_ENABLED_KEY, frame.isSelected());
        // Saves each setting as the raw text of its field, with no check or conversion.
        settings.forEach((key, field) -> config.set(key, field.getText()));
    }

    @Override
    public void restoreState(Config config) {
        restoring = true;
        try {
            // The factory decides the kind from the config. If it returns no packetiser, the
            // factory's default type is selected and framing is unticked.
            Packetiser packetiser = factory.create(config);
            String chosen = packetiser == null ? factory.getDefaultPacketiserType() : packetiser.getPacketiserType();
            type.setSelectedItem(chosen);
            frame.setSelected(packetiser != null && packetiser.isWriteEnabled());
            // A null config is replaced by an empty one, so every field shows its default.
            showSettings(config == null ? new SimpleXMLConfig() : config);
        } finally {
            // Runs even if the factory throws, so later edits are still reported.
            restoring = false;
        }
    }

    /**
     * Events sent to this pane are ignored; it only sends them.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    }

    @Override
    protected JComponent getEditorComponent() {
        return panel;
    }

    @Override
    public void setEnabled(boolean enabled) {
        type.setEnabled(enabled);
        frame.setEnabled(enabled);
        // Covers only the current kind's fields. Fields rebuilt later by showSettings start out
        // enabled.
        settings.values().forEach(f -> f.setEnabled(enabled));
    }

    @Override
    public void setListeners(ListenerFactory listenerFactory) {
        // Adds factory listeners to the combo and checkbox only. The settings fields get none,
        // including fields rebuilt later.
        type.addActionListener(listenerFactory.createActionListener());
        frame.addActionListener(listenerFactory.createActionListener());
    }
}
