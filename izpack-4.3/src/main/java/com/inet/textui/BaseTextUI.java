/*
 * Runs a console dialog over Swing components: run() pulls Groups from getNextGroup(), walks each
 * group's entries and hands every component, by type, to a handler that prints a prompt to
 * System.out, reads a line from System.in and writes the answer back into the component. A group
 * gets a title banner only when it holds a visible, enabled, editable input. After its last entry
 * the group's isValid() message, if any, is printed and the group reset. Progress bars are
 * followed through the ChangeListener callback, which draws a 60-character hash bar, and the
 * AbstractUIHandler methods reuse the same printing and line reading for questions, errors and
 * passwords.
 */
package com.inet.textui;

import com.inet.report.config.gui.widget.LicensePane;
import com.inet.textui.i18n.Msg;
import com.izforge.izpack.util.AbstractUIHandler;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * This class is used as a base for a textuserinterface. It should only be used
 * to parse Groups Objects where each JComponent handles the processing in the
 * handleXXX-Methods.
 */
public abstract class BaseTextUI implements ChangeListener, AbstractUIHandler {

	/**
	 * The bar this object listens to; a listener is added only when a different bar arrives, so
	 * handling the same bar again adds no second listener.
	 */
	private JProgressBar currentProgressBar = null;

	/**
	 * Label last printed above the ruler; a new label starts a new ruler.
	 */
	private String currentProgressbarLabel = "";
	/**
	 * Number of '#' characters already printed for the current bar, from 0 to 60; askQuestion uses
	 * it to redraw the bar after a question interrupts it.
	 */
	private int currentProgressBarValue = 0;

	/**
	 * Returning null ends run().
	 */
	public abstract Group getNextGroup();

	public void run() {
		while (true) {
			Group group = getNextGroup();
			// hasEditableComponent returns false for null, so a null group prints no banner, and
			// it calls group.reset() in its finally block before the loop below reads the entries.
			if(hasEditableComponent(group)){
				printLabel("\n\n");
				printThickBorder();
				printLabel(group.getTitle());
				printThinBorder();
				printLabel("\n\n");
			}
			if (group == null) {
				// When the "runningtextuitest" system property is set, the loop returns instead of
				// ending the JVM.
				if (System.getProperty("runningtextuitest") == null) {
					System.out.println();
					System.exit(0);
				} else {
					System.out.println();
					System.out.println("Finished");
				}
				return;
			}

			while (true) {
				Group.Entry entry = group.getNextComponent();
				if (entry == null) {
					// A non-null result is the validation error; the message is printed and the
					// group reset, then the outer loop asks for the next group.
					String errMessage = group.isValid();
					if (errMessage != null) {
						System.out.println(errMessage);
						group.reset();
					}
					break;
				} else {
					try {
						handleComponent(entry);
					} catch (IOException e) {
						e.printStackTrace();
						throw new RuntimeException(e);
					}
				}
			}
		}
	}
	
	/**
	 * Returns true at the first entry that is editable and one of the listed input types; groups
	 * holding only labels, text areas or tables count as not editable and print no banner.
	 */
	private boolean hasEditableComponent(Group group){
		if(group == null){
			return false;
		} 
		try{
			//Loop over the group until we found a editable component
			while(true){
				Group.Entry entry = group.getNextComponent();
				if(entry == null){
					return false;
				} 
				JComponent comp = entry.getComponent();
				if(isEditable(comp)){
					// The cast to Object lets the instanceof test compile whatever LicensePane's
					// relation to JComponent is.
					if ((Object) comp instanceof LicensePane || //
							comp instanceof JPasswordField || //
							comp instanceof JTextField || //
							comp instanceof AbstractButton ||//
							comp instanceof JEditorPane || //
							comp instanceof JComboBox|| //
							comp instanceof JProgressBar) {
						return true;
					}
				}
			}	
		}finally{
			// In finally so the group is reset on every return path.
			group.reset();
		}
	}
	
	private void printThickBorder(){
		printLabel("============================================================\n");
	}
	
	private void printThinBorder(){
		printLabel("\n------------------------------------------------------------");
	}

