/*
 * A Swing panel that lets a user pick one file or directory and send it through MQTransInterface,
 * showing progress, elapsed time, speed and byte count. Choosing a file enables the start button,
 * and starting calls transFile. transFile resets the shared TransInfo and start time, then
 * launches two threads: the panel's own run loop refreshes the labels about every 50 ms, while
 * SendFileThread sends either a single file or a directory walked recursively. Both threads share
 * transInfo, fileLength, isStart and tradeCode. isStart ends the refresh loop and tradeCode picks
 * the send mode, so transFile sets both before starting the threads. main loads configuration,
 * sizes a frame from the screen and shows the panel.
 */
package com.zalroren.mqtrans.ui;

import com.zalroren.base.core.ResSystem;
import com.zalroren.mqtrans.MQTransInterface;
import com.zalroren.mqtrans.model.TransInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/*******************************************************************************
 * 
 * 上传文件界面
 */
public class SendFileUI extends JPanel implements ActionListener, Runnable {

    // ==========================常量====================================
    private static int PREFERRED_WIDTH = 360;

    /**
     * Display names paired with look-and-feel class names; main installs only the Windows class
     * name.
     */
    static String metal = "Metal";

    static String metalClassName = "javax.swing.plaf.metal.MetalLookAndFeel";

    static String motif = "Motif";

    static String motifClassName = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";

    static String windows = "Windows";

    static String windowsClassName =
            "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";

    // =========================变量==============================
    /** 文件名显示标签 */
    private JLabel lblTransFileName = null;

    /** 正在传输的文件显示 */
    private JLabel lblSendingFileName = null;

    /** 文件选择按钮 */
    private JButton btnSelectFile = null;

    /** 文件选择器 */
    private JFileChooser chooser = null;

    /** 传输速率标签 */
    private JLabel lblTransSpeedInfo = null;

    /** 传输速率显示标签 */
    private JLabel lblTransSpeedValue = null;

    /** 传输所消耗的时间标签（毫秒） */
    private JLabel lblTransSpentTimeInfo = null;

    /** 传输时间显示标签（毫秒） */
    private JLabel lblTransSpentTimeValue = null;

    /** 传输的字节数标签 */
    private JLabel lblTransSizeInfo = null;

    /** 传输的字节数显示标签 */
    private JLabel lblTransSizeValue = null;

    /** 文件传输按钮 */
    private JButton btnStart = null;

    /** 进度条 */
    private JProgressBar progressBar = null;

    /** 将要发送的文件名称 */
    private String needSendFileName = null;

    /** 定时器 */
    private Timer timer = null;

    /** MQ传输接口 */
    private MQTransInterface transInterface = null;

    /** 传输信息 */
    private TransInfo transInfo = null;

    /** 文件长度 */
    private long fileLength = 0;

    /** 发送文件的起始时间 */
    private long startTime = 0;

    /** 文件传输状态标识 */
    private boolean isStart = false;

    /** 交易代码
     * <ul>1 传输单个文件</ul>
     * <ul>2 传输文件夹</ul>
     */
    private int tradeCode = 1;

