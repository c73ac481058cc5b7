/*
 * Stand-in for microba's date picker (the library is not on Maven Central): a text field holding a
 * date and time in the picker's format, and a Today button. A date typed in and confirmed with Enter
 * or by leaving the field, or set with Today, becomes the picker's date and is announced to the
 * action listeners; a text that does not parse is put back to the date.
 */
package com.michaelbaranov.microba.calendar;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyVetoException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DatePicker extends JPanel {

    private final JTextField m_field = new JTextField(16);
    private final JButton m_today = new JButton("Today");
    private final JButton m_none = new JButton("None");
    private DateFormat m_format = DateFormat.getDateInstance(DateFormat.MEDIUM);
    private Date m_date = new Date();
    private boolean m_keepTime = true;
    private boolean m_stripTime;

    /** A picker holding the current date and time. */
    public DatePicker() {
        super(new BorderLayout());
        JPanel buttons = new JPanel(new BorderLayout());
        buttons.add(m_today, BorderLayout.WEST);
        buttons.add(m_none, BorderLayout.EAST);
        add(m_field, BorderLayout.CENTER);
        add(buttons, BorderLayout.EAST);
        m_field.addActionListener(e -> commitText());
        m_field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                commitText();
            }
        });
        m_today.addActionListener(e -> pick(today()));
        m_none.addActionListener(e -> pick(null));
        showDate();
    }

    public void setShowTodayButton(boolean show) {
        m_today.setVisible(show);
    }

    public void setShowNoneButton(boolean show) {
        m_none.setVisible(show);
    }

    /** Whether Today keeps the time of day of the date held. */
    public void setKeepTime(boolean keepTime) {
        m_keepTime = keepTime;
    }

    /** Whether every date set has its time of day put to midnight. */
    public void setStripTime(boolean stripTime) {
        m_stripTime = stripTime;
    }

    public void setDateFormat(DateFormat format) {
        m_format = format;
        showDate();
    }

    public Date getDate() {
        return m_date;
    }

    /** Vetoable change listeners of the property "date" may refuse the date. */
    public void setDate(Date date) throws PropertyVetoException {
        Date value = date == null || !m_stripTime ? date : midnight(date);
        fireVetoableChange("date", m_date, value);
        Date old = m_date;
        m_date = value;
        showDate();
        firePropertyChange("date", old, value);
    }

    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        m_field.setEnabled(enabled);
        m_today.setEnabled(enabled);
        m_none.setEnabled(enabled);
    }

    private Date today() {
        Calendar now = Calendar.getInstance();
        if (m_keepTime && m_date != null) {
            Calendar time = Calendar.getInstance();
            time.setTime(m_date);
            for (int field : new int[] {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) {
                now.set(field, time.get(field));
            }
        }
        return now.getTime();
    }

    private static Date midnight(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        for (int field : new int[] {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) {
            day.set(field, 0);
        }
        return day.getTime();
    }

    private void commitText() {
        String text = m_field.getText().trim();
        try {
            Date date = text.isEmpty() ? null : m_format.parse(text);
            if (date == null ? m_date != null : !date.equals(m_date)) {
                pick(date);
            }
        } catch (ParseException e) {
            showDate();
        }
    }

    private void pick(Date date) {
        try {
            setDate(date);
        } catch (PropertyVetoException e) {
            showDate();
            return;
        }
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "commit");
        for (ActionListener listener : listenerList.getListeners(ActionListener.class)) {
            listener.actionPerformed(event);
        }
    }

    private void showDate() {
        m_field.setText(m_date == null ? "" : m_format.format(m_date));
    }
}
