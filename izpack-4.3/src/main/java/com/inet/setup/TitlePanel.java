/*
 * Builds a white header strip that stacks a bold heading, a subtitle and a wrapping description in
 * a GridBagLayout, and paints a background image flush right and an optional icon at the top left.
 * Both images come from the installer's ResourceManager when an instance exists, otherwise from
 * "img/" on the system class path. The panel's minimum and preferred sizes are taken from the
 * background image, so those methods rely on it having loaded. Setters change label text or the
 * icon, and paintComponent draws the images over the white fill on each repaint.
 */
package com.inet.setup;

import com.izforge.izpack.installer.ResourceManager;
import com.izforge.izpack.installer.ResourceNotFoundException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class TitlePanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private JLabel lblTitle = new JLabel();

    private JLabel subTitle = new JLabel();

    private JLabel txtDescription = new JLabel();

    /**
     * Set only by the constructor; it stays null if loading fails with an IOException.
     */
    private ImageIcon background;
    private ImageIcon panelIcon;

    public TitlePanel(String panelIconName) {
        super();
        setBackground(Color.WHITE);
        setLayout(new GridBagLayout());
        lblTitle.setFont(lblTitle.getFont().deriveFont(Font.BOLD));
        lblTitle.setOpaque(false);

        txtDescription.setVerticalAlignment(SwingConstants.TOP);
        try {
            // The ResourceManager path uses the fixed package path, while the fallback reads the
            // copy under "img/".
            if (ResourceManager.getInstance() != null)
                background = ResourceManager.getInstance().getImageIconResource("com/inet/setup/images/topimage.png");
            else
                background = new ImageIcon(ClassLoader.getSystemResource("img/topimage.png"));
        } catch (ResourceNotFoundException e) {
            background = new ImageIcon(ClassLoader.getSystemResource("img/topimage.png"));
        } catch (IOException e) {
            // An I/O failure leaves background null, so paintComponent skips it.
            e.printStackTrace();
        }
        // With a null name no icon is drawn until setPanelIcon supplies one.
        if (panelIconName != null) {
            try {
                if (ResourceManager.getInstance() != null)
                    panelIcon = ResourceManager.getInstance().getImageIconResource(panelIconName);
                else
                    panelIcon = new ImageIcon(ClassLoader.getSystemResource("img/" + panelIconName));
            } catch (ResourceNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The 80 pixel left inset keeps the labels clear of the panel icon painted at x=10.
        add(                                                             //
            lblTitle,
            new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(
                8, 80, 5, 2
                ), 0, 0)                                                 //
            );
        add(                                                             //
            subTitle,
            new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(
                15, 80, 5, 2
                ), 0, 0)                                                 //
            );
        // Only this row has a vertical weight and fills BOTH, so it takes all spare height, and
        // its label is top-aligned above so the text starts under the subtitle.
        add(                                                             //
            txtDescription,
            new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
                5, 80, 5, 2
                ), 0, 0)                                                 //
            );

        // A one pixel gray line along the bottom edge only separates the header from the content
        // below.
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY));
    }

    /**
     * Minimum and preferred size both equal the background image, so the header is never laid out
     * smaller than that picture.
     */
    @Override
    public Dimension getMinimumSize() {
        return new Dimension(background.getIconWidth(), background.getIconHeight());
    }

    @Override
    public Dimension preferredSize() {
        return new Dimension(background.getIconWidth(), background.getIconHeight());
    }

    public void setHeading(String title) {
        lblTitle.setText(title);
    }

    public void setSubtitle(String subtitle) {
        subTitle.setText(subtitle);
    }

    public void setDescription(String description) {
        // The label needs a fixed width to wrap the text: measure it with a sized div, then set the plain HTML text
        txtDescription.setText("<html><div style='width=400' width='400'>" + description + "</div></html>");
        // The measured size is pinned with setPreferredSize so the layout keeps the wrapped width
        // after the text is replaced.
        Dimension dim = txtDescription.getUI().getPreferredSize(txtDescription);
        txtDescription.setPreferredSize(dim);
        txtDescription.setText("<html>" + description + "</html>");
    }

    /** {@inheritDoc} */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        if (background != null)
            g.drawImage(background.getImage(), Math.max(getWidth() - background.getIconWidth(), 0), 0, null);
        if (panelIcon != null)
            g.drawImage(panelIcon.getImage(), 10, 10, null);
    }

    public void setPanelIcon(ImageIcon panelIcon) {
        this.panelIcon = panelIcon;
        repaint();
    }

    /**
     * A failed lookup keeps the previous icon, and the panel is repainted either way.
     */
    public void setPanelIcon(String panelIconName) {
        try {
            if (ResourceManager.getInstance() != null)
                panelIcon = ResourceManager.getInstance().getImageIconResource(panelIconName);
            else
                panelIcon = new ImageIcon(ClassLoader.getSystemResource("img/" + panelIconName));
        } catch (ResourceNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        repaint();
    }
}
