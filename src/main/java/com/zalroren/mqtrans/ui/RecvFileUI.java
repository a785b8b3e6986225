/*
 * Swing panel that lists files available for download through MQTransInterface, lets the user pick
 * a target directory, and receives the selected file while showing progress, speed, elapsed time
 * and byte count. The query button fills the shared data array and ResultList and installs a fresh
 * table model. The start button opens a directory chooser and then recvFile, which starts two
 * threads: this panel's run loop, which polls transInfo every 50 ms, and RecvFileThread, which
 * performs the transfer and refreshes the list when it returns. The isStart flag couples them: it
 * stays true while the poller should keep running, and the receiver clears it. A query must come
 * before a download, because the selected table row is used as an index into ResultList.
 */
package com.zalroren.mqtrans.ui;

import com.zalroren.base.core.ResSystem;
import com.zalroren.mqtrans.MQTransInterface;
import com.zalroren.mqtrans.model.ReceveFileData;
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
import java.util.LinkedList;
import java.util.List;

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
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class RecvFileUI extends JPanel implements ActionListener,Runnable {
	private static final long serialVersionUID = -2492081505927172744L;

	private static int PREFERRED_WIDTH = 360;
	/**
	 * Look-and-feel display names paired with their class names; main installs only
	 * metalClassName.
	 */
	static String metal = "Metal";
	static String metalClassName = "javax.swing.plaf.metal.MetalLookAndFeel";
	static String motif = "Motif";
	static String motifClassName = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
	static String windows = "Windows";
	static String windowsClassName = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
	private JFileChooser chooser = null;
	private JLabel lblTransSpeedInfo = null;// 传输速率信息项的静态标签
	private JLabel lblTransSpeedValue = null;// 传输速率值项的静态标签
	private JLabel lblTransSpentTimeInfo = null;// 传输所花费的时间信息项的静态标签
	private JLabel lblTransSpentTimeValue = null;// 传输所花费的时间值项的静态标签
	private JLabel lblTransSizeInfo = null;// 传输的字节数信息项的静态标签
	private JLabel lblTransSizeValue = null;// 传输的字节数值项的静态标签
	private JButton btnStart = null;// 开始传输按钮
	private JButton btnQuery = null;// 查询按钮
	private JScrollPane tableAggregate = null;// 用于聚合的表控件
	private final int INITIAL_ROWHEIGHT = 24;
	private JProgressBar progressBar = null;// 传输进度条
	private String SaveDirectory = null;// 放在该目录下
	private Timer timer = null;
	private MQTransInterface transInterface = null;// 用于接收文件的接口的声明
	private TransInfo transInfo = null;// Trasnport Info.记录着传输的状态信息
	/**
	 * Length of the file being received, taken from the selected row; it is the denominator of the
	 * progress percentage.
	 */
	private long fileLength = 0L;
	/**
	 * Set in recvFile just before the threads start, so the elapsed time shown counts from that
	 * moment.
	 */
	private long startTime = 0L;
	/**
	 * True while a download runs; the polling loop in run exits on its first check after this
	 * becomes false.
	 */
	private boolean isStart = false;
	/**
	 * Rows returned by the last query, in the same order as the table rows, so a selected row
	 * index also indexes this list.
	 */
	private java.util.List ResultList;
	private String SelectFileName;
	// 表格中的列标题信息
	final String[] names = { "文件来源地址", "文件名", "文件大小", "文件被分成了几段" };
	// 表格的数据模型,应该与表控件的模型是一致的
	TableModel dataModel = null;
	/**
	 * Backing array that every table model in this class reads; reassigning it and installing a
	 * new model is how the table is refreshed.
	 */
	Object[][] data = new Object[][] {};
	private JTable tableView = null;// 表控件
	/**
	 * Polls the shared transInfo under this object's monitor and pushes its figures into the
	 * progress bar and labels until isStart turns false.
	 */
	public void run() {
		while (isStart) {
			synchronized (this) {
				try {
					wait(50);
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}
			try {
				synchronized (this) {
					// transInfo is null only until RecvFileThread creates it; the continue skips
					// the update and the repaint and goes back to the isStart check.
					if (transInfo == null)
						continue;
					// The fraction is computed in float before scaling, e.g. 512000 of 1024000
					// bytes gives 0.5 * 100 = 50 percent.
					int value = (int) ((transInfo.getTotalReceivedSize() / (float) fileLength) * 100);
					progressBar.setValue(value);
					lblTransSpentTimeValue.setText((System.currentTimeMillis() - startTime)
							+ "毫秒");
					// A zero received time skips the speed update, so the division below is never
					// by zero.
					if (transInfo.getTotalReceivedTime() != 0) {
						// The time is read as milliseconds: 2048000 bytes in 1000 ms gives 2048000
						// / 1000 * 1000 / 1024 = 2000 KB/S.
						float speed = transInfo.getTotalReceivedSize()
								/ transInfo.getTotalReceivedTime() * 1000 / 1024;
						lblTransSpeedValue.setText(Float.toString(speed) + "KB/S");
					}
					lblTransSizeValue.setText(Long.toString(transInfo
							.getTotalReceivedSize()));
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			}
			repaint();
		}
	}

	/**
	 * Queries the receivable files and rebuilds the table from them, installing a new model
	 * whether the list is empty or not and resetting the column minimum widths each time.
	 */
	private void addDataToTableView() {

		int iCount = 0;
		MQTransInterface transInterface = new MQTransInterface();
		// A null result is treated like an empty list, so the code below always has a list to size
		// the table from.
		ResultList = transInterface.getReceiveFileList(null, 1000);
		if(ResultList == null){
			ResultList = new LinkedList<ReceveFileData>();
		}
		ReceveFileData receveFileData = null;
		if (ResultList.size() > 0) {
			// The start button is enabled only from this branch, that is, when at least one file
			// can be downloaded.
			btnStart.setEnabled(true);
			data = null;
			data = new Object[ResultList.size()][4];
			for (iCount = 0; iCount < ResultList.size(); iCount++) {
				receveFileData = (ReceveFileData) ResultList.get(iCount);
				// Each desc is split at its last colon: "host:a.txt" gives source "host" and file
				// name "a.txt"; a name that itself contains a colon keeps only the part after the
				// last one.
				String desc = new String(receveFileData.desc);
				int index = desc.lastIndexOf(":");
				// After the loop this holds the name from the last row; the receive thread sets it
				// from the received row before its completion message.
				SelectFileName = new String(desc.substring(index + 1));
				String filesource = new String(desc.substring(0, index));
				data[iCount][0] = filesource;
				data[iCount][1] = SelectFileName;
				data[iCount][2] = Long.toString(receveFileData.fileLength);
				data[iCount][3] = receveFileData.chunkcount;
			}
			// 表的数据模型,它应该与表控件的模型是一致的

			dataModel = null;
			// Installing a new model makes the table re-read data, which now has one row per list
			// entry.
			dataModel = new AbstractTableModel() {
				public int getColumnCount() {
					return names.length;
				}

				public int getRowCount() {
					return data.length;
				}

				public Object getValueAt(int row, int col) {
					return data[row][col];
				}

				public String getColumnName(int column) {
					return names[column];
				}

				// The result of getValueAt() typically dictates the
				// column's class
				public Class getColumnClass(int c) {
					return getValueAt(0, c).getClass();
				}

				public boolean isCellEditable(int row, int col) {
					return false;
				}

				public void setValueAt(Object aValue, int row, int column) {
					data[row][column] = aValue;
				}
			};
			tableView.setModel(dataModel);
			// Each minimum width is taken from the column's current width; with the default 75 px
			// this gives 75, 225 for the file name (3x) and 150 for the chunk count (2x).
			int width = -1;
			TableColumn oTableColumn = null;
			oTableColumn = tableView.getColumn("文件来源地址");
			width = oTableColumn.getWidth();
			oTableColumn.setMinWidth(width);
			oTableColumn = tableView.getColumn("文件名");
			width = oTableColumn.getWidth();
			oTableColumn.setMinWidth(width * 3);
			oTableColumn = tableView.getColumn("文件大小");
			width = oTableColumn.getWidth();
			oTableColumn.setMinWidth(width);
			oTableColumn = tableView.getColumn("文件被分成了几段");
			width = oTableColumn.getWidth();
			oTableColumn.setMinWidth(width *2);
			tableView.repaint();
			return;
		}
		// With nothing to show, the table gets one blank row rather than none; getColumnClass
		// reads row 0, and this row supplies it.
		data = new Object[1][4];
		data[0][0] = "  ";
		data[0][1] = "   ";
		data[0][2] = "    ";
		data[0][3] = "    ";
		dataModel = null;
		dataModel = new AbstractTableModel() {
			public int getColumnCount() {
				return names.length;
			}

			public int getRowCount() {
				return data.length;
			}

			public Object getValueAt(int row, int col) {
				return data[row][col];
			}

			public String getColumnName(int column) {
				return names[column];
			}

			// The result of getValueAt() typically dictates the
			// column's class
			public Class getColumnClass(int c) {
				return getValueAt(0, c).getClass();
			}

			public boolean isCellEditable(int row, int col) {
				return false;
			}

			public void setValueAt(Object aValue, int row, int column) {
				data[row][column] = aValue;
			}
		};
		tableView.setModel(dataModel);

		// 设置了table的每一列宽
		int width = -1;
		TableColumn oTableColumn = null;
		oTableColumn = tableView.getColumn("文件来源地址");
		width = oTableColumn.getWidth();
		oTableColumn.setMinWidth(width);
		oTableColumn = tableView.getColumn("文件名");
		width = oTableColumn.getWidth();
		oTableColumn.setMinWidth(width * 3);
		oTableColumn = tableView.getColumn("文件大小");
		width = oTableColumn.getWidth();
		oTableColumn.setMinWidth(width);
		oTableColumn = tableView.getColumn("文件被分成了几段");
		width = oTableColumn.getWidth();
		oTableColumn.setMinWidth(width *2);
		tableView.repaint();
	}

	/**
	 * Builds the table over the initially empty data array and wraps it in a scroll pane;
	 * displayGUI relies on tableView being set here.
	 */
	private JScrollPane createTable() {

		// 表的数据模型,它应该与表控件的模型是一致的

		dataModel = new AbstractTableModel() {
			public int getColumnCount() {
				return names.length;
			}

			public int getRowCount() {
				return data.length;
			}

			public Object getValueAt(int row, int col) {
				return data[row][col];
			}

			public String getColumnName(int column) {
				return names[column];
			}

			// The result of getValueAt() typically dictates the
			// column's class
			public Class getColumnClass(int c) {
				return getValueAt(0, c).getClass();
			}

			public boolean isCellEditable(int row, int col) {
				return false;
			}

			public void setValueAt(Object aValue, int row, int column) {
				data[row][column] = aValue;
			}
		};
		tableView = new JTable(dataModel);
		// With auto-resize off the columns keep their widths and the scroll pane scrolls sideways
		// when their total exceeds the view.
		tableView.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tableView.setRowHeight(INITIAL_ROWHEIGHT);

		JScrollPane scrollpane = new JScrollPane(tableView);
		return scrollpane;
	}

	/**
	 * Dispatches by comparing the event source with the two buttons; only the query and start
	 * buttons register this listener.
	 */
	public void actionPerformed(ActionEvent e) {
		JComponent source = (JComponent) e.getSource();
		if (source == btnQuery) {
			addDataToTableView();
		}
		if (source == btnStart) {
			// The button stays disabled if the dialog is cancelled, and is enabled again only when
			// a directory is chosen or a later query finds files.
			this.btnStart.setEnabled(false);
			int retval = chooser.showDialog(this, null);
			if (retval == JFileChooser.APPROVE_OPTION) {
				File theFile = chooser.getSelectedFile();
				if (theFile != null) {
					SaveDirectory = theFile.getAbsolutePath();
					btnStart.setEnabled(true);
				}
				// Runs after any approval, even when no file was selected, in which case the
				// previous SaveDirectory (or null) is used.
				recvFile();
			}
		}
	}

	/**
	 * A table row must be selected, and ResultList must still hold the rows shown in the table,
	 * because the selected index is used directly against that list; otherwise nothing is
	 * received and the user is told so.
	 */
	private void recvFile() {
		File recvFile = null;
		try {
			if (SaveDirectory != null) {
				recvFile = new File(SaveDirectory);
				if (!recvFile.exists()) {
					JOptionPane.showMessageDialog(this, "文件:" + SaveDirectory
							+ "不存在!", "提示", JOptionPane.ERROR_MESSAGE);
				} else {
					// Nothing starts unless the chosen path exists and is a directory; a path that
					// exists but is not a directory is silently ignored.
					startTime = System.currentTimeMillis();
					if (recvFile.isDirectory()) {
						// Set before the polling thread starts so its while loop does not exit at
						// once.
						isStart = true;
						// With no row selected this is -1, and the list lookup throws, which lands
						// in the catch below and resets isStart.
						int SelectTableIndex = tableView.getSelectedRow();
						ReceveFileData receveFileData = (ReceveFileData) ResultList
								.get(SelectTableIndex);
						fileLength = receveFileData.fileLength;
						Thread oThread = new Thread(this);
						oThread.start();
						RecvFileThread recvFileThread = new RecvFileThread();
						recvFileThread.start();
					}
				}
			}
		} catch (Exception exc) {
			isStart = false;
			JOptionPane.showMessageDialog(this, "请先查询并选择要下载的文件!", "提示",
					JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * Performs the transfer off the event thread and, once recvFile returns, reports completion,
	 * reloads the file list and re-enables the start button.
	 */
	class RecvFileThread extends Thread {
		public void run() {
			btnStart.setEnabled(false);
			// A fresh TransInfo is assigned to the shared field, so the polling loop starts
			// reporting this transfer's figures rather than those of an earlier one.
			transInfo = new TransInfo();
			java.util.List errorList = new LinkedList();
			// The row is looked up again from the current selection rather than passed in from
			// recvFile.
			int SelectTableIndex = tableView.getSelectedRow();
			MQTransInterface recvInterface = new MQTransInterface();
			ReceveFileData receveFileData = (ReceveFileData) ResultList.get(SelectTableIndex);
			SelectFileName = receveFileData.desc.substring(receveFileData.desc.lastIndexOf(":") + 1);
			recvInterface
					.recvFile(receveFileData, SaveDirectory, null, transInfo,errorList);
			// Clearing the flag before the modal message lets the polling loop end while the
			// dialog is shown.
			isStart = false;
			JOptionPane.showMessageDialog(null, "文件:" + SaveDirectory
					+ SelectFileName + "发送完成!", "提示",
					JOptionPane.INFORMATION_MESSAGE);
			// Reloading the list after the transfer replaces ResultList and the table rows.
			addDataToTableView();
			isStart = false;
			btnStart.setEnabled(true);
		}
	}

	/**
	 * All components are built during construction, so main must set PREFERRED_WIDTH before
	 * calling this.
	 */
	public RecvFileUI() {
		displayGUI();
	}

	private void displayGUI() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		chooser = new JFileChooser();
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);

		chooser.setDialogTitle("请选择要保存文件的目录");
		chooser.setFont(new Font("宋体", Font.PLAIN, 12));
		// Only directories can be chosen, matching recvFile's isDirectory check.
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		chooser.setMultiSelectionEnabled(false);
		SwingUtilities.updateComponentTreeUI(chooser);

		// The table must exist before the column widths below are read, since tableView is
		// assigned inside createTable.
		tableAggregate = createTable();
		if (tableAggregate == null) {
			return;
		}
		tableView.getTableHeader().setReorderingAllowed(true);
		// 是否要显示行线
		tableView.setShowHorizontalLines(true);
		// 是否要显示列线
		tableView.setShowVerticalLines(true);
		// 设置行高,单元格高,这是针对该表的所有行而言的
		tableView.setRowHeight(INITIAL_ROWHEIGHT);
		// 设置了每一行可选中
		tableView.setRowSelectionAllowed(true);
		// 添加工具条提示
		tableView.setToolTipText("能下载的文件列表！");
		// 设置了table的每一列宽

		int width = -1;
		TableColumn oTableColumn = null;
		oTableColumn = tableView.getColumn("文件来源地址");
		width = oTableColumn.getWidth();
		oTableColumn.setMinWidth(width);
		oTableColumn = tableView.getColumn("文件名");
		width = oTableColumn.getWidth();
		oTableColumn.setMinWidth(width * 3);
		oTableColumn = tableView.getColumn("文件大小");
		width = oTableColumn.getWidth();
		oTableColumn.setMinWidth(width);
		oTableColumn = tableView.getColumn("文件被分成了几段");
		width = oTableColumn.getWidth();
		oTableColumn.setMinWidth(width * 2);

		lblTransSpeedInfo = new JLabel("传输速率:");
		lblTransSpeedInfo.setFont(new Font("宋体", Font.PLAIN, 12));
		lblTransSpeedValue = new JLabel("0KB/S      ");
		lblTransSpeedValue.setFont(new Font("宋体", Font.PLAIN, 12));
		lblTransSpentTimeInfo = new JLabel("传输所消耗的时间:");
		lblTransSpentTimeInfo.setFont(new Font("宋体", Font.PLAIN, 12));
		lblTransSpentTimeValue = new JLabel("0毫秒    ");
		lblTransSpentTimeValue.setFont(new Font("宋体", Font.PLAIN, 12));
		lblTransSizeInfo = new JLabel("传输的字节数:");
		lblTransSizeInfo.setFont(new Font("宋体", Font.PLAIN, 12));
		lblTransSizeValue = new JLabel("0字节   ");
		lblTransSizeValue.setFont(new Font("宋体", Font.PLAIN, 12));
		// 表明进度条信息
		progressBar = new JProgressBar(0, 0, 100) {
			private static final long serialVersionUID = -5299441776574692856L;

			public Dimension getPreferredSize() {
				return new Dimension(PREFERRED_WIDTH - 100,
						super.getPreferredSize().height);
			}
		};

		btnStart = new JButton("开始下载");
		btnQuery = new JButton("查询");
		// table 面板
		JPanel panelTableView = new JPanel();
		panelTableView.setLayout(new BoxLayout(panelTableView,
				BoxLayout.X_AXIS));
		panelTableView.add(Box.createRigidArea(new Dimension(1, 10)));
		// These panels use BoxLayout, which ignores the BorderLayout constraint, so position
		// follows the order of the add calls.
		panelTableView.add(tableAggregate, BorderLayout.CENTER);
		JPanel totalpanelTableView = new JPanel();
		totalpanelTableView.setLayout(new BoxLayout(totalpanelTableView,
				BoxLayout.X_AXIS));
		totalpanelTableView.add(Box.createRigidArea(new Dimension(1, 10)));
		totalpanelTableView.add(panelTableView, BorderLayout.EAST);
		// 显示文件传输信息的面板
		JPanel panelTrans = new JPanel();
		panelTrans.setLayout(new BoxLayout(panelTrans, BoxLayout.X_AXIS));
		panelTrans.add(Box.createRigidArea(new Dimension(10, 1)));
		panelTrans.add(lblTransSpeedInfo, BorderLayout.EAST);
		panelTrans.add(Box.createRigidArea(new Dimension(10, 1)));
		panelTrans.add(lblTransSpeedValue, BorderLayout.EAST);
		panelTrans.add(Box.createRigidArea(new Dimension(10, 1)));
		panelTrans.add(lblTransSpentTimeInfo, BorderLayout.EAST);
		panelTrans.add(Box.createRigidArea(new Dimension(10, 1)));
		panelTrans.add(lblTransSpentTimeValue, BorderLayout.EAST);
		panelTrans.add(Box.createRigidArea(new Dimension(10, 1)));
		panelTrans.add(lblTransSizeInfo, BorderLayout.EAST);
		panelTrans.add(Box.createRigidArea(new Dimension(10, 1)));
		panelTrans.add(lblTransSizeValue, BorderLayout.EAST);
		// 开始下载的面板
		JPanel panelStart = new JPanel();
		panelStart.setLayout(new BoxLayout(panelStart, BoxLayout.X_AXIS));
		panelStart.add(Box.createRigidArea(new Dimension(60, 1)));
		panelStart.add(btnQuery, BorderLayout.EAST);
		panelStart.add(Box.createRigidArea(new Dimension(60, 1)));
		panelStart.add(btnStart, BorderLayout.CENTER);
		panelStart.add(Box.createRigidArea(new Dimension(10, 1)));
		// 显示进度条的面板
		JPanel panelProcessBar = new JPanel();
		panelProcessBar.setLayout(new BoxLayout(panelProcessBar,
				BoxLayout.X_AXIS));
		panelProcessBar.add(Box.createRigidArea(new Dimension(20, 1)));
		panelProcessBar.add(progressBar, BorderLayout.CENTER);
		panelProcessBar.add(Box.createRigidArea(new Dimension(20, 1)));

		setBorder(BorderFactory.createTitledBorder(""));
		((TitledBorder) getBorder()).setTitleFont(new Font("宋体", Font.PLAIN, 12));
		add(Box.createRigidArea(new Dimension(1, 20)));// 增加空白
		add(totalpanelTableView);
		add(Box.createRigidArea(new Dimension(1, 20)));// 增加空白
		add(panelTrans);
		add(Box.createRigidArea(new Dimension(1, 20)));// 增加空白
		add(panelProcessBar);
		add(Box.createRigidArea(new Dimension(1, 20)));// 增加空白
		add(panelStart);
		btnStart.addActionListener(this);
		btnQuery.addActionListener(this);
		btnQuery.setToolTipText("从MQ中获取能够下载的文件列表!");
		btnStart.setToolTipText("点击此按钮将开始从MQ取出相应地文件数据!");
	}

	/**
	 * Expects a configuration source as the first argument; without it args[0] throws and the
	 * catch prints the look-and-feel error message.
	 */
	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(metalClassName);
			JFrame frame = new JFrame("下载文件客户端");
			ResSystem.initializeConfigurationFrom(args[0]);
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension frameSize = frame.getSize();

			// Both branches give the same result, so the frame size is always half the screen in
			// each dimension, e.g. 1920x1080 gives 960x540.
			if (frameSize.height > screenSize.height) {
				frameSize.height = screenSize.height / 2;
			} else {
				frameSize.height = screenSize.height / 2;
			}
			if (frameSize.width > screenSize.width) {
				frameSize.width = screenSize.width / 2;
			} else {
				frameSize.width = screenSize.width / 2;
			}
			// Must precede construction of the panel, whose progress bar reads this width when
			// sizing itself.
			PREFERRED_WIDTH = frameSize.width;
			RecvFileUI panel = new RecvFileUI();

			frame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					// Closing the window ends the whole JVM, including any receive or polling
					// thread still running.
					System.exit(0);
				}
			});
			// The content pane uses BorderLayout, so the string "Center" places the panel in the
			// centre region.
			frame.getContentPane().add("Center", panel);
			frame.pack();
			// Centres using the computed half-screen size, not the size pack produced, e.g. (1920
			// - 960) / 2 = 480 from the left.
			frame.setLocation((screenSize.width - frameSize.width) / 2,
					(screenSize.height - frameSize.height) / 2);

			frame.setVisible(true);
		} catch (Exception exc) {
			System.err.println("Error loading L&F: " + exc);
		}
	}
}
