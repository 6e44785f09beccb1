/*
 * Shows one centred button that starts a KVM console as a separate Java process for the address
 * given to the constructor. The constructor fixes the whole command line once. Each click then
 * runs it on a worker thread, where two StreamConsumer threads read the child's error and output
 * streams to the end while the worker waits for the process to exit. main shows the panel alone in
 * a frame and takes the address from the first argument when one is given.
 */
package EvriVex.micro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class MicroBladeKVMPanel extends JPanel implements ActionListener {
    /**
     * Relative path, so it is resolved against the working directory of this process; being
     * static, it is shared by all instances and checked anew by each constructor.
     */
    public static File theDir= new File("jre/bin");
    JPanel centerPanel;
    JButton btn_launch;
    JLabel lbl_message;
    /**
     * Runtime.exec(String) splits this at whitespace into the program and its arguments, so the
     * address stays one argument only while it holds no spaces.
     */
    public String command;

    public MicroBladeKVMPanel(String ip) {
        setLayout(new BorderLayout());
        lbl_message =new JLabel("Note: Launch microblade KVM console may take a while");
        command = "java -Djava.library.path=. -jar iKVMMicroBlade.jar "+ip+" ADMIN ADMIN null 5900";
        // prefer the bundled JRE when it is present
        if(theDir.exists()) {
            command = "jre/bin/java -Djava.library.path=. -jar iKVMMicroBlade.jar "+ip+" ADMIN ADMIN null 5900";
        }

        TitledBorder title = new TitledBorder("Console Redirection");
        centerPanel = new JPanel();
        // The outer columns and rows may grow from 0 to 300 pixels and stay empty, which keeps the
        // content of column 1, rows 1 to 3, in the middle of the panel.
        centerPanel.setLayout(new MigLayout("","[0:300][][0:300]","[0:300][][][][0:300]"));
        centerPanel.setBorder(title);
        btn_launch=new JButton("Launch KVM Console");
        btn_launch.addActionListener(this);

        JLabel lbl_launch = new JLabel();
        // getResource returns null when the image is not on the classpath, and ImageIcon then
        // throws, so the panel cannot be built without it.
        lbl_launch.setIcon(new ImageIcon(getClass().getResource("/images/device.gif")));
        lbl_launch.setText("Press the button to launch the redirection console "
                + "and manage the server remotely");

        centerPanel.add(lbl_launch, "cell 1 1, alignx center, align y center");
        centerPanel.add(btn_launch, "cell 1 2, alignx center, aligny center");
        centerPanel.add(lbl_message, "cell 1 3, alignx center, aligny center");
        lbl_message.setForeground(Color.blue);

        add(centerPanel, BorderLayout.CENTER);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btn_launch) {
            // exec and waitFor block, so they run off the event thread; each click starts one more
            // process, since nothing checks for one already running.
            new Thread(new Runnable() {
                public void run() {
                    try {

                        Runtime rt = Runtime.getRuntime();
                        Process proc = rt.exec(command);

                        // Both pipes are read because a child that fills a pipe buffer nobody
                        // reads can stall; the lines read are thrown away.
                        StreamConsumer errorConsumer = new StreamConsumer(proc.getErrorStream(), "error");

                        StreamConsumer outputConsumer = new StreamConsumer(proc.getInputStream(), "output");
                        // kick them off
                        errorConsumer.start();
                        outputConsumer.start();

                        // Blocks only this worker until the console exits; the exit code is not
                        // used, and a failure to start the program lands in the catch below.
                        proc.waitFor();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();

            // The wait cursor stays for a fixed 10 s (10*1000 ms), counted on a thread of its own so
            // that the event thread goes on painting. This time does not depend on when, or whether,
            // the console process starts.
            this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(10*1000);
                    }catch(InterruptedException ie){
                        ie.printStackTrace();
                    }
                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }).start();
        }
    }

    public static void main(String[] args) {
        JFrame frame = new JFrame();
        MicroBladeKVMPanel p = new MicroBladeKVMPanel(args.length > 0 ? args[0] : "172.30.167.235");
        frame.setContentPane(p);
        frame.setSize(800,550);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }

    /**
     * Reads its stream line by line until end of stream, which comes when the child closes it, and
     * keeps nothing.
     */
    class StreamConsumer extends Thread
    {
        InputStream is;
        String type;

        StreamConsumer(InputStream is, String type)
        {
            this.is = is;
            this.type = type;
        }

        public void run()
        {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            try {
                while (br.readLine() != null)
                    ;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
