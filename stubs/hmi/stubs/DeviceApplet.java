package hmi.stubs;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Stand-in for a switch's management applet, served by DeviceWebServer in a jar signed at its
 * start: shows the device's name from its "device" parameter.
 */
public class DeviceApplet extends JApplet {

  @Override
  public void init() {
    getContentPane().add(new JLabel("Management GUI of " + getParameter("device"), SwingConstants.CENTER));
  }
}