	/**
	 * JEditorPane is tested before isEditable so read-only editor panes are still printed;
	 * JPasswordField must come before JTextField, its superclass, or passwords would be shown as
	 * plain text fields.
	 */
	private void handleComponent(Group.Entry entry) throws IOException {

		JComponent comp = entry.getComponent();

		if (comp instanceof JEditorPane) {
			handleEditorPane((JEditorPane) comp);
		} else if (!isEditable(comp)) {
			return;
		} else if ((Object) comp instanceof LicensePane) {
			handleLicensePane(entry.getLabel(), (LicensePane) (Object) comp);
		} else if (comp instanceof JPasswordField) {
			handlePasswordField(entry.getLabel(), (JPasswordField) comp);
		} else if (comp instanceof JTextField) {
			handleTextField(entry.getLabel(), (JTextField) comp);
		} else if (comp instanceof JTextArea) {
			handleJTextArea(entry.getLabel(), (JTextArea) comp);
		} else if (comp instanceof JLabel) {
			handleJLabel((JLabel) comp);
		} else if (comp instanceof AbstractButton) {
			// A button in a ButtonGroup is answered through the whole group; a lone toggle button
			// uses its own text, or the entry label when that text is empty.
			ButtonModel model = ((AbstractButton) comp).getModel();
            if (model instanceof DefaultButtonModel)
            {
                ButtonGroup group = ((DefaultButtonModel) model).getGroup();
                if (group != null) {
                    handleButtonGroup(group);
                } else if (comp instanceof JToggleButton) {
					String text = ((JToggleButton)comp).getText();
					if(text == null || text.length() == 0) {
						text = entry.getLabel();
					}
                    handleToggleButton(text,(JToggleButton) comp);
                }
            }

		} else if (comp instanceof JComboBox) {
			handleJComboBox(entry.getLabel(), (JComboBox) comp);
		} else if (comp instanceof JTable) {
			handleJTable((JTable) comp);
		} else if (comp instanceof JProgressBar) {
			handleJProgressBar((JProgressBar) comp);
		} else {
			// Only IOException is caught in run(), so this exception leaves run().
			throw new IllegalArgumentException("Not supported component:" + comp.getClass());
		}
	}

	/**
	 * The current password is never shown, only " (*****)" when one is set; blank input keeps it,
	 * and other input is stored trimmed. A label such as "Password:" prints as "Password".
	 */
	private void handlePasswordField(String label, JPasswordField comp) throws IOException {

		if (label != null && label.trim().length() > 0) {

			if (label.trim().endsWith(":")) {
				label = label.trim();
				label = label.substring(0, label.length() - 1);
			}
			printLabel(label);
		}
		String value = new String(comp.getPassword());
		if (!isEmpty(value)) {
			printLabel(" (*****)");
		}
		printLabel(" : ");

		value = readLine();

		if (!isEmpty(value)) {
			comp.setText(value.trim());
		}
	}

	/**
	 * Checks the whole parent chain recursively: any hidden or disabled ancestor, or any
	 * non-editable text component on the way up, makes the component count as not editable.
	 */
	private static boolean isEditable(Component comp) {
		if (comp.getParent() != null && !isEditable(comp.getParent())) {
			return false;
		}
		if (comp instanceof JTextComponent && !((JTextComponent) comp).isEditable()) {
			return false;
		}
		return comp.isEnabled() && comp.isVisible();
	}

	/**
	 * The current value is shown in parentheses as the default; blank input keeps it, other input
	 * is stored untrimmed. A label that contains a newline gets an extra line break before it.
	 */
	private void handleTextField(String label, JTextField comp) throws IOException {
		if (label != null && label.trim().length() > 0) {

			if (label.trim().endsWith(":")) {
				label = label.trim();
				label = label.substring(0, label.length() - 1);
			}
			if (label.indexOf("\n") != -1) {
				printLabel("\n");
			}
			printLabel(label);
		}
		String value = comp.getText();
		if (!isEmpty(value)) {
			printLabel(" (" + value + ")");
			printLabel(" : ");
		} else {
			printLabel(": ");
		}

		value = readLine();

		if (!isEmpty(value)) {
			comp.setText(value);
		}
	}

	private void handleLicensePane(String label, LicensePane comp) throws IOException {
		if (label != null && label.trim().length() > 0) {
			printLabel(label);
		}
		// Only the first stored key is shown, cut to its first 30 characters; an empty array shows
		// no default.
		String[] licenseKeyArray = comp.getLicenseKeyArray();
		String value = null;
		if (licenseKeyArray.length > 0) {
			value = licenseKeyArray[0];
		}
		if (!isEmpty(value)) {
			printLabel(" (" + value.substring(0, 30) + ")");

		}
		printLabel(" : ");

		value = readLine();
		if (!isEmpty(value)) {
			comp.addNewLicense(value, true);
		}
	}

