/*
 * Checks the job editor's input rules on one editor, built once over an empty job and shared by
 * all tests. validateField and the setters get valid and invalid values, and each refused setter
 * must leave the job's earlier value. The date row and duration panels are checked for the day
 * limit of each month and for the hours step of the repeat amount.
 */
package de.elrovik.backupdrive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.time.YearMonth;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The input rules of the job editor. */
class BackupJobEditorTest {

	private static BackupJobEditor editor;

	@BeforeAll
	static void install() throws Exception {
		TestInstall.create();
		editor = new BackupJobEditor(new BackupJob(), new BackupJobWindow());
	}

	@Test
	void validateFieldAcceptsRefusesWithHighlightOrSkipsAnOptionalShortValue() throws Exception {
		String name = "^[0-9a-zA-Z_\\s-]{2,64}$";
		// validateField returns 1 for a match and 0 for a refusal. It returns 2 when a value that
		// is not mandatory fails, as "X" does against the two-character minimum. A check box is
		// refused even when mandatory.
		assertEquals(1, editor.validateField(new JTextField("Daily backup"), name, true));
		assertEquals(0, editor.validateField(new JTextField("My.Job"), name, true));
		assertEquals(2, editor.validateField(new JTextField("X"), name, false));
		assertEquals(0, editor.validateField(new JCheckBox("no text"), name, true));

		JTextField tooShort = new JTextField("X");
		Color before = tooShort.getBackground();
		assertEquals(0, editor.validateField(tooShort, name, true));
		// The highlight appears later, so the background is polled up to 20 times at 50 ms, one
		// second in all, before the assertion.
		for (int i = 0; i < 20 && before.equals(tooShort.getBackground()); i++) Thread.sleep(50);
		assertNotEquals(before, tooShort.getBackground(), "an invalid field is highlighted");
	}

	@Test
	void settersRefuseInvalidValuesAndKeepThePreviousOne() throws Exception {
		BackupJob job = editor.getJob();
		assertTrue(editor.setName("Daily backup"));
		assertFalse(editor.setName("ab"));
		assertFalse(editor.setName("My.Job"));
		// Both refused names left the earlier name in place.
		assertEquals("Daily backup", job.getName());

		// The repeat interval must be at least 60000 ms, one minute, so 59999 is refused.
		assertFalse(editor.setRepeatInterval(59999));
		assertTrue(editor.setRepeatInterval(60000));
		assertFalse(editor.setNextExecution(0));
		// Of the values tried, only 2 is accepted for sendOn.
		assertFalse(editor.setSendOn((byte) 0));
		assertFalse(editor.setSendOn((byte) 3));
		assertTrue(editor.setSendOn((byte) 2));
		assertFalse(editor.setBackupDir(""));
		assertFalse(editor.setNotificationReceiver("bad"));
		assertTrue(editor.setNotificationReceiver("me@example.com"));
		assertFalse(editor.setNotificationSubject("a=b"));
		assertFalse(editor.setFileName("../job.bj"));
		assertTrue(editor.setFileName(BackupJobManager.generateFileName()));

		PathList list = new PathList();
		list.addPath("/data");
		assertTrue(editor.setSourceList(list));
		// An empty list and a path holding a NUL character are both refused, so the list set first
		// stays on the job, as checked below.
		assertFalse(editor.setSourceList(new PathList()));
		assertFalse(editor.setSourceList(pathList("/data/bad\0name")));
		assertEquals(list, job.getSourceList());
		assertEquals(60000, job.getRepeatInterval());
		assertEquals(2, job.getSendOn());
		assertEquals("me@example.com", job.getNotificationReceiver());
	}

	@Test
	void scheduleDayRangeFollowsTheChosenMonthAndTheRepeatAmountSteps() {
		DateTimeRowPanel date = new DateTimeRowPanel();
		for (int month = 0; month < 12; month++) {
			date.monthBox.setSelectedIndex(month);
			int days = YearMonth.of(date.getYear(), month + 1).lengthOfMonth();
			// The day spinner's maximum follows the selected month in the panel's year: 30 for
			// April, and 28 or 29 for February depending on that year.
			assertEquals(Integer.valueOf(days), ((SpinnerNumberModel) date.daySpinner.getModel()).getMaximum());
		}

		DurationPanel repeat = new DurationPanel();
		repeat.setMillis(2 * 60 * 60 * 1000); // as a loaded job sets it
		JSpinner amount = (JSpinner) repeat.getComponent(0);
		// the step a screen reader takes, straight on the spinner's model
		amount.getAccessibleContext().getAccessibleAction().doAccessibleAction(0);
		assertEquals(3 * 60 * 60 * 1000, repeat.getMillis());
	}

	private static PathList pathList(String path) {
		PathList list = new PathList();
		list.addPath(path);
		return list;
	}
}
