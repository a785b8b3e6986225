/*
 * Manual test that loads a configuration file, prints a start timestamp and starts one thread.
 * That thread sends a fixed file asynchronously, using its loop index as the requester id.
 */
package com.zalroren.mqtrans.file;

import com.zalroren.base.core.ResSystem;

import java.io.FileNotFoundException;

public class SendTransFileTest implements Runnable {
  private int num = 0;

  public SendTransFileTest(int i) {
    this.num = i;
  }

  public static void main(String[] args) {
    try {
      ResSystem.initializeConfigurationFrom("D:\\test\\config\\environment_transfile.ini");

      System.out.println("##" + System.currentTimeMillis());
      for (int i = 0; i < 1; i++) {
        new Thread(new SendTransFileTest(i)).start();
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
  }

  public void run() {
    TransFile.sendFileAsAsyn(Integer.toString(num), "D:/ds.rar", "ua1");
  }
}