    private static final long serialVersionUID = 1714767064441416391L;

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    public void run() {
        // Refresh loop run on its own thread by transFile; it repeats while isStart is true, and
        // SendFileThread clears that flag once sending ends, so the loop stops within about one
        // tick after that.
        while (this.isStart) {
            synchronized (this) {
                try {
                    // wait releases the monitor while pausing up to 50 ms, so SendDirectory can
                    // swap transInfo under the same lock between refreshes; nothing shown calls
                    // notify, so this acts as a timed sleep.
                    wait(50);
                } catch (Exception exc) {
                    // Trace exception
                    exc.printStackTrace();
                }
            }

            try {
                // Holding the lock for the whole refresh keeps every read in one tick on the same
                // TransInfo object, even when SendDirectory replaces it for the next file.
                synchronized (this) {

                    // 刷新进度条
                    int value = (int) (((float) this.transInfo
                            .getTotalSendedSize() / this.fileLength) * 100);
                    // Percent of the current file sent: for example 512 of 2048 bytes gives 0.25 *
                    // 100 = 25. For directories fileLength is reset per file, so the bar restarts
                    // for each one.
                    this.progressBar.setValue(value);
                    // 刷新传输时间（由于正在传输，并未统计，统计的文件传输时间包含了交易消耗时间）
                    this.lblTransSpentTimeValue.setText(Long.toString(System
                            .currentTimeMillis() - this.startTime)
                            + "毫秒");

                    // 刷新传输速率
                    if (this.transInfo.getTotalSendedTime() != 0) {
                        // Bytes divided by the sending milliseconds, times 1000 for per second,
                        // divided by 1024 for KB: 2048000 bytes in 1000 ms gives 2048 * 1000 /
                        // 1024 = 2000 KB/S. The zero check above keeps the divisor non-zero.
                        float speed = (this.transInfo.getTotalSendedSize()
                                / this.transInfo.getTotalSendedTime() * 1000 / 1024);
                        this.lblTransSpeedValue.setText(Float.toString(speed)
                                + "KB/S");
                    }

                    // 刷新传输字节数
                    this.lblTransSizeValue.setText(Long.toString(this.transInfo
                            .getTotalSendedSize()));
                }
            } catch (Exception exc) {
                // Trace exception
                exc.printStackTrace();
            }

            // Requests a repaint of the whole panel after each refresh so that all labels and the
            // bar are redrawn together.
            this.repaint();
        }
    }

    /**
     * All components are built here; no transfer state exists until transFile runs.
     */
    public SendFileUI() {
        this.displayGUI();
    }

