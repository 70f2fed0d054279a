/*
 * Swing panel for choosing a date and a time: day, month and year fields on top, hour and minute
 * below. All values pass through one GregorianCalendar. setDateTime and setTimeMillis push
 * calendar fields into the controls. getTimeMillis reads the controls back into the calendar.
 * Every month-box change, including the one made in the constructor and by the setters, rebuilds
 * the day spinner's model so its maximum matches that month's length.
 */
package de.elrovik.backupdrive;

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

public class DateTimePanel extends JPanel implements ActionListener {
	
	private static final long serialVersionUID = -6456127162884132132L;
	
	private Font FONT_SMALL = new Font("Arial", 14, 14);
	private Font FONT_LARGE = new Font("Arial", 18, 18);
	
	public GregorianCalendar calendar = new GregorianCalendar(); // Alle Zeitwerte kommen von diesem Kalendar
	
	/**
	 * Index 0 is January, matching Calendar.MONTH. The box gets its items in this order, so a box
	 * index equals a calendar month.
	 */
	public String[] monthNames = new String[] {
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
	
	/**
	 * Starts at today's day. The maximum of 31 is replaced by the selected month's length in
	 * actionPerformed.
	 */
	public JSpinner daySpinner = new JSpinner(new SpinnerNumberModel(calendar.get(Calendar.DAY_OF_MONTH), 1, 31, 1));
	public JComboBox<String> monthBox = new JComboBox<String>();
	/**
	 * The range runs from the current year to 50 years later, e.g. from Y to Y+50.
	 */
	public JSpinner yearSpinner = new JSpinner(new SpinnerNumberModel(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR) + 50, 1));
	
	
	/**
	 * Ranges match Calendar's HOUR_OF_DAY (0–23) and MINUTE (0–59) fields.
	 */
	public JSpinner hourSpinner = new JSpinner(new SpinnerNumberModel(calendar.get(Calendar.HOUR_OF_DAY), 0, 23, 1));
	public JSpinner minuteSpinner = new JSpinner(new SpinnerNumberModel(calendar.get(Calendar.MINUTE), 0, 59, 1));
	
	public JLabel minuteLabel;
	public JLabel hourLabel;
	public JLabel dayLabel;
	public JLabel monthLabel;
	public JLabel yearLabel;
	
	
	public DateTimePanel() {
		
		setSize(180, 40);
		setLayout(null); // Keine Layoutverwaltung, Objekte absolut platzieren
		
		minuteLabel = new JLabel(Messages.translate("time.minute"));
		hourLabel = new JLabel(Messages.translate("time.hour"));
		dayLabel = new JLabel(Messages.translate("time.day"));
		monthLabel = new JLabel(Messages.translate("time.month"));
		yearLabel = new JLabel(Messages.translate("time.year"));
		
		minuteLabel.setBounds(80, 63, 50, 15);
		hourLabel.setBounds(6, 63, 50, 15);
		dayLabel.setBounds(6, 3, 30, 15);
		monthLabel.setBounds(60, 3, 30, 15);
		yearLabel.setBounds(163, 3, 30, 15);
		
		add(minuteLabel);
		add(hourLabel);
		add(dayLabel);
		add(monthLabel);
		add(yearLabel);
		
		// Sets font
		minuteSpinner.setFont(FONT_LARGE);
		hourSpinner.setFont(FONT_LARGE);
		
		daySpinner.setFont(FONT_SMALL);
		monthBox.setFont(FONT_SMALL);
		yearSpinner.setFont(FONT_SMALL);
		
		// Positionierung aller Elemente (bounds)
		minuteSpinner.setBounds(80, 80, 70, 30);
		hourSpinner.setBounds(6, 80, 70, 30);
		daySpinner.setBounds(6, 20, 50, 25);
		monthBox.setBounds(60, 20, 100, 25);
		yearSpinner.setBounds(163, 20, 60, 25);
		
		add(minuteSpinner);
		add(hourSpinner);
		
		add(daySpinner);
		add(monthBox);
		add(yearSpinner);
		
		for(String month : monthNames) // Add monthNames to dropdowns
			monthBox.addItem(month);
		
		// The listener is added before the initial selection below, so that selection fires
		// actionPerformed.
		monthBox.addActionListener(this);
		// The current month, as day and year show today; selecting it also sizes the day range.
		monthBox.setSelectedIndex(calendar.get(GregorianCalendar.MONTH));
		
		yearSpinner.setEditor(new JSpinner.NumberEditor(yearSpinner, "0")); // = Jahre ohne Format
		hourSpinner.setEditor(new JSpinner.NumberEditor(hourSpinner, "00")); // = Zweistellige Zahl, z.B 09 für 9 oder 17
		minuteSpinner.setEditor(new JSpinner.NumberEditor(minuteSpinner, "00"));
	}
	