	private void handleJLabel(JLabel comp) throws IOException {

		printLabel(comp.getText() + "\n\n");
	}

	/**
	 * Enabled buttons are listed from 1 and the selected one becomes the default. Example: buttons
	 * A (disabled), B and C (selected) print "1 - B" and "2 - C" with default 2. Blank input with
	 * no selected button gives index -1, which lands in the IndexOutOfBoundsException branch and
	 * asks again.
	 */
	@SuppressWarnings("unchecked")
    private void handleButtonGroup(ButtonGroup group) throws IOException {
		while (true) {
			Enumeration<AbstractButton> buttons = group.getElements();
			ArrayList<AbstractButton> list = new ArrayList<AbstractButton>();
			int defaultIdx = 0;
			while (buttons.hasMoreElements()) {
				AbstractButton button = buttons.nextElement();
				if (button.isEnabled()) {
					list.add(button);
					String text = button.getText();
                    printLabel(list.size() + " - " + text + '\n');

					if (button.isSelected()) {
						defaultIdx = list.size();
					}

				}
			}
			if (list.size() <= 0) {
                return;
            }
            printLabel(Msg.getMsg("PleaseChoose") + " ");
			if (defaultIdx > 0) {
                printLabel("(" + defaultIdx + ")");
            }
            printLabel(": ");

			String value = readLine();
			try {
				int idx = isEmpty(value) ? defaultIdx : Integer.parseInt(value);
				idx--;
				AbstractButton button = list.get(idx);
				ButtonModel model = button.getModel();
				// Pressing and releasing an armed model fires its action event as a mouse click
				// would, so listeners on the button run before setSelected.
				if (!model.isArmed()) {
					model.setArmed(true);
				}// Workaround to change the state
				model.setPressed(true);
				model.setPressed(false);
				button.setSelected(true);
			} catch (NumberFormatException ex) {
                // Non-numeric input reports how many choices exist and repeats the list.
                printLabel(Msg.getMsg("EnterNumber", new Object[] {new Integer(list.size())}) + "\n");
				continue;
			} catch (IndexOutOfBoundsException e) {
				printInvalid();
				continue;
			}
			break;
		}

	}

	private void printInvalid() {
		printLabel(Msg.getMsg("InvalidAnswer") + "\n");
	}

	/**
	 * A button whose name starts with "LicenseAgree" needs an explicit y or n, and blank input
	 * asks again; other buttons keep their state on blank input, with the capital letter marking
	 * the current state.
	 */
	private void handleToggleButton(String label, JToggleButton button) throws IOException {
		String value="";
		boolean accepted;
		while(true)
		{
			if (label != null && label.trim().length() > 0) {
				if (label.trim().endsWith(":")) {
					label = label.trim();
					label = label.substring(0, label.length() - 1);
				}
				printLabel(label);
			}
			if (button.getName() != null && button.getName().startsWith("LicenseAgree")) {
				printLabel(" (y/n): ");
				value = readLine();
				if (isEmpty(value)) {
					continue;
				}
			} else {
				if (button.isSelected()) {
					printLabel(" (Y/n): ");
				} else {
					printLabel(" (y/N): ");
				}
				value = readLine();
				if (isEmpty(value)) {
					return;
				}
			}

			value = value.toLowerCase();
			if(value.equalsIgnoreCase("y"))
			{
				accepted = true;
				break;
			}
			else if(value.equalsIgnoreCase("n"))
			{
				accepted = false;
				break;
			}
			else
				printInvalid();

		}
		
		// Declining a "LicenseAgree" button ends the JVM.
		if (!accepted && button.getName() != null && button.getName().startsWith("LicenseAgree")) {
			System.exit(0);
		}

		ButtonModel model = button.getModel();
		// The button is first set to the opposite state; the armed press and release on a toggle
		// model flips it back to the answer and fires the action, so listeners see a change even
		// when the answer equals the old state.
		button.setSelected(!accepted);
		if (!model.isArmed()) {
            model.setArmed(true);
        } // Workaround to change the state
		model.setPressed(true);
		model.setPressed(false);
		button.setSelected(accepted);
	}

