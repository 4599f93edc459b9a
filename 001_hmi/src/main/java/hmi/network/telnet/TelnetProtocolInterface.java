package hmi.network.telnet;

import hmi.cli.components.AbstractCLIModel;

import java.awt.event.KeyEvent;
import java.io.IOException;

/**
 * Basic Telnet functionality
 * 
 */
public abstract class TelnetProtocolInterface extends AbstractCLIModel
{
	/**
	 * The escape state persists across calls, so a sequence split between chunks is still skipped.
	 */
	private boolean inCommand = false;
	private boolean afterEsc = false;
	// Special Chars
	private static char BS = '\b';
	private static char HT = '\t';
	private static char LF = '\n';
	private static char CR = '\r';
	private static char ESC = 0x1B;
	
	// Escape sequences are skipped up to their final byte (0x30-0x7E right after ESC, 0x40-0x7E
	// after "ESC [") or the next line feed
	protected void appendToPanel(String s)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++)
		{
			char data = s.charAt(i);
			if (!inCommand && data == ESC)
			{
				inCommand = true;
				afterEsc = true;
			}
			else if (inCommand)
			{
				if (afterEsc && data == '[')
					afterEsc = false;
				else if (data == LF || (data >= (afterEsc ? 0x30 : 0x40) && data <= 0x7E))
					inCommand = false;
			}
			else if (isPrintable(data))
			{
				sb.append(data);
			}
		}
		if (sb.length()>0)
		{
			fireAppendText(sb.toString());
		}
	}
	
	/**
	 * Checks if the specified character is printable
	 */
	private boolean isPrintable(char data)
	{
		// Printable ASCII plus BS, CR, LF and HT. Every other control character is dropped.
		return (data >= 0x20 && data <= 0x7e) || data == BS || data == CR || data == LF || data == HT;
	}
	
	/**
	 * Sends the specified data
	 * 
	 * @param character
	 *            data which has to be send
	 */
	protected abstract void send(char character) throws IOException;
	
	/**
	 * Sends the cursor command
	 */
	private void sendCursor(int c) throws IOException
	{
		send(ESC);
		send('[');
		send((char)c);
	}
	
	/**
	 * Sends a carriage return
	 */
	private void sendCarriageReturn() throws IOException
	{
		send(CR);
	}
	
	@Override
	public synchronized void send(KeyEvent e) throws IOException
	{
		// Control and arrow keys are matched by key code first. Arrows match only when the event
		// carries no character.
		if (e.getKeyCode() == KeyEvent.VK_D && e.isControlDown())
			send((char)0x04); // End of transmission
		else if (e.getKeyCode() == KeyEvent.VK_W && e.isControlDown())
			send((char)0x17); // ^W
		else if (e.getKeyCode() == KeyEvent.VK_UP && e.getKeyChar() == KeyEvent.CHAR_UNDEFINED)
			// UP
			sendCursor('A');
		else if (e.getKeyCode() == KeyEvent.VK_DOWN && e.getKeyChar() == KeyEvent.CHAR_UNDEFINED)
			// DOWN
			sendCursor('B');
		else if (e.getKeyCode() == KeyEvent.VK_RIGHT && e.getKeyChar() == KeyEvent.CHAR_UNDEFINED)
			// RIGHT
			sendCursor('C');
		else if (e.getKeyCode() == KeyEvent.VK_LEFT && e.getKeyChar() == KeyEvent.CHAR_UNDEFINED)
			// LEFT
			sendCursor('D');
		else if (e.getKeyChar() == '\n')
			sendCarriageReturn();
		else if (e.getKeyChar() != KeyEvent.CHAR_UNDEFINED)
			send(e.getKeyChar());
	}
	
}
