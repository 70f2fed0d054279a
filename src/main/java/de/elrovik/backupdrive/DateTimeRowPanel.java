package de.elrovik.backupdrive;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class DateTimeRowPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = 5974252597488493739L;
	
	private static final Font FONT = new Font("Arial", 14, 14); // Schriftart für alle Elemente
	
	/**
	 * Must stay above the spinners: fields initialise in source order and the spinner models take
	 * their start values from it.
	 */
	private GregorianCalendar calendar = new GregorianCalendar(); // Alle Zeitwerte kommen von diesem Kalendar
	
	/**
	 * Static, so the names are translated once when the class loads.
	 */
	public static final String[] MONTH_NAMES = new String[] {
		Messages.translate("time.month.january"),
		Messages.translate("time.month.february"),
		Messages.translate("time.month.march"),
		Messages.translate("time.month.april"),
		Messages.translate("time.month.may"),
		Messages.translate("time.month.june"),
		Messages.translate("time.month.july"),
		Messages.translate("time.month.august"),
		Messages.translate("time.month.september"),
		Messages.translate("time.month.october"),
		Messages.translate("time.month.november"),
		Messages.translate("time.month.december") };
	
	public JSpinner daySpinner = new JSpinner(new SpinnerNumberModel(calendar.get(Calendar.DAY_OF_MONTH), 1, 31, 1));
	public JComboBox<String> monthBox = new JComboBox<String>();
	public JSpinner yearSpinner = new JSpinner(new SpinnerNumberModel(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR) + 50, 1));
	
	public JSpinner hourSpinner = new JSpinner(new SpinnerNumberModel(calendar.get(Calendar.HOUR_OF_DAY), 0, 23, 1));
	public JSpinner minuteSpinner = new JSpinner(new SpinnerNumberModel(calendar.get(Calendar.MINUTE), 0, 59, 1));
	
	public DateTimeRowPanel() {
		
		setSize(380, 40);
		setLayout(null); // Keine Layoutverwaltung, Objekte absolut platzieren
		
		setBackground(Color.WHITE);
		
		// Sets font
		minuteSpinner.setFont(FONT);
		hourSpinner.setFont(FONT);
		
		daySpinner.setFont(FONT);
		monthBox.setFont(FONT);
		yearSpinner.setFont(FONT);
		
		// Positionierung aller Elemente (bounds)
		minuteSpinner.setBounds(323, 5, 50, 25);
		hourSpinner.setBounds(263, 5, 50, 25);
		daySpinner.setBounds(6, 5, 50, 25);
		monthBox.setBounds(60, 5, 100, 25);
		yearSpinner.setBounds(163, 5, 60, 25);
		
		// doppelpunkt zwischen minuten und stunden
		JLabel doubledot_time = new JLabel("<html><b>:</b></html>");
		doubledot_time.setFont(FONT);
		doubledot_time.setBounds(316, 5, 5, 25);
		
		add(doubledot_time);
		
		add(minuteSpinner);
		add(hourSpinner);
		
		add(daySpinner);
		add(monthBox);
		add(yearSpinner);
		
		for(String month : MONTH_NAMES) // Add monthNames to dropdowns
			monthBox.addItem(month);
		
		monthBox.addActionListener(this);
		
		// Pattern "0" keeps years free of grouping separators.
		yearSpinner.setEditor(new JSpinner.NumberEditor(yearSpinner, "0")); // = Jahre ohne Format
		hourSpinner.setEditor(new JSpinner.NumberEditor(hourSpinner, "00")); // = Zweistellige Zahl, z.B 09 für 9 oder 17
		minuteSpinner.setEditor(new JSpinner.NumberEditor(minuteSpinner, "00"));
		
		// Runs after the listener is added, so selecting the current month also sizes the day
		// range to it.
		monthBox.setSelectedIndex(calendar.get(GregorianCalendar.MONTH));
		
	}
	
	/* Sets date and time in Calendar and update JSpinners 
	 * @param month Must range between 1 and 12!
	 */
	public void setDateTime(int minute, int hour, int day, int month, int year) {
		// The calendar is lenient: out-of-range values roll over, e.g. 31 February 2023 becomes 3
		// March, and the spinners show that.
		calendar.set(GregorianCalendar.YEAR, year);
		calendar.set(GregorianCalendar.MONTH, month - 1); // Monate starten bei 0 (zumindest intern)
		calendar.set(GregorianCalendar.DATE, day);
		calendar.set(GregorianCalendar.HOUR_OF_DAY, hour); // Stunden im 24h Format
		calendar.set(GregorianCalendar.MINUTE, minute);
		
		// Update spinners
		yearSpinner.setValue(calendar.get(GregorianCalendar.YEAR));
		// Selecting a month runs actionPerformed, which reads the year spinner. So the year goes
		// first and the day after, out of reach of the clamp.
		monthBox.setSelectedItem(MONTH_NAMES[calendar.get(GregorianCalendar.MONTH)]);
		daySpinner.setValue(calendar.get(GregorianCalendar.DAY_OF_MONTH));
		hourSpinner.setValue(calendar.get(GregorianCalendar.HOUR_OF_DAY));
		minuteSpinner.setValue(calendar.get(GregorianCalendar.MINUTE));
	}
	
	/* Sets date and time in Calendar and update JSpinners 
	 * @param time in milliseconds
	 */
	public void setTimeMillis(long millis) {
		calendar.setTimeInMillis(millis);
		// Update spinners
		yearSpinner.setValue(calendar.get(GregorianCalendar.YEAR));
		// Same order as in setDateTime.
		monthBox.setSelectedItem(MONTH_NAMES[calendar.get(GregorianCalendar.MONTH)]);
		daySpinner.setValue(calendar.get(GregorianCalendar.DAY_OF_MONTH));
		hourSpinner.setValue(calendar.get(GregorianCalendar.HOUR_OF_DAY));
		minuteSpinner.setValue(calendar.get(GregorianCalendar.MINUTE));
	}
	
	/* Returns the selected date and time
	 * @return Millis since January 1 1970.
	 */
	public long getTimeMillis() {
		// Seconds and milliseconds are not set, so they carry over from the calendar's last state.
		// The int casts hold because the models hold Integers.
		calendar.set(GregorianCalendar.YEAR, (int)yearSpinner.getValue());
		// The box index is zero-based like Calendar.MONTH; getMonth adds 1.
		calendar.set(GregorianCalendar.MONTH, monthBox.getSelectedIndex());
		calendar.set(GregorianCalendar.DATE, (int)daySpinner.getValue());
		calendar.set(GregorianCalendar.HOUR_OF_DAY, (int)hourSpinner.getValue());
		calendar.set(GregorianCalendar.MINUTE, (int)minuteSpinner.getValue());
		return calendar.getTimeInMillis();
	}
	
	public int getDay() {
		return (int)daySpinner.getValue();
	}
	
	/* Returns month of year
	 * @return Month between 1 and 12 (!)
	 */
	public int getMonth() {
		return monthBox.getSelectedIndex() + 1;
	}
	
	public int getYear() {
		return (int)yearSpinner.getValue();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Shrinks the day range to the selected month of the selected year, e.g. 29 days for
		// February 2024 and 28 for 2023. A larger day is clamped to the last one.
		int month_id = 0;
		for(String s : MONTH_NAMES) {
			if(monthBox.getSelectedItem().toString().equals(s))
				break;
			month_id++;
		}
		Calendar cal = Calendar.getInstance();
		// Day 1 first, so today's day cannot roll the calendar into the next month.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, month_id);
		cal.set(Calendar.YEAR, getYear());
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		int iday = (int)daySpinner.getValue();
		if(iday > days) iday = days;
		daySpinner.setModel(new SpinnerNumberModel(iday, 1, days, 1));
		
	}

}
