// Stands in for the event broker client library's date (COM.activesw.api.client, not served): one instant.
package COM.activesw.api.client;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class BrokerDate implements Serializable {
    private static final long serialVersionUID = 1L;
    private final long millis;

    public BrokerDate(Calendar calendar) {
        millis = calendar.getTimeInMillis();
    }

    public Calendar getJavaCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        return cal;
    }

    public Date getJavaDate() {
        return new Date(millis);
    }

    @Override
    public String toString() {
        return getJavaDate().toString();
    }
}