    /**
     * Display GUI
     */
    private void displayGUI() {

        // Set layout
        this.setLayout(new javax.swing.BoxLayout(this, BoxLayout.Y_AXIS));

        // One chooser is reused for every selection; actionPerformed clears its selection before
        // each use.
        this.chooser = new JFileChooser();
        this.chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        this.chooser.setDialogTitle("请选择一个文件或者一个目录");
        this.chooser.setFont(new Font("宋体", Font.PLAIN, 12));
        // Files and directories are both allowed, which is why transFile branches on isFile and
        // isDirectory.
        this.chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        this.chooser.setMultiSelectionEnabled(false);
        // Re-applies the currently installed look and feel to the chooser's components; main
        // installs it before constructing this panel.
        SwingUtilities.updateComponentTreeUI(this.chooser);

        // 文件选择按钮
        this.btnSelectFile = new JButton("选择文件");

        this.lblTransFileName = new JLabel("  ");
        this.lblTransFileName.setFont(new Font("宋体", Font.PLAIN, 12));

        // 正在传输的文件名列表
        this.lblSendingFileName = new JLabel("   ");
        this.lblSendingFileName.setFont(new Font("宋体", Font.PLAIN, 12));

        // 传输速率标签（Transfer speed）
        this.lblTransSpeedInfo = new JLabel("传输速率:");
        this.lblTransSpeedInfo.setFont(new Font("宋体", Font.PLAIN, 12));
        // 传输速率显示标签
        this.lblTransSpeedValue = new JLabel("0KB/S      ");
        this.lblTransSpeedValue.setFont(new Font("宋体", Font.PLAIN, 12));

        // 传输所消耗的时间标签（毫秒）
        this.lblTransSpentTimeInfo = new JLabel("传输所消耗的时间:");
        this.lblTransSpentTimeInfo.setFont(new Font("宋体", Font.PLAIN, 12));
        // 传输时间显示标签（毫秒）
        this.lblTransSpentTimeValue = new JLabel("0毫秒    ");
        this.lblTransSpentTimeValue.setFont(new Font("宋体", Font.PLAIN, 12));

        // 传输的字节数标签
        this.lblTransSizeInfo = new JLabel("传输的字节数:");
        this.lblTransSizeInfo.setFont(new Font("宋体", Font.PLAIN, 12));
        // 传输的字节数显示标签
        this.lblTransSizeValue = new JLabel("0字节   ");
        this.lblTransSizeValue.setFont(new Font("宋体", Font.PLAIN, 12));

        // 进度条
        this.progressBar = new JProgressBar(0, 0, 100) {
            private static final long serialVersionUID = -5299441776574692856L;

            // The bar's width follows PREFERRED_WIDTH, which main sets before building the panel.
            // For example, 960 gives a bar width of 860. The height is left to the look and feel.
            @Override
            public Dimension getPreferredSize() {
                return new Dimension(SendFileUI.PREFERRED_WIDTH - 100, super
                        .getPreferredSize().height);
            }
        };

        // 文件传输按钮
        this.btnStart = new JButton("开始上传");

        JPanel panelFile1 = new JPanel();
        panelFile1.setLayout(new BoxLayout(panelFile1, BoxLayout.X_AXIS));
        panelFile1.add(Box.createRigidArea(new Dimension(10, 1)));
        // BoxLayout ignores the BorderLayout constraint passed here and in the rows below, so the
        // order of the add calls alone decides placement.
        panelFile1.add(this.lblTransFileName, BorderLayout.EAST);
        this.lblTransFileName.setHorizontalTextPosition(SwingConstants.LEFT);

        JPanel panelFile2 = new JPanel();
        panelFile2.setLayout(new BoxLayout(panelFile2, BoxLayout.X_AXIS));
        panelFile2.add(Box.createRigidArea(new Dimension(10, 1)));
        panelFile2.add(this.lblSendingFileName, BorderLayout.EAST);
        this.lblSendingFileName
                .setHorizontalTextPosition(SwingConstants.LEFT);

        JPanel panelTrans = new JPanel();
        panelTrans.setLayout(new BoxLayout(panelTrans, BoxLayout.X_AXIS));
        panelTrans.add(Box.createRigidArea(new Dimension(10, 1)));
        panelTrans.add(this.lblTransSpeedInfo, BorderLayout.EAST);
        panelTrans.add(Box.createRigidArea(new Dimension(10, 1)));
        panelTrans.add(this.lblTransSpeedValue, BorderLayout.EAST);
        panelTrans.add(Box.createRigidArea(new Dimension(10, 1)));
        panelTrans.add(this.lblTransSpentTimeInfo, BorderLayout.EAST);
        panelTrans.add(Box.createRigidArea(new Dimension(10, 1)));
        panelTrans.add(this.lblTransSpentTimeValue, BorderLayout.EAST);
        panelTrans.add(Box.createRigidArea(new Dimension(10, 1)));
        panelTrans.add(this.lblTransSizeInfo, BorderLayout.EAST);
        panelTrans.add(Box.createRigidArea(new Dimension(10, 1)));
        panelTrans.add(this.lblTransSizeValue, BorderLayout.EAST);

        JPanel panelStart = new JPanel();
        panelStart.setLayout(new BoxLayout(panelStart, BoxLayout.X_AXIS));
        panelStart.add(Box.createRigidArea(new Dimension(10, 1)));
        panelStart.add(this.btnSelectFile, BorderLayout.EAST);
        panelStart.add(Box.createRigidArea(new Dimension(60, 1)));
        panelStart.add(this.btnStart, BorderLayout.WEST);
        panelStart.add(Box.createRigidArea(new Dimension(10, 1)));

        JPanel panelProcessBar = new JPanel();
        panelProcessBar
                .setLayout(new BoxLayout(panelProcessBar, BoxLayout.X_AXIS));
        panelProcessBar.add(Box.createRigidArea(new Dimension(20, 1)));
        panelProcessBar.add(this.progressBar, BorderLayout.CENTER);
        panelProcessBar.add(Box.createRigidArea(new Dimension(20, 1)));

        // 设置边界风格
        this.setBorder(BorderFactory.createTitledBorder(""));
        ((TitledBorder) this.getBorder()).setTitleFont(new Font("宋体",
                Font.PLAIN, 12));

        // Vertical order from the top: statistics row, current file, progress bar, buttons, then
        // the chosen file name, with rigid areas as spacers.
        this.add(Box.createRigidArea(new Dimension(1, 20)));
        this.add(panelTrans);
        this.add(Box.createRigidArea(new Dimension(1, 10)));
        this.add(panelFile2);
        this.add(Box.createRigidArea(new Dimension(1, 20)));
        this.add(panelProcessBar);
        this.add(Box.createRigidArea(new Dimension(1, 20)));
        this.add(panelStart);
        this.add(Box.createRigidArea(new Dimension(1, 10)));
        this.add(panelFile1);

        // Add actionlistener
        this.btnStart.addActionListener(this);
        // Both buttons share actionPerformed, which tells them apart by the event source.
        this.btnSelectFile.addActionListener(this);

        // button 加入提示
        this.btnSelectFile.setToolTipText("选择要发送的文件名或者目录名!");
        this.btnStart.setToolTipText("点击此按钮将开始往MQ打入相应地文件数据!");

        // 按钮状态设置
        this.btnStart.setEnabled(false);
        this.btnSelectFile.setEnabled(true);
    }

