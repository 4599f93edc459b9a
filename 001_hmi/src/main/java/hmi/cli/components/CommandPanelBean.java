/*
 * Terminal-style text area: keystrokes, pasted text and dropped files are queued as key events,
 * and a background thread forwards them to a CLI model in arrival order. Incoming text is written
 * at its own write position and overwrites the characters after it, with carriage return, line
 * feed and backspace moving that position. The buffer is capped by dropping the oldest line once
 * more than MAX_LINE lines are present. Events queued before setModel fail and are reported as
 * error text.
 */
package hmi.cli.components;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

class CommandPanelBean extends JTextArea implements ActionListener, Runnable {

    /**
     * ASCII control codes for backspace (8), line feed (10) and carriage return (13), recognised
     * in incoming text.
     */
    private static char BS = 8;
    private static char LF = 10;
    private static char CR = 13;
    /**
     * Line limit checked by checkBuffer; StringTokenizer skips empty tokens, so blank lines do not
     * count toward it.
     */
    private static final int MAX_LINE = 4000;

    private CLIModel model;
    private JPopupMenu popupMenu = new JPopupMenu();
    private JMenuItem selectAllItem = new JMenuItem("select all");
    /**
     * Queue of pending key events, shared with the sender thread; it is also the monitor that
     * thread waits on.
     */
    private Vector eventList = new Vector();
    private final static Color textColor = new Color(192, 192, 192); // light grey
    /**
     * Where the next incoming text is written, kept apart from the Swing caret, which the user can
     * move by clicking.
     */
    private int textCaretPos = 0;

    /**
     * Creates a new instance of CommandPanelBean
     */
    public CommandPanelBean() {
        initComponents();
        setFont(new Font("Monospaced", 1, 13));
        buildPopupMenu();
        // Drops go through DropHandler and are sent to the model instead of being inserted into
        // the text.
        setTransferHandler(new DropHandler());
        // The popup trigger is checked on click, press and release because platforms differ in
        // which mouse event reports it.
        this.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                checkPopup(e);
            }