	/* Sets date and time in Calendar and update JSpinners 
	 * @param month Must range between 1 and 12!
	 */
	public void setDateTime(int minute, int hour, int day, int month, int year) {
		// Calendar fields are lenient, so an overflowing day rolls forward. For example, day 31
		// with month 2 in 2025 resolves to March 3, and the controls show March 3.
		calendar.set(GregorianCalendar.YEAR, year);
		calendar.set(GregorianCalendar.MONTH, month - 1); // Monate starten bei 0 (zumindest intern)
		calendar.set(GregorianCalendar.DATE, day);
		calendar.set(GregorianCalendar.HOUR_OF_DAY, hour); // Stunden im 24h Format
		calendar.set(GregorianCalendar.MINUTE, minute);
		
		// Update spinners
		yearSpinner.setValue(calendar.get(GregorianCalendar.YEAR));
		// Setting the month rebuilds the day model before the day value is set on the next line.
		monthBox.setSelectedItem(monthNames[calendar.get(GregorianCalendar.MONTH)]);
		daySpinner.setValue(calendar.get(GregorianCalendar.DAY_OF_MONTH));
		hourSpinner.setValue(calendar.get(GregorianCalendar.HOUR_OF_DAY));
		minuteSpinner.setValue(calendar.get(GregorianCalendar.MINUTE));
	}
	
	/* Sets date and time in Calendar and update JSpinners 
	 * @param time in milliseconds
	 */
	public void setTimeMillis(long millis) {
		// The fields then follow from the millis in the calendar's default time zone.
		calendar.setTimeInMillis(millis);
		// Update spinners
		yearSpinner.setValue(calendar.get(GregorianCalendar.YEAR));
		monthBox.setSelectedItem(monthNames[calendar.get(GregorianCalendar.MONTH)]);
		daySpinner.setValue(calendar.get(GregorianCalendar.DAY_OF_MONTH));
		hourSpinner.setValue(calendar.get(GregorianCalendar.HOUR_OF_DAY));
		minuteSpinner.setValue(calendar.get(GregorianCalendar.MINUTE));
	}
	
	/* Returns the selected date and time
	 * @return Millis since January 1 1970.
	 */
	public long getTimeMillis() {
		// Only these five fields are written. Seconds and milliseconds keep whatever the calendar
		// last held, from construction or setTimeMillis.
		calendar.set(GregorianCalendar.YEAR, (int)yearSpinner.getValue());
		// The box index is used directly as Calendar.MONTH, since items follow monthNames order.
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
		// The box index is 0-based; adding 1 gives 1 for January through 12 for December.
		return monthBox.getSelectedIndex() + 1;
	}
	
	public int getYear() {
		return (int)yearSpinner.getValue();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Finds the selected name's position in monthNames. For example, the third name gives 2,
		// which is March.
		int month_id = 0;
		for(String s : monthNames) {
			if(monthBox.getSelectedItem().toString().equals(s))
				break;
			month_id++;
		}
		Calendar cal = Calendar.getInstance();
		// Day 1 first, so today's day cannot roll the calendar into the next month.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, month_id);
		cal.set(Calendar.YEAR, getYear());
		// For example, February 2028 gives 29, so a spinner value of 31 is clamped to 29.
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		int iday = (int)daySpinner.getValue();
		if(iday > days) iday = days;
		// A new model changes the maximum and the value together; the minimum stays 1.
		daySpinner.setModel(new SpinnerNumberModel(iday, 1, days, 1));
	}
}
