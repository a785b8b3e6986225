/*
 * Manual test that loads a configuration file and starts one receiving thread. The thread polls
 * the mailbox list until an entry's requesterId matches its own number, then receives that entry
 * synchronously into a directory named after the number.
 */
package com.zalroren.mqtrans.file;

import com.zalroren.base.core.ResSystem;
import com.zalroren.mqtrans.model.ReceveFileData;

import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.List;

public class RecieveTransFileTest implements Runnable {
  int num = 0;

  public RecieveTransFileTest(int i) {
    this.num = i;
  }

  public static void main(String[] args) {
    try {
      ResSystem.initializeConfigurationFrom("D:\\test\\config\\environment_transfile_old.ini");
      TransFile.getRecieveFileList();
      for (int i = 0; i < 1; i++) {
        new Thread(new RecieveTransFileTest(i)).start();
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }

  }

  public void run() {
    new TransFile();
    // Polls with no pause between passes and prints a timestamp after each full scan. The thread
    // ends only after a matching entry has been received.
    while (true) {
      List list = TransFile.getRecieveFileList();
      Iterator iter = list.iterator();
      while (iter.hasNext()) {
        ReceveFileData fileData = (ReceveFileData) iter.next();
        System.out.println("ssss" + fileData.desc);

        if (Integer.toString(this.num).equalsIgnoreCase(fileData.requesterId)) {
          TransFile.recieveFileAsSyn("c:/test/" + this.num, fileData);
          return;
        }
      }
      System.out.println("#" + System.currentTimeMillis());

    }


  }
}
