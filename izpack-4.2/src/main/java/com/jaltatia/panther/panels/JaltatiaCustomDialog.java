package com.jaltatia.panther.panels;

import com.izforge.izpack.gui.ButtonFactory;
import com.izforge.izpack.installer.InstallData;
import com.izforge.izpack.util.AbstractUIHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.StyledEditorKit;

/** This takes care of displaying a dialog box that allows the user to make a choice when one is possible, and otherwise display
 * a message of some level of importance.
 *
 */
public class JaltatiaCustomDialog extends JDialog implements ActionListener

{
    private static final long serialVersionUID = 1L;

    private JPanel myPanel = null;
    private JPanel buttonPanel = null;
    private JButton yesButton = null;
    private JButton noButton = null;
    private JButton okButton = null;
    private JButton cancelButton = null;

    // shows the message to the user
    private JEditorPane jEditorPane = null;

    private JScrollPane jScrollPane = null;

    // return value of dialog box
    private boolean answer = false;

    // indicates which button the user clicked on
    private int questionsAnswer = AbstractUIHandler.ANSWER_NO;
    /**
     * ANSWER_NO is the answer kept when the dialog closes without a button, and the same value the No
     * button sets.
     */
    private int defaultAnswer = AbstractUIHandler.ANSWER_NO;


    //-------------
    // C O N S T R U C T O R S //
    //-------------
    public JaltatiaCustomDialog(JFrame frame, boolean modal)
    {

        // modal window
        super(frame, true);

        myPanel = new JPanel();
        myPanel.setLayout(new BorderLayout());

        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

        jEditorPane = new JEditorPane();
        jEditorPane.setContentType("text");
        jEditorPane.setEditable(false);

        jEditorPane.setBackground(Color.WHITE);

        // set styles for displayed text
        StyledEditorKit kit = new StyledEditorKit();
        jEditorPane.setEditorKit(kit);

        // Make sure we use the same font as the host app
        jEditorPane.setFont(frame.getFont());

        // Make sure end-of-line characters are regular '\n'
        jEditorPane.getDocument().putProperty(DefaultEditorKit.EndOfLineStringProperty, "\n");

        jScrollPane = new JScrollPane(jEditorPane);

        // width and height of message pane
        jScrollPane.setPreferredSize(new Dimension(250, 105));

        jScrollPane.setFont(frame.getFont());

        jScrollPane.setBackground(Color.WHITE);

    } // end of constructor

    //-------------

    public int askQuestion(String title, String question, int choices)
    {
        // With no default given, ANSWER_NO is used, which is the same value No gives.
        return askQuestion(title, question, choices, AbstractUIHandler.ANSWER_NO);
    }

    public int askQuestion(String title, String question, int choices, int defaultAnswer)
    {
        showDialog(title, question, choices, defaultAnswer);
        return questionsAnswer;
    }

    //-------------

    public void emitNotification(String message)
    {
        // The code 60 shows only OK, and 70 is what OK sets, so closing the window also counts as
        // OK.
        showDialog("", message, 60, 70);
    }

    public boolean emitWarning(String title, String message)
    {
        // The code 61 gives OK and Cancel. The default is ANSWER_CANCEL, and the boolean
        // answer starts as false, so closing the window is a Cancel.
        answer = false;
        showDialog(title, message, 61, AbstractUIHandler.ANSWER_CANCEL);
        return answer;
    }

    //-------------

    public void emitError(String title, String message)
    {
        showDialog(title, message, 60, 70);
    }

    //-------------
    // S H O W (set up for) D I A L O G
    //-------------
    private void showDialog(String title, String question, int choices, int defaultAnswer)
    {
        setResizable(false); // no resize

        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

        // bounds include window border
        setBounds(new Rectangle((int) (dim.getWidth() / 2.5), (int) (dim.getHeight() / 2.5), 300, 170));

        setTitle(title);

        //------------
        // set default answer
        this.defaultAnswer = defaultAnswer;
        // questionsAnswer ends up as defaultAnswer in both branches.
        if (this.defaultAnswer != AbstractUIHandler.ANSWER_NO)
        {
            questionsAnswer = this.defaultAnswer;
        }
        else
        {
            // kept if the dialog is closed without pressing a button
            questionsAnswer = AbstractUIHandler.ANSWER_NO;
        }

        //------------
        // set text
        jEditorPane.setText(question);

        //--------  set menus and components to be displayed -----

        // add message pane
        myPanel.add(jScrollPane);

        // a. if there is something in the buttonPanel, get rid
        buttonPanel.removeAll();

        // The Yes/No choice codes give Yes/No. Codes 60 and 61 give OK. CHOICES_YES_NO_CANCEL and 61
        // add Cancel. Any other code shows no buttons.
        if ((choices == AbstractUIHandler.CHOICES_YES_NO) || (choices == AbstractUIHandler.CHOICES_YES_NO_CANCEL))
        {

            yesButton = ButtonFactory.createButton("Yes", ((InstallData) InstallData.getInstance()).buttonsHColor);
            yesButton.addActionListener(this);
            buttonPanel.add(yesButton);

            noButton = ButtonFactory.createButton("No", ((InstallData) InstallData.getInstance()).buttonsHColor);
            noButton.addActionListener(this);
            buttonPanel.add(noButton);
        }
        else
        {
            if ((choices == 61) || (choices == 60))
            {
                okButton = ButtonFactory.createButton("Ok", ((InstallData) InstallData.getInstance()).buttonsHColor);
                okButton.addActionListener(this);
                buttonPanel.add(okButton);
            }
        }

        if ((choices == AbstractUIHandler.CHOICES_YES_NO_CANCEL) || (choices == 61))
        {
            cancelButton = ButtonFactory.createButton("Cancel", ((InstallData) InstallData.getInstance()).buttonsHColor);
            cancelButton.addActionListener(this);
            buttonPanel.add(cancelButton);
        }

        // The panels are added again on every call; since they replace the same border positions,
        // showing the dialog more than once does not stack them.
        add(myPanel, BorderLayout.NORTH);
        add(buttonPanel, BorderLayout.SOUTH);

        // show it
        setVisible(true);
    }

    //-------------
    // A C T I O N  P E R F O R M E D
    //-------------

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Get the id of the button clicked

        if ((yesButton != null) && (yesButton.getText() == ((JButton) e.getSource()).getText()))
        {

            questionsAnswer = AbstractUIHandler.ANSWER_YES;
            answer = true;

            setVisible(false);
        }
        else
        {

            if ((noButton != null) && (noButton.getText() == ((JButton) e.getSource()).getText()))
            {
                questionsAnswer = AbstractUIHandler.ANSWER_NO;
                answer = false;

                setVisible(false);
            }
            else
            {
                if ((okButton != null) && (okButton.getText() == ((JButton) e.getSource()).getText()))
                {
                    questionsAnswer = 70;
                    answer = true;

                    setVisible(false);
                }
                else
                {
                    if ((cancelButton != null) && (cancelButton.getText() == ((JButton) e.getSource()).getText()))
                    {
                        questionsAnswer = AbstractUIHandler.ANSWER_CANCEL;
                        answer = false;

                        setVisible(false);
                    }
                    else
                    {
                        // some other button
                        answer = false;
                        // A source with an unknown label falls back to the default from the last
                        // showDialog.
                        questionsAnswer = this.defaultAnswer;

                        setVisible(false);
                    }
                }
            }
        }

    } // --- end of actionPerformed()

} // --- end of JaltatiaCustomDialog class definition
