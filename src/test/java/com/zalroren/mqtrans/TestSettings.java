package com.zalroren.mqtrans;

import com.zalroren.base.core.ResSystem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Loads a shipped settings file (conf/) with some lines replaced, its TempPath and the MQ
 * stand-in's root in a new folder under target/, where queue manager QM1 runs.
 */
public class TestSettings {
    public static File folder;

    /**
     * @param overrides "Key=value" lines that replace the line with that key; text whose key no
     *            line has is appended at the end
     */
    public static void load(String shippedName, String... overrides) throws IOException {
        folder = Files.createTempDirectory(new File("target").getAbsoluteFile().toPath(), "mqtrans")
            .toFile();
        System.setProperty("mqstub.root", new File(folder, "mq").getPath());
        new File(folder, "mq/QM1").mkdirs();
        String settings = new String(Files.readAllBytes(new File("conf", shippedName).toPath()));
        settings = settings.replaceAll("(?m)^TempPath=.*$", "TempPath=" + folder.getPath());
        for (String override : overrides) {
            String key = override.substring(0, override.indexOf('='));
            if (settings.contains("\n" + key + "="))
                settings = settings.replaceAll("(?m)^" + key + "=.*$", override);
            else
                settings += "\n" + override + "\n";
        }
        File file = new File(folder, shippedName);
        Files.write(file.toPath(), settings.getBytes());
        ResSystem.initializeConfigurationFrom(file.getPath());
    }

    /** A new file of random bytes in the temporary folder. */
    public static File randomFile(String name, int length) throws IOException {
        byte[] data = new byte[length];
        new Random().nextBytes(data);
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    /** The names of the messages on the stand-in's queues of QM1. */
    public static List<String> queuedMessages() {
        List<String> names = new ArrayList<String>();
        for (File queue : new File(folder, "mq/QM1").listFiles())
            for (String name : queue.list())
                names.add(queue.getName() + "/" + name);
        return names;
    }

    public static void clearQueues() {
        for (File queue : new File(folder, "mq/QM1").listFiles())
            for (File message : queue.listFiles())
                message.delete();
    }

    public static boolean sameBytes(File one, File other) throws IOException {
        return Arrays.equals(Files.readAllBytes(one.toPath()), Files.readAllBytes(other.toPath()));
    }
}
