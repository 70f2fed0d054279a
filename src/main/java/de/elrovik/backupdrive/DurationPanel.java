/*
 * Panel for entering a duration as an amount from 1 to 60 plus a unit: minutes, hours or days.
 * getMillis converts the pair into milliseconds. setMillis picks the largest whole unit for a
 * millisecond value and shows that amount.
 */
package de.elrovik.backupdrive;

import java.awt.Font;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class DurationPanel extends JPanel {

	private static final long serialVersionUID = -2688120126239258938L;
	
	private static final Font FONT = new Font("Arial", 14, 14);
	
	/**
	 * The order here sets the unit indices used in getMillis: 0 for minutes, 1 for hours, 2 for
	 * days.
	 */
	private String[] unitNames = new String[] { Messages.translate("time.minutes"), Messages.translate("time.hours"), Messages.translate("time.days")};
	
	/**
	 * The amount is limited to 1 to 60 in whichever unit is chosen. Value and bounds are Longs, as
	 * setMillis sets a long.
	 */
	private JSpinner amountSpinner = new JSpinner(new SpinnerNumberModel(Long.valueOf(1), Long.valueOf(1), Long.valueOf(60), Long.valueOf(1)));
	private JComboBox<String> unitBox = new JComboBox<String>();
	
	public DurationPanel() {
		
		setLayout(null);
		
		for(String s : unitNames)
			unitBox.addItem(s);
		
		amountSpinner.setFont(FONT);
		unitBox.setFont(FONT);
		
		amountSpinner.setBounds(0, 0, 50, 25);
		unitBox.setBounds(55, 0, 100, 25);
		
		add(amountSpinner);
		add(unitBox);
		
	}
	
	public long getMillis() {
		long millis = -1;
		// Going through a String accepts whichever Number type the spinner holds.
		long value = Long.parseLong(String.valueOf(amountSpinner.getValue()));
		switch(unitBox.getSelectedIndex()) {
		case 0:
			// Each case gives seconds. For example, 5 hours gives 5 × 3600 = 18000 s, which
			// returns 18,000,000 ms after the final × 1000.
			millis = value * 60;
			break;
		case 1:
			millis = value * 60 * 60;
			break;
		case 2:
			millis = value * 24 * 60 * 60;
			break;
		}
		return millis * 1000;
	}
	
	/**
	 * Later checks overwrite earlier ones, so the largest whole unit wins and the remainder is
	 * dropped. For example, 5,400,000 ms is 90 minutes, 1 hour and 0 days, so it shows 1 hour.
	 * Under one minute, nothing changes.
	 */
	public void setMillis(long millis) {
		long sekunden = millis / 1000;
		long minuten = sekunden / 60;
		long stunden = minuten / 60;
		long tage = stunden / 24;
		if(minuten >= 1) {
			unitBox.setSelectedIndex(0);
			amountSpinner.setValue(minuten);
		}
		if(stunden >= 1) {
			unitBox.setSelectedIndex(1);
			amountSpinner.setValue(stunden);
		}
		if(tage >= 1) {
			unitBox.setSelectedIndex(2);
			amountSpinner.setValue(tage);
		}
	}

}