	private void handleEditorPane(JEditorPane editor) throws IOException {
		try {
			String plainText = "";
			int tries = 0;
			// Reads the document up to five times, 200 ms apart, while it is empty, giving content
			// loaded in the background time to arrive; an interrupt just ends that pause early.
			do {
				plainText = editor.getText(0, editor.getDocument().getLength());
				tries++;
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			} while (plainText.length() == 0 && tries < 5);
			printPlainText(plainText);
		} catch (BadLocationException ex) {
			printLabel(ex.toString() + '\n');
		}

	}

	/**
	 * Feeds the text through printTextLines until nothing is left.
	 */
	private void printPlainText(String plainText) throws IOException {

		int line = 1;
		while (true) {
			if (plainText.length() > 0) {
				plainText = printTextLines(plainText);
			} else if (plainText.length() == 0) {
                break;
            } else {
				line++;
				if (line % 20 == 0) {
					final int maxline = line + 20;
					char startCharacter = plainText.charAt(0);
					//skip until next page or number is found 
					while(line%maxline!=0 && startCharacter != '\n' && startCharacter != '0' && startCharacter != '1'
							&& startCharacter != '2' && startCharacter != '3' && startCharacter != '4'
							&&  startCharacter != '5' && startCharacter != '6' && startCharacter != '7'
							&& startCharacter != '8' && startCharacter != '9'){
						plainText = printTextLines(plainText);
						if (plainText.length() == 0) {
                            return;
                        }
						startCharacter = plainText.charAt(0);
						line++;
					}
					printLabel("\n" + Msg.getMsg("EnterToContinue") + "  : ");
					readLine();

					printLabel("\n\r");
				}
			}
		}
	}

	/**
	 * Text under 80 characters is printed whole. Longer text breaks at the later of the last space
	 * or newline at or before index 80, prints up to it, drops that character and returns the
	 * rest: a 100-character line with its last space at 75 prints characters 0-74 and returns from
	 * 76. With no break the whole string is printed.
	 */
	private String printTextLines(String plainText) {
		if (plainText.length() < 80) {
			printLabel(plainText);
			printLabel("\n");
			return "";
		}

		int idx = Math.max(plainText.lastIndexOf(' ', 80), plainText.lastIndexOf('\n', 80));
		if (idx == -1) {
            idx = plainText.length();
        }

		printLabel(plainText.substring(0, idx++));
		printLabel("\n");
		if (idx >= plainText.length()) {
			printLabel("\n");
			return "";
		} else {
			return plainText.substring(idx);
		}

	}

	/**
	 * Items are listed from 1. Blank input keeps the current selection if there is one; a number
	 * in range selects that item; an editable box takes any other text, including an out-of-range
	 * number, as its value; anything else prints an error and repeats the list.
	 */
	private void handleJComboBox(String label, JComboBox box) throws IOException {
		printLabel("\n");
		if (label != null && label.trim().length() > 0) {
			if (!label.endsWith(":")) {
                label = label + " :";
            }
            printLabel(label + "\n");
		}
		while (true) {
			int defaultIdx = box.getSelectedIndex();
			for (int i = 0; i < box.getItemCount(); i++) {

				Object item = box.getItemAt(i);
                printLabel((i + 1) + " - " + item + '\n');
			}
			printLabel(Msg.getMsg("PleaseChoose"));
			if (defaultIdx >= 0) {
                printLabel("(" + (defaultIdx + 1) + ")");
            }
            if (box.isEditable()) {
                printLabel(" " + Msg.getMsg("AnotherValue") + ": ");
            } else {
                printLabel(": ");
            }

			String value = readLine();
			if (value.length() == 0 && defaultIdx >= 0) {
				box.setSelectedIndex(defaultIdx);
				break;
			} else {
				try {

					int idx = Integer.parseInt(value) - 1;
					if (idx < box.getItemCount() && idx >= 0) {
						box.setSelectedIndex(idx);
						break;
					} else if (box.isEditable()) {
						box.setSelectedItem(value);
						break;
					}
				} catch (Exception ex) {
					if (box.isEditable()) {
						box.setSelectedItem(value);
						break;
					}
				}
			}
			printInvalid();
		}

	}

	/**
	 * Text areas are only displayed, never edited: each remainder is trimmed and printed in
	 * 80-character pieces, so 170 characters without spaces print as 80, 80 and 10.
	 */
	private void handleJTextArea(String label, JTextArea area) throws IOException {
		if (label != null && label.trim().length() > 0) {
			if (!label.endsWith(":")) {
                label = label + " :";
            }
            printLabel(label + "\n");
		}
		String text = area.getText();
		while (text.length() > 80) {
			text = text.trim();
			printLabel(text.substring(0, Math.min(80, text.length())));
			printLabel("\n");
			text = text.substring(Math.min(80, text.length()));
		}
		printLabel(text);
		printLabel("\n");

	}


