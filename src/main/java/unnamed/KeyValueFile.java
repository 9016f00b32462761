/*
 * Stores simple key=value lines in a file under external storage: each write is appended and each
 * read scans from the top. Static helpers write or read exactly two lines of any given file. The
 * constructor creates the file if it is absent and prints any IOException rather than rethrowing
 * it.
 */
package unnamed;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class KeyValueFile {
    public File file;

    public KeyValueFile(String fileName) {
        file = new File(Environment.getExternalStorageDirectory(), fileName);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes lines[0] and lines[1] only, replacing the file's contents; extra entries are ignored
     * and the array must hold at least two.
     */
    public static void writeLines(File file, String[] lines) {
        if (file != null && lines != null) {
            try {
                PrintWriter printWriter = new PrintWriter(file);
                printWriter.println(lines[0]);
                printWriter.println(lines[1]);
                printWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String readValue(String key) {
        String value = "";
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                // Splits on every '=', so for the line k=a=b the value returned is a. The first
                // matching line wins, and since writeValue only appends, an older entry for a key
                // shadows newer ones. A missing key, a read error, or a line equal to the key with
                // no '=' (through the caught exception) gives the empty string.
                String[] split = line.split("=");
                if (split[0].equals(key)) {
                    value = split[1];
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public void writeValue(String key, String value) {
        try {
            // The true flag opens the file in append mode, so earlier lines are kept.
            PrintWriter printWriter = new PrintWriter(new FileOutputStream(file, true));
            StringBuilder sb = new StringBuilder();
            sb.append(key);
            sb.append("=");
            sb.append(value);
            printWriter.println(sb.toString());
            printWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String[] readLines(File file) {
        String[] lines = null;
        if (file == null) {
            return null;
        }
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
            String firstLine = bufferedReader.readLine();
            String secondLine = bufferedReader.readLine();
            // Returns null for a null file or one with fewer than two lines; anything after the
            // second line is ignored.
            if (firstLine != null && secondLine != null) {
                lines = new String[]{firstLine, secondLine};
            }
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lines;
    }
}