    /**
     * update interface
     */
    public Action updateInteface() {
        // Refresh action for a Swing Timer. While the bar is below its maximum it recomputes
        // percent, elapsed time and speed, where speed uses wall-clock time since startTime rather
        // than TransInfo's send time. Once the bar reaches the maximum, it stops the timer and
        // clears the field, if one is set.
        return new AbstractAction("update interface action") {
            public void actionPerformed(ActionEvent e) {
                try {
                    if (SendFileUI.this.progressBar.getValue() < SendFileUI.this.progressBar
                            .getMaximum()) {
                        // 刷新进度条
                        int value =
                                (int) (((float) SendFileUI.this.transInfo
                                        .getTotalSendedSize() / SendFileUI.this.fileLength) * 100);
                        SendFileUI.this.progressBar.setValue(value);
                        // 刷新传输时间
                        SendFileUI.this.lblTransSpentTimeValue
                                .setText(Long.toString(System
                                        .currentTimeMillis()
                                        - SendFileUI.this.startTime)
                                        + "毫秒");
                        // 刷新传输速率
                        float speed =
                                (SendFileUI.this.transInfo.getTotalSendedSize()
                                        / (System.currentTimeMillis() - SendFileUI.this.startTime) * 1000 / 1024);
                        SendFileUI.this.lblTransSpeedValue
                                .setText(Float.toString(speed) + "KB/S");
                    } else if (SendFileUI.this.timer != null) {
                        SendFileUI.this.timer.stop();
                        SendFileUI.this.timer = null;
                    }
                } catch (Exception exc) {
                    // Trace exception
                    exc.printStackTrace();
                }
            }
        };
    }