    /**
     * Column 0 integers choose the prefix: -1 and -2 print "-" with no row number, 0 prints the
     * zero-based row index and "O", any other value the index and "X". A string in column 1 is
     * printed next, in brackets on the selected row.
     */
    private void handleJTable(JTable table) throws IOException
    {
        TableModel model = table.getModel();
        for (int i = 0; i < model.getRowCount(); i++)
        {
            Object value = model.getValueAt(i, 0);
            if (value instanceof Integer)
            {
                int intValue = ((Integer) value);
                switch (intValue)
                {
                    case -1:
                        printLabel("-   ");
                        printLabel("   ");
                        break;
                    case -2:
                        printLabel("-   ");
                        printLabel("   ");
                        break;
                    case 0:
                        printLabel(i + "   ");
                        printLabel("O  ");
                        break;
                    default:
                        printLabel(i + "   ");
                        printLabel("X  ");
                        break;
                }
            }

            value = model.getValueAt(i, 1);
            if (value instanceof String)
            {
                String tablecomponent = (String) value;
                if (table.getSelectedRow() == i)
                {
                    tablecomponent = '[' + tablecomponent + ']';
                }
                printLabel(tablecomponent + "\n");
            }
            printLabel("\n");
        }
    }

	/**
	 * Output for a bar comes only from stateChanged once the listener is registered.
	 */
	private void handleJProgressBar(JProgressBar progressbar) throws IOException {
		if (!progressbar.equals(currentProgressBar)) {
			currentProgressBar = progressbar;
			progressbar.addChangeListener(this);
		}
	}

	public void stateChanged(ChangeEvent e) {
		if (e.getSource() instanceof JProgressBar) {
			JProgressBar progressbar = (JProgressBar) e.getSource();
			int current = progressbar.getValue();
			int max = progressbar.getMaximum();
			if (max == 0) {
                max = 100;
            }

			// scale the progress to the 60 characters of the ruler
			int newNumber = (int) (((float) current / (float) max) * (float) 60);

			int howManyStepsToPrint = newNumber - currentProgressBarValue;
			// A falling value prints nothing but lowers the stored count, so the next rise prints
			// from that lower point.
			if (howManyStepsToPrint > 0) {
				// but before i print the #, i switch the progress if needed
				if (!currentProgressbarLabel.equalsIgnoreCase(progressbar.getString())) {
					currentProgressbarLabel = progressbar.getString();
                    printLabel("\n" + currentProgressbarLabel + "\n");
					printRuler();
				}
				printProgress(howManyStepsToPrint);
			}

			currentProgressBarValue = newNumber;
			if (current == max) {
                printLabel("\n");
            }
        }
	}
	
	/**
	 * The ruler spans the same 60 columns as the '#' steps.
	 */
	private void printRuler(){
		printLabel("\n0%                           50%                          100%");
		printLabel("\n|-----------------------------|----------------------------|\n");
	}
	
	private void printProgress(int howManyStepsToPrint){
		char[] steps = new char[howManyStepsToPrint];
		Arrays.fill(steps, '#');
		printLabel(new String(steps));
	}



	private void printLabel(String label) {
		System.out.print(label);
	}

	/**
	 * One read of up to 8192 bytes; a trailing "\r", "\n" or "\r\n" is cut, so "abc\r\n" returns
	 * "abc". End of input or an empty read returns "".
	 */
	private String readLine() throws IOException {

		byte[] buffer = new byte[8192];
		int count = System.in.read(buffer);
		if (count > 0) {
			if (buffer[count - 1] == '\r') {
                count--;
            } else if (buffer[count - 1] == '\n' && --count > 0 && buffer[count - 1] == '\r') {
                count--;
            }
            return new String(buffer, 0, count);
		}

		return "";
	}

	private boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	// ---------------------------------------------------------------------------
	// ---------------------------------------------------------------------------
	// --- Implementation for AbstractUIHandler --------------------------------
	// ---------------------------------------------------------------------------
	// ---------------------------------------------------------------------------

