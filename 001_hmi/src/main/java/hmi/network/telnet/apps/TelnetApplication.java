/*
 * Opens an 800x600 Swing window holding a CLIPanel and attaches a TelnetInterface for the given
 * address as the panel's model, adding the address to the title. When no address is passed, it
 * asks for one in a dialog. If that dialog is cancelled, the window closes instead.
 */
package hmi.network.telnet.apps;

import hmi.cli.components.CLIPanel;
import hmi.network.telnet.TelnetInterface;

import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class TelnetApplication extends JFrame{

	private CLIPanel cliPanel = new CLIPanel(); 
	private String address;
	
	public TelnetApplication(String address) {
		this(address, JFrame.EXIT_ON_CLOSE);
	}
	public TelnetApplication() {
		this(null);
	}
	public TelnetApplication(String address, int defaultCloseOperation) {
		setDefaultCloseOperation(defaultCloseOperation);
		setTitle("telnet ");
		add(cliPanel);
		
		setLocationByPlatform(true);
		setSize(800, 600);
		setVisible(true);

		// showInputDialog returns null on cancel, which leaves the address field null and takes
		// the closing branch. An empty entry is not null and is still used as the address.
		if (address == null) {
			address = JOptionPane.showInputDialog(this, "Address");
		}
		if (address != null){
			this.address = address;
			this.setTitle(this.getTitle() + address);
			cliPanel.setModel(new TelnetInterface(address));
		}
		else{
			// Closes the frame with its own close operation: only EXIT_ON_CLOSE exits the JVM.
			dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
		}
	}
	
	public static void main(String[] args) {
		new TelnetApplication();
	}
	
	public String getAddress() {
		return address;
	}
}
