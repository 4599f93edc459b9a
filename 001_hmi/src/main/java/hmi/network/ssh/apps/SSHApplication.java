package hmi.network.ssh.apps;

import hmi.cli.components.CLIPanel;
import hmi.common.utils.DataLoader;
import hmi.network.ssh.SSHInterface;
import hmi.network.ssh.verifier.DefaultSSHHostKeyVerifier;
import hmi.network.ssh.verifier.Utilities;

import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Application providing a GUI for the SSH protocol
 * 
 * 
 */
public class SSHApplication extends JFrame
{
    /**
     * The GUI panel
     */
    private final CLIPanel cliPanel = new CLIPanel();

    /**
     * The name of the device
     */
    private String address;

    /**
     * The interface that handles the SSH interaction
     */
    private SSHInterface sshInterface;

    /**
     * Creates the SSH application
     */
    public SSHApplication(String address, String user, String password, String knowHostsPath)
    {
        // The frame is shown before the credentials dialog, so the dialog has a visible parent.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("ssh ");
        add(cliPanel);
        setLocationByPlatform(true);
        setSize(800, 600);
        setVisible(true);
        // Without an address, the process exits without connecting.
        if (address != null)
        {
            setTitle(getTitle() + address);
            // If the username and password are not given as the parameter, then a credential panel
            // is shown
            if (user == null || password == null)
            {
                CredentialsPanel p = new CredentialsPanel();
                // If the dialog is cancelled, user and password keep their given values and are
                // passed on unchanged.
                if (JOptionPane.showOptionDialog(this, p, "SSH", JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.PLAIN_MESSAGE, DataLoader
                                .getImage("/hmi/network/ssh/image/console_lock.png"), null, null) == JOptionPane.OK_OPTION)
                {
                    user = p.userTextField.getText();
                    // getPassword returns a char array, which is turned into a String here because
                    // SSHInterface takes a String.
                    password = new String(p.passwordField.getPassword());
                }
            }
            this.address = address;
            // The port may follow the address as host:port, else it is 22, the standard SSH port.
            // The interface also becomes the panel's model, which receives the session output.
            int sep = address.indexOf(':');
            cliPanel.setModel(sshInterface = new SSHInterface(sep < 0 ? address : address.substring(0, sep),
                    sep < 0 ? 22 : Integer.parseInt(address.substring(sep + 1)), user, password,
                    new DefaultSSHHostKeyVerifier(knowHostsPath)));
            addWindowListener(new WindowAdapter()
            {
                @Override
                public void windowClosed(WindowEvent e)
                {
                    sshInterface.close();
                }
            });
        }
        else
        {
            System.exit(0);
        }
    }

    /**
     * Returns the address of the device
     * 
     * @return the address
     */
    public String getAddress()
    {
        return address;
    }

    /**
     * Panel for asking the username and password
     * 
     * 
     */
    private static class CredentialsPanel extends JPanel
    {
        private JTextField userTextField = new JTextField(15);

        private JPasswordField passwordField = new JPasswordField(15);

        /**
         * Creates a CredentialsPanel
         */
        public CredentialsPanel()
        {
            super(new FlowLayout(FlowLayout.LEFT));
            add(new JLabel(Utilities.getString("message.usernameLabel")));
            add(userTextField);
            add(new JLabel(Utilities.getString("message.passwordLabel")));
            add(passwordField);
        }
    }

    /**
     * Main method for SSH application
     * 
     * @param args
     *            host[:port] known_hosts-path [user password]; without the credentials a dialog asks
     *            for them
     */
    public static void main(String[] args)
    {
        new SSHApplication(args[0], args.length > 3 ? args[2] : null, args.length > 3 ? args[3] : null,
                args[1]);
    }
}
