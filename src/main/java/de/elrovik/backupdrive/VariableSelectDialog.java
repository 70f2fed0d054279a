/*
 * Modal dialog that lets the user pick one placeholder variable from a two-column table of display
 * names and examples. Callers fill the table with addVariable, addVariables or
 * addDefaultVariables, then call showDialog, which blocks until the dialog is disposed. Afterwards
 * getSelectedVariable returns the chosen variable string, or null if the dialog was closed without
 * a choice. A selected row maps back to its variable string through variablesByName, keyed by the
 * display name shown in column 0.
 */
package de.elrovik.backupdrive;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;

public class VariableSelectDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = -893569251656305821L;

	public static final String[] COLUMN_NAMES = new String[] { "Variable", "Beispiel" };
	
	private JButton chooseButton;
	private DefaultTableModel tableModel;
	private JTable table;
	
	private String selectedVariable = null;
	
	/**
	 * Duplicate display names share one key. The later put overwrites the earlier one, so both
	 * rows then yield the last variable string.
	 */
	private HashMap<String, String> variablesByName = new HashMap<String, String>();
	
	public VariableSelectDialog() {
		buildUi();
	}
	
	private void buildUi() {
		this.setTitle(Messages.translate("gui.dialog.variableselect.title"));
		this.setSize(470, 450);
		// Passing null centres the dialog on the screen.
		this.setLocationRelativeTo(null);
		this.setLayout(null);
		this.setResizable(false);
		this.setIconImage(BackupDrive.icon);
		// Being modal is what makes setVisible in showDialog block until dispose is called.
		this.setModal(true);
		
		table = new JTable();
		table.setBounds(10, 10, 440, 360);
		table.setShowGrid(false);
		table.setDefaultEditor(Object.class, null);
		table.setFillsViewportHeight(true);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setRowHeight(20);
		table.getColumnModel();
		table.getTableHeader().setFont(new Font("Arial", 16, 16));
		
		table.setFont(new Font("Arial", 14, 14));
		table.setForeground(Color.decode("#1C1C1C"));

		table.addMouseListener(new MouseAdapter() {
		    public void mouseClicked(MouseEvent e) {
		        JTable table =(JTable) e.getSource();
		        int row = table.rowAtPoint(e.getPoint());
		        // A double-click on a row goes through the choose button, so both paths share the
		        // handling in actionPerformed. A click below the last row gives -1 and is ignored.
		        if (e.getClickCount() == 2 && row != -1) {
		        	chooseButton.doClick();
		        }
		    }
		});
		
		JScrollPane scrollable_table = new JScrollPane(table);
		scrollable_table.setBounds(10,10,440,360);
		scrollable_table.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		this.add(scrollable_table);
		
		chooseButton = new JButton(Messages.translate("gui.common.choose"));
		chooseButton.setBounds(300, 380, 150, 28);
		chooseButton.setFont(new Font("Arial", 12, 12));
		chooseButton.addActionListener(this);
		this.add(chooseButton);
		
		// The model is created at the end of buildUi, so rows can only be added once the
		// constructor has returned.
		tableModel = new DefaultTableModel();
		for(String column:COLUMN_NAMES) {
			tableModel.addColumn(column);
		}
		table.setModel(tableModel);
	}
	
	public void showDialog() {
		this.setVisible(true);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == chooseButton) {
			int selected_row = getSelectedRowIndex();
			if(selected_row != -1) {
				// The display name in the selected row is looked up in variablesByName, and
				// dispose then lets showDialog return.
				this.selectedVariable = variablesByName.get(getFirstColumnValue(selected_row, 0));
				this.dispose();
			}else {
				// With no row selected the dialog stays open and selectedVariable keeps its
				// previous value.
				JOptionPane.showMessageDialog(null, Messages.translate("gui.dialog.novariableselected"),
							Messages.translate("text.error"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	public void addVariable(String variableString, String displayName, String example) {
		variablesByName.put(displayName, variableString);
		tableModel.addRow(new String[] {displayName, example});
	}
	
	/**
	 * Each inner array is read as displayName, variableString, example, an order that differs from
	 * addVariable's parameters. An inner array shorter than three throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void addVariables(String[][] group) {
		for(int i=0; i<group.length; i++) {
			String displayName = group[i][0];
			String variableString = group[i][1];
			String example = group[i][2];

			addVariable(variableString, displayName, example);
		}
	}
	
	public String getSelectedVariable() {
		return this.selectedVariable;
	}
	
	public void addDefaultVariables() {
		// Placeholders.placeholders uses the same three-entry layout as the arrays passed to
		// addVariables.
		for(int i=0; i<Placeholders.placeholders.length; i++) {
			String displayName = Placeholders.placeholders[i][0];
			String variableString = Placeholders.placeholders[i][1];
			String example = Placeholders.placeholders[i][2];

			addVariable(variableString, displayName, example);
		}	
	}

	/**
	 * Returns the display name held in column 0 of the given row, which is the key into
	 * variablesByName.
	 */
	private Object getFirstColumnValue(int row, int column) {
		return table.getModel().getValueAt(row, 0);
	}
	private int getSelectedRowIndex() {
		return table.getSelectedRow();
	}
}