            @Override
            public void mousePressed(MouseEvent e) {
                checkPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                checkPopup(e);
            }
        });
        addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                // Ctrl+C copies the selection locally and Ctrl+V sends the clipboard as typed
                // input; neither is forwarded as a key event. Bare Shift and Control presses are
                // dropped, and everything else is queued.
                if ((e.getKeyCode() == KeyEvent.VK_C) && e.isControlDown()) {
                    copySelectedTextToClipboard();
                } else if (((e.getKeyCode() == KeyEvent.VK_SHIFT) && (e.getKeyChar() == KeyEvent.CHAR_UNDEFINED)) || ((e.getKeyCode() == KeyEvent.VK_CONTROL) && (e.getKeyChar() == KeyEvent.CHAR_UNDEFINED))) {
                    // lone Shift or Control presses are not sent
                } else if ((e.getKeyCode() == KeyEvent.VK_V) && e.isControlDown()) {
                    transferClipboard();
                } else {
                    send(e);
                }
            }
        });
        // The sender thread loops forever and is started here, before any model is set.
        Thread keyEventSender = new Thread(this, "CommandPanelBean-KeyEventSender");
        keyEventSender.setPriority(Thread.MIN_PRIORITY);
        keyEventSender.start();
    }

    protected void checkPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            popupMenu.show(this, e.getX(), e.getY());
        }
    }

    private void buildPopupMenu() {
        popupMenu.add(selectAllItem);
        selectAllItem.addActionListener(this);
    }

    private void copySelectedTextToClipboard() {
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        StringSelection contents = new StringSelection(getSelectedText());
        cb.setContents(contents, null);
    }

    private void transferClipboard() {
        try {
            Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
            Transferable content = cb.getContents(this);
            // Any failure, including clipboard content that is not text, ends in an error dialog
            // with nothing sent.
            send((String) content.getTransferData(DataFlavor.stringFlavor));
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Error on transfer Clipboard", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Get the caret position
     */

    private int getTextCaretPosition() {
        return textCaretPos;
    }

    /**
     * Set the caret position
     */

    private void setTextCaretPosition(int caretPosition) {
        textCaretPos = caretPosition;
        setCaretPosition(caretPosition);
    }

    /**
     * Append the incoming text to the TextPanel.
     */
    public synchronized void append(String txt) {
        // Splits the text into runs between control characters and flushes each run before its
        // control character, keeping the order. Example: after "x\n", the input "ab\rc" writes
        // "ab", returns to that line's start, and "c" overwrites "a", leaving "x\ncb".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < txt.length(); i++) {
            int curChar = txt.charAt(i);
            if ((curChar == CR) || (curChar == LF) || (curChar == BS)) {
                if (sb.length() > 0) {     // flush pending text before the control character
                    appendText(sb.toString());
                    sb.setLength(0);
                }
                if (curChar == CR) {
                    handleCarriageReturn();
                } else if (curChar == LF) {
                    handleLineFeed();
                } else if (curChar == BS) {
                    handleBackspace();
                }
            } else {
                sb.append((char) curChar);
            }
        }
        if (sb.length() > 0) {
            appendText(sb.toString());
        }
    }

    private void handleLineFeed() {
        // A line feed always appends a newline at the document end, whatever the write position,
        // and moves writing there.
        checkBuffer();
        setTextCaretPosition( getDocument().getLength() );
        super.insert("\n", getDocument().getLength() );
        setTextCaretPosition( getCaretPosition() );
    }

    private void checkBuffer() {
        // Only one line is dropped per call: the first line together with its newline. The write
        // position is then taken from the Swing caret.
        if (new StringTokenizer(getText(), "\n").countTokens() > MAX_LINE) {
            try {
                getDocument().remove(0, getText().indexOf('\n') + 1);
                setTextCaretPosition(getCaretPosition());
            } catch (BadLocationException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private void appendText(String txt) {
        checkBuffer();
        // overwrite the text behind the caret
        int toRemove = Math.min(getDocument().getLength() - getTextCaretPosition(), txt.length());
        if (toRemove > 0) {
            try {

                int cur = getTextCaretPosition();
                getDocument().remove(getTextCaretPosition(), toRemove);
                setTextCaretPosition( cur );

            } catch (BadLocationException e) {
                throw new RuntimeException(e);
            }
        }
        super.insert(txt, getTextCaretPosition());
        // The position advances by the inserted length rather than being read back from the Swing
        // caret.
        textCaretPos += txt.length();
        setCaretPosition(textCaretPos);
    }

    /**
     * Send a KeyEvent to the Model
     */
    private void send(KeyEvent keyEvent) {
        // Vector.add is itself synchronized; the lock is taken only to wake the sender thread.
        eventList.add(keyEvent);
        synchronized (eventList) {
            eventList.notifyAll();
        }
    }

    /**
     * Send a String to the Model.
     */
    private void send(String s) {
        // Each byte of the string in the platform default charset becomes one key-typed event with
        // key code 0, queued in order.
        byte[] b = s.getBytes();
        for (int i = 0; i < b.length; i++) {
            send(new KeyEvent(this, KeyEvent.KEY_TYPED, 0, 0, 0, (char) b[i]));
        }
    }

    /**
     * This thread waits for KeyEvents in its
     * <code>eventList</code> and passes them to the
     * <code>model</code>.
     */
    @Override
    public void run() {
        KeyEvent event;
        while (true) {
            synchronized (eventList) {
                try {
                    while (eventList.isEmpty()) {
                        eventList.wait();
                    }
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
            // Rechecked because an interrupt can end the wait with the queue still empty; events
            // leave from the front, oldest first.
            if (!eventList.isEmpty()) {
                event = (KeyEvent) eventList.remove(0);
                try {
                    model.send(event);
                } catch (Exception ex) {
                    // A failing model send is reported inside the text area itself, and the loop
                    // continues with the next event.
                    append("Error on send (" + ex.toString() + ")");
                }
            }
        }
    }

    /**
     * Disables key bindings so that all keys reach the key listener.
     */
    @Override
    public boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        return false;
    }

    void setModel(CLIModel model) {
        this.model = model;
    }

    /**
     * Handle a Backspace
     */
    void handleBackspace() {
        // Only moves the write position back one character without deleting it; the next incoming
        // text overwrites that character.
        setTextCaretPosition(getTextCaretPosition() - 1);
    }

    /**
     * Handle a CarriageReturn
     */
    void handleCarriageReturn() {
        // Moves writing just past the last newline so following text overwrites the current line;
        // with no newline, the position stays put.
        int lastIndex = getText().lastIndexOf('\n');
        if (lastIndex != -1) {
            setTextCaretPosition(lastIndex + 1);
        }
    }

    /**
     * Remove the current line from the text-area
     */
    void removeCurrentLine() {
        try {
            // With no newline, lastCR becomes 0 and the whole text is removed.
            int lastCR = getText().lastIndexOf("\n");
            lastCR++;
            getDocument().remove(lastCR, this.getDocument().getLength() - lastCR);
            setTextCaretPosition(lastCR);
        } catch (BadLocationException ex) {
            ex.printStackTrace();
        }
    }

    private void initComponents() {
        setBackground(Color.black);
        setForeground(textColor);
        setLineWrap(true);
        setCaretColor(textColor);
    }

    /**
     * Select all text
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the "select all" item is registered with this listener, so every action selects the
        // full text.
        this.setSelectionStart(0);
        this.setSelectionEnd(getText().length());
    }

    class DropHandler extends TransferHandler {

        @Override
        public boolean importData(JComponent component, Transferable transferable) {

            DataFlavor[] flavors = transferable.getTransferDataFlavors();
            JTextComponent source = (JTextComponent) component;

            try {
                // Only a file list is accepted, and only a single file is read and sent as typed
                // input; a list of several files sends nothing but still returns true.
                if (!canImport(source, flavors)) {
                    return false;
                }

                List files;
                File file;
                FileInputStream fis;
                StringBuffer sb;
                files = (List) transferable.getTransferData(DataFlavor.javaFileListFlavor);
                if (files.size() == 1) {
                    file = (File) files.get(0);
                    fis = new FileInputStream(file);
                    sb = new StringBuffer();
                    while (fis.available() > 0) {
                        sb.append((char) fis.read());
                    }
                    fis.close();
                    send(sb.toString());
                }
            } catch (UnsupportedFlavorException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            return true;
        }

        @Override
        public boolean canImport(JComponent c, DataFlavor[] flavors) {
            // Drops are accepted only when a file-list flavour is offered, so plain text drags are
            // refused.
            return Arrays.asList(flavors).contains(DataFlavor.javaFileListFlavor);
        }
    }
}