    /* (non-Javadoc)
	 * @see
	 * com.izforge.izpack.util.AbstractUIHandler#askQuestion(java.lang.String,
	 * java.lang.String, int)
	 */
	public int askQuestion(String title, String question, int choices) {
		// A default of -1 means blank input fails to parse and the question is asked again.
		return askQuestion(title, question, choices, -1);
	}

	/**
	 * The default is shown as its menu number (Yes 1, No 2, Cancel 3, others 1), but blank input
	 * returns defaultChoice itself. Choice 3 is accepted only with CHOICES_YES_NO_CANCEL, an I/O
	 * failure returns -1, and invalid input reprints the question.
	 */
	public int askQuestion(String title, String question, int choices, int defaultChoice) {
		try {
			while (true) {
				printLabel("\n");
				while (question.length() > 0) {
					question = printTextLines(question);
				}
				printTextLines("1 - " + Msg.getMsg("Yes"));
				printTextLines("2 - " + Msg.getMsg("No"));
				if (choices == AbstractUIHandler.CHOICES_YES_NO_CANCEL) {
                    printTextLines("3 - " + Msg.getMsg("Cancel"));
                }

				printLabel(Msg.getMsg("PleaseChoose"));
				if (defaultChoice >= 0) {
                    int choiceNumber = 0;
					switch (defaultChoice) {
					case AbstractUIHandler.ANSWER_YES:
						choiceNumber = 1;
                        break;
					case AbstractUIHandler.ANSWER_NO:
						choiceNumber = 2;
						break;
					case AbstractUIHandler.ANSWER_CANCEL:
						choiceNumber = 3;
						break;
					default:
						choiceNumber = 1;
						break;
					}
					printLabel("(" + choiceNumber + "): ");
				} else {
                    printLabel(": ");
                }
				try {
					String answer = readLine();
					if (answer.length() == 0 && defaultChoice >= 0) {
						return defaultChoice;
					}
					int answerNumber = Integer.valueOf(answer);

					switch (answerNumber) {
					case 1:
						return AbstractUIHandler.ANSWER_YES;
					case 2:
						return AbstractUIHandler.ANSWER_NO;
					case 3:
						if (choices == AbstractUIHandler.CHOICES_YES_NO_CANCEL) {
                            return AbstractUIHandler.ANSWER_CANCEL;
                        }
                        break;
					}

					emitError(null, Msg.getMsg("EnterValidNumber"));
				} catch (IOException e) {
					e.printStackTrace();
					return -1;

				} catch (NumberFormatException e) {
					emitError(null, Msg.getMsg("EnterValidNumber"));
				}
			}
		} finally 
		{
			// A question printed mid-progress breaks the bar, so the ruler and the hashes printed
			// so far are drawn again.
			if(currentProgressBarValue > 0){
				printRuler();
				printProgress(currentProgressBarValue);
			}
		}
	}

	/**
	 * The title is not printed.
	 */
	public void emitError(String title, String message) {
        printLabel("\n>>> " + Msg.getMsg("Error") + ": " + message);
    }

	/**
	 * Prints the same line as emitError; the title is not used.
	 */
	public void emitErrorAndBlockNext(String title, String message) {
        printLabel("\n>>> " + Msg.getMsg("Error") + ": " + message);
	}

	public void emitNotification(String title, String message) {
		while (message.length() > 0) {
			message = printTextLines(message);
		}
	}

	public void emitWarning(String title, String message) {
		emitNotification(title, message);
		// The answer is not checked, and blank input takes the Yes default.
		askQuestion(null, Msg.getMsg("WantToContinue"), AbstractUIHandler.CHOICES_YES_NO, AbstractUIHandler.ANSWER_YES);
	}

	/**
	 * The explanation is printed once; the prompt repeats until the input, without its line
	 * ending, has at least 8 characters.
	 */
	public String askForPassword(String explanation) throws IOException {
		printLabel(explanation);

		String prompt = "\n" + Msg.getMsg("Password") + ": ";
		while (true) {
			printLabel(prompt);
			String password = readLine();
			if (password.length() >= 8) {
				return password;
			}
			printLabel("\n" + Msg.getMsg("8CharPassword") + "\n");
		}

	}

	/**
	 * The group source returns null at once, so run() prints an empty line and exits, or prints
	 * "Finished" when the test property is set.
	 */
	public static void main(String[] args) {
		new BaseTextUI() {
			@Override
			public Group getNextGroup() {
				return null;
			}
		}.run();
	}

}