    /**
     * 发送文件夹
     * 
     * @param transInterface
     *            文件传输接口
     * @param dirName
     *            目录名
     */
    private void SendDirectory(MQTransInterface transInterface, String dirName) {

        // Sends each regular file in the directory, then recurses into subdirectories in listing
        // order. A failure shows a dialog and returns from the current level only, so a parent
        // level goes on with its next entry. Any exception, including one from a null listing, is
        // printed and ends this level.
        try {
            File sendDir = new File(dirName);

            // Get all directories and files in a list
            File[] sendFiles = sendDir.listFiles();

            // Send every file in the list
            for (int i = 0; i < sendFiles.length; i++) {
                // Get file object
                File sendFile = sendFiles[i];

                // File Scenario
                if (sendFile.isFile() == true) {
                	// A fresh TransInfo per file restarts the sent-byte count that the refresh
                	// loop divides by fileLength; swapping it under the lock keeps a refresh from
                	// mixing two objects.
                	synchronized(this){
                		SendFileUI.this.transInfo = new TransInfo();
                	}
                    // Show info to user
                    this.lblSendingFileName.setText("正在发送的文件名:"
                            + sendFile.getAbsolutePath());

                    // Get file length
                    this.fileLength = sendFile.length();

                    // Send file
                    int iRetVal =
                            transInterface.sendFile("", sendFile
                                    .getAbsolutePath(), null, transInfo);
                    // A non-zero return from sendFile means failure; 0 is treated as success.
                    if (iRetVal != 0) {
                        JOptionPane.showMessageDialog(this, "文件:"
                                + sendFile.getAbsolutePath() + "发送失败，请查阅日志文件查看详细信息!",
                                "提示", JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                }
                // Directory scenario
                else if (sendFile.isDirectory() == true) {
                	// Replaced before descending as well, so counts from the last file at this
                	// level do not carry into the subdirectory.
                	synchronized(this){
                		SendFileUI.this.transInfo = new TransInfo();
                	}
					// Recursively call itself
					SendDirectory(transInterface, sendFile.getAbsolutePath());
				}
            }
            // startTime is not reset per file, so the elapsed time shown covers the whole
            // directory.
            return;
        } catch (Exception exc) {
            // Trace exception
            exc.printStackTrace();
            return;
        }
    }

    /**
     * 文件传送
     * 
     */
    private void transFile() {
        // Starts a transfer of needSendFileName. It does nothing when no file was chosen, and
        // shows an error dialog if the path no longer exists. Any exception thrown here is
        // swallowed without output.
        try {
            if (this.needSendFileName == null)
                return;

            File sendFile = new File(this.needSendFileName);
            // 文件不存在
            if (!sendFile.exists()) {
                JOptionPane.showMessageDialog(this, "文件:"
                        + this.needSendFileName + "不存在!", "提示",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            // A new interface and TransInfo for each run, so counters from an earlier transfer do
            // not show in this one.
            this.transInterface = new MQTransInterface();
            this.transInfo = new TransInfo();
            // Taken before the threads start; both refresh paths subtract it from the current
            // time.
            this.startTime = System.currentTimeMillis();

            // 单个文件发送文件
            if (sendFile.isFile()) {
                // 显示正在发送(UI处理)
                this.lblSendingFileName.setText("正在发送的文件名:"
                        + sendFile.getAbsolutePath());

                // Only the single-file path sets fileLength here; for a directory, SendDirectory
                // sets it per file.
                this.fileLength = sendFile.length();

                // start new thread to show status
                this.isStart = true;
                // isStart is set to true first; otherwise run would see false and exit at once.
                Thread oThread = new Thread(this);
                oThread.start();

                // 另外启动线程，处理MQ打入事务
                SendFileThread sendFileThread = new SendFileThread();
                // tradeCode is assigned before start(), so the sending thread reads 1 when its run
                // switches on it.
                this.tradeCode = 1;
                sendFileThread.start();

            }
            // 递归发送所有文件以及目录发送
            else if (sendFile.isDirectory()) {

                // 调用线程处理查看状态
                this.isStart = true;
                Thread oThread = new Thread(this);
                oThread.start();

                // 另外启动线程，处理MQ打入事务
                SendFileThread sendFileThread = new SendFileThread();
                // Code 2 makes SendFileThread walk the directory with SendDirectory instead of a
                // single sendFile call.
                this.tradeCode = 2;
                sendFileThread.start();
            }
        } catch (Exception e) {
        }
    }

    // 下面为ActionListener
    // 按钮事件处理

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {

        // 将文件选择器状态初始化
        if (chooser.isMultiSelectionEnabled())
            chooser.setSelectedFiles(null);
        else
            chooser.setSelectedFile(null);

        // Traceable component
        JComponent c = (JComponent) e.getSource();

        // Select file button
        if (c == this.btnSelectFile) {

            // 将文件选择器状态初始化
            if (chooser.isMultiSelectionEnabled())
                chooser.setSelectedFiles(null);
            else
                chooser.setSelectedFile(null);

            // A null approve text keeps the chooser's default approve button label.
            int retval = chooser.showDialog(this, null); // 默认为Open

            // 获得并显示文件名
            if (retval == JFileChooser.APPROVE_OPTION
                    && !chooser.isMultiSelectionEnabled()) {
                // Only the single-selection branch exists; displayGUI turns multi-selection off,
                // so this path is the one taken.
                File theFile = chooser.getSelectedFile();
                if (theFile != null) {

                    // This absolute path is what transFile and SendFileThread later read as the
                    // target.
                    this.needSendFileName = theFile.getAbsolutePath();
                    this.lblTransFileName.setText("要传输的文件名:"
                            + theFile.getAbsolutePath());
                    // Start stays disabled until a file is chosen, and starting a transfer
                    // disables it again.
                    this.btnStart.setEnabled(true);
                }
            }
        }

        // 启动线程发送文件
        if (c == this.btnStart) {
            // 按钮状态设置
            this.btnStart.setEnabled(false);

            // Transfer file
            this.transFile();
        }
    }

    /**
     * send file thread
     */
    class SendFileThread extends Thread {

        // MAIN routine
        @Override
        public void run() {
            // Main procedure begin here
        	btnSelectFile.setEnabled(false);
            
            // Runs the actual send off the event thread. The select button is disabled for the
            // duration, so the target cannot change mid-transfer.
            int iRetVal = 0;

            // 按交易代码发送单个文件或文件夹
            switch (SendFileUI.this.tradeCode) {
            case 1:
                // Sends one file, passing the shared transInfo that the refresh loop reads for
                // progress.
                iRetVal =
                        SendFileUI.this.transInterface
                                .sendFile("", SendFileUI.this.needSendFileName,
                                        null, SendFileUI.this.transInfo);

                // isStart is cleared before the blocking dialog, so the refresh loop ends while
                // the message is still open.
                SendFileUI.this.isStart = false;
                if (iRetVal == 0) {
                    // A null parent centers the dialog on the screen instead of over the panel.
                    JOptionPane.showMessageDialog(null, "文件:"
                            + SendFileUI.this.needSendFileName + "发送成功!",
                            "提示", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(null, "文件:"
                            + SendFileUI.this.needSendFileName
                            + "发送失败，请查阅日志文件查看详细信息!", "提示",
                            JOptionPane.INFORMATION_MESSAGE);
                }
                break;
            case 2:
                // Per-file failures are reported inside SendDirectory; the completion message
                // below appears either way.
                SendFileUI.this.SendDirectory(SendFileUI.this.transInterface,
                        SendFileUI.this.needSendFileName);
                SendFileUI.this.isStart = false;
                JOptionPane.showMessageDialog(null, "文件:"
                        + SendFileUI.this.needSendFileName + "发送完成!", "提示",
                        JOptionPane.INFORMATION_MESSAGE);
                break;
            default:
                break;
            }

            // Cleared again so that every case, including an unknown trade code, ends the refresh
            // loop before the select button is re-enabled.
            SendFileUI.this.isStart = false;
            btnSelectFile.setEnabled(true);
        }
    }

    public static void main(String[] args) {
        try {
            // load configuration; without it the catch below runs and no window is shown
            ResSystem.initializeConfigurationFrom(args[0]);

            // If the Windows look-and-feel class cannot be loaded, the exception goes to the catch
            // below and no window is shown, as also happens when args is empty.
            UIManager.setLookAndFeel(windowsClassName);

            JFrame frame = new JFrame("上传文件客户端");
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // The frame is not packed yet, so this size is 0 by 0; the comparisons below therefore
            // take the else branches.
            Dimension frameSize = frame.getSize();

            if (frameSize.height > screenSize.height) {
                frameSize.height = screenSize.height / 2;
            } else
            {
                // For example, on a 1080-pixel-high screen: 1080 / 2 + 100 = 640.
                frameSize.height = screenSize.height / 2 + 100;
            }

            if (frameSize.width > screenSize.width) {
                frameSize.width = screenSize.width / 2;
            } else
            {
                // Both branches use half the screen width, for example 1920 / 2 = 960.
                frameSize.width = screenSize.width / 2;
            }

            // Must be set before the panel is constructed, since the progress bar's preferred
            // width reads it.
            PREFERRED_WIDTH = frameSize.width;

            SendFileUI panel = new SendFileUI();

            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    System.exit(0);
                }
            });

            // Adds the panel to the content pane under the "Center" constraint; the following pack
            // then sizes the frame to the panel's preferred size.
            frame.getContentPane().add("Center", panel);
            frame.pack();

            // Centering uses the computed frameSize, not the packed size. With 1920 by 1080 and
            // 960 by 640 this places the frame at (480, 220).
            frame.setLocation((screenSize.width - frameSize.width) / 2,
                    (screenSize.height - frameSize.height) / 2);
            frame.setVisible(true);
        } catch (Exception exc) {
            // Trace exception
            System.err.println("Error loading L&F: " + exc);
        }
    }
}
