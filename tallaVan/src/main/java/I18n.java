/*
 * Finds candidate user-visible string literals in Java sources, rewrites them as key calls, and
 * checks keys against a properties file. scanForStrings walks .java files through forEachFile,
 * readFile and forEachLineDo, and prints one §-separated report line per hit. fixFiles reads such
 * a report back, lets fixFile rewrite cached lines of each named file, and then overwrites those
 * files. The files table carries those cached lines between the two steps, and guard is consulted
 * for key names already taken. checkI18N compares keys declared in the properties file with keys
 * used in sources.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Set;

/**
 * Command-line helper for finding user-visible string literals in Java sources, replacing them
 * with I18N("TALLAVAN_...") keys and checking keys against a properties file.
 */
public class I18n {
    /**
     * Callback that receives one line of text from forEachLineDo.
     */
    interface ForEachLineDo {
        void forEachLineDo(String line);
    }

    interface ForEachDo {
        void forEachDo(File file);
    }

    /**
     * Maps a source path to its lines, with a blank entry at index 0 so that 1-based line numbers
     * index directly; fixFile fills it and fixFiles writes it out.
     */
    Hashtable<String, String[]> files = new Hashtable<String, String[]>();
    /**
     * Key names already taken; fixFile adds numeric suffixes to avoid any name present here.
     */
    Hashtable<String, String> guard = new Hashtable<String, String>();

    // Prints string literals that look like user visible text as path§line§start§end§text
    public void scanForStrings(File file, int n, String string) {
        int i;
        // A line with a backslash is skipped, so literals with escapes are never reported; a line
        // with § is skipped because § separates the report's fields.
        if (string.indexOf("\\") >= 0)
            return;
        if (string.indexOf("§") >= 0)
            return;
        // Only the first literal on a line is examined: j is its opening quote and i is the next
        // quote. With no quote at all, j is -1 and i is also -1, so the line is dropped.
        int j = string.indexOf("\"");
        i = string.indexOf("\"", j + 1);
        if (i < 0)
            return;
        // Rejects literals shorter than two characters; for "ab" with j=10 the closing quote is at
        // 13, and 13-10=3 passes.
        if ((i - j) <= 2)
            return;
        String s = string.substring(j + 1, i);
        // Skips text already converted, file names with the listed extensions, and text that looks
        // like a path.
        if (s.indexOf("I18N") >= 0)
            return;
        if (s.indexOf(".png") >= 0)
            return;
        if (s.indexOf(".gif") >= 0)
            return;
        if (s.indexOf(".jpg") >= 0)
            return;
        if (s.indexOf(".jpg") >= 0)
            return;
        if (s.indexOf(".jar") >= 0)
            return;
        if (s.indexOf(".class") >= 0)
            return;
        if (s.indexOf("wrap") >= 0)
            return;
        if (s.startsWith("."))
            return;
        if (s.startsWith("/"))
            return;
        int alpha = 0;
        int caps = 0;
        int spaces = 0;
        int dots = 0;
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            if (c == '.')
                dots++;
            if (c == ' ')
                spaces++;
            if (Character.isAlphabetic(c)) {
                alpha++;
                if (Character.isUpperCase(c))
                    caps++;
            }
        }
        // Keeps only text that has a letter, is not all capitals (e.g. "OK"), is not a dotted name
        // without spaces (e.g. "java.util"), and starts with a capital.
        if (alpha == 0)
            return;
        if (alpha == caps)
            return;
        if (dots > 0 && spaces == 0)
            return;
        if (!Character.isUpperCase(s.charAt(0)))
            return;
        // For the line label = "Save file"; this prints path§n§8§18§Save file, where 8 and 18 are
        // the quote offsets.
        System.out.println(file.getAbsolutePath() + "§" + n + "§" + j + "§" + i + "§" + s);
    }

    /**
     * Line numbers start at 1; the one-element array lets the lambda keep a counter, since
     * captured locals must be effectively final.
     */
    public void scanForStrings(String s) {
        forEachFile(s, ".java", (file) -> {
            String text = readFile(file);
            int[] lineNumber = new int[1];
            forEachLineDo(text, (String string) -> {
                int currentLineNumber = ++lineNumber[0];
                scanForStrings(file, currentLineNumber, string);
            });
        });
    }

    /**
     * The arguments come from one report line: path, 1-based line number, and the opening and
     * closing quote offsets; the last argument is not read. The first call for a path loads and
     * caches its lines.
     */
    public void fixFile(String s, int n, int i, int j, String string) {
        if (!files.containsKey(s)) {
            LinkedList<String> lines = new LinkedList<String>();
            lines.add("");
            BufferedReader reader;
            try {
                reader = new BufferedReader(new FileReader(s));
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
                reader.close();
                files.put(s, lines.toArray(new String[0]));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The literal text is turned into a key: "Save file..." becomes SAVE_FILE after
        // uppercasing, mapping spaces to underscores and stripping non-letters at both ends. The
        // text must contain a letter; the alpha check in scanForStrings ensures this for its own
        // output.
        String line = files.get(s)[n];
        String string2 = line.substring(i + 1, j);
        string2 = string2.toUpperCase();
        string2 = string2.replace(' ', '_');
        while (!Character.isAlphabetic(string2.charAt(0)))
            string2 = string2.substring(1);
        while (!Character.isAlphabetic(string2.charAt(string2.length() - 1)))
            string2 = string2.substring(0, string2.length() - 1);
        StringBuilder sb = new StringBuilder();
        // Any character that is not valid in a Java identifier becomes '_', so DON'T_SAVE becomes
        // DON_T_SAVE.
        for (int k = 0; k < string2.length(); k++) {
            char c = string2.charAt(k);
            if (Character.isJavaIdentifierPart(c))
                sb.append(c);
            else
                sb.append('_');
        }
        string2 = sb.toString();
        int suffix = 1;
        String ostring2 = string2;
        // If SAVE is in guard, the loop tries SAVE_1, then SAVE_2, and so on until a name is free.
        while (guard.containsKey(string2)) {
            string2 = ostring2 + "_" + suffix;
            suffix++;
        }
        String variablename = "TALLAVAN_" + string2;
        String repl = "I18N(\"" + variablename + "\")";
        // Replaces the literal including both quotes: with i=8 and j=18, the line becomes label =
        // I18N("TALLAVAN_SAVE_FILE");
        String modified = line.substring(0, i) + repl + line.substring(j + 1);
        // Prints the old line, the new line, the key and a blank line so the output can be
        // reviewed.
        System.out.println(line);
        System.out.println(modified);
        System.out.println(variablename);
        System.out.println();
        // The change goes only into the cache; nothing is written until fixFiles has read the
        // whole report.
        files.get(s)[n] = modified;
    }

    /**
     * Each report line must have the five §-separated fields that scanForStrings produces; the
     * text field cannot hold § because such lines are never reported.
     */
    public void fixFiles(String path) {
        BufferedReader reader = null;
        String line;
        try {
            reader = new BufferedReader(new FileReader(path));
            int lineNumber = 0;
            while ((line = reader.readLine()) != null) {
                ++lineNumber;
                String arr[] = line.split("§");
                fixFile(arr[0], Integer.parseInt(arr[1]), Integer.parseInt(arr[2]), Integer.parseInt(arr[3]), arr[4]);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Overwrites every cached file, starting at index 1 to skip the placeholder; newLine ends
        // each line with the platform line separator.
        try {
            for (String name : files.keySet()) {
                BufferedWriter writer = new BufferedWriter(new FileWriter(new File(name)));
                String[] lines = files.get(name);
                for (int i = 1; i < lines.length; i++) {
                    writer.append(lines[i]);
                    writer.newLine();
                }
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recurses into directories, joining names with '/', and hands any non-directory path ending
     * in ext to functional. list() returns null when a directory cannot be read, and that
     * directory is skipped.
     */
    public void forEachFile(String rootpath, String ext, ForEachDo functional) {
        File rootdir = new File(rootpath);
        if (rootdir.isDirectory()) {
            String[] files = rootdir.list();
            if (files != null) {
                for (String subdir : files)
                    forEachFile(rootpath + "/" + subdir, ext, functional);
            }
        } else {
            if (!rootpath.endsWith(ext))
                return;
            functional.forEachDo(rootdir);
        }
    }

    /**
     * Decodes the bytes as UTF-8; on any failure it prints the stack trace and returns null.
     */
    public String readFile(String path) {
        try {
            byte[] encoded = Files.readAllBytes(Paths.get(path));
            return new String(encoded, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
    public String readFile(File file ) {
        return readFile(file.getAbsolutePath());
    }


    /**
     * Splits on \n only, so \r from CRLF files stays at the ends of lines; String.split drops
     * trailing empty lines.
     */
    public void forEachLineDo(String s, ForEachLineDo functional) {
        String lines[] = s.split("\n");
        for (String line : lines)
            functional.forEachLineDo(line);
    }

    /**
     * Duplicate keys go to stderr as they are found. Each key used in the sources is then either
     * reported as undefined or removed from the set, so the keys left at the end are reported as
     * unused.
     */
    public void checkI18N(String definitions, String sources) {
        String definitions_text = readFile(definitions);
        Set<String> used = new HashSet<String>();

        forEachLineDo(definitions_text, (defintion) -> {
            // A key is the text before the first '=', with trailing whitespace trimmed; lines
            // without '=' are ignored.
            int i = defintion.indexOf("=");
            if (i >= 0) {
                String name = defintion.substring(0, i);

                while (Character.isWhitespace(name.charAt(name.length() - 1))) {
                    name = name.substring(0, name.length() - 1);
                }
                if (used.contains(name)) {
                    System.err.println("Duplicate I18N key " + name);
                } else {
                    used.add(name);
                }
            }
        });
        forEachFile(sources, ".java", (java_file) -> {
            String text = readFile(java_file);
            forEachLineDo(text, (java_line) -> {
                // Only the first I18N(" on each line is read; 6 is the length of I18N(" so the key
                // runs from there to the next quote.
                int pos = java_line.indexOf("I18N(\"");
                if (pos >= 0) {
                    String key = java_line.substring(pos + 6, java_line.indexOf("\"", pos + 6));
                    // A key counts as defined if it appears as a substring anywhere in the
                    // properties text; the key set is not used for this test.
                    if (!definitions_text.contains(key)) {
                        System.err.println("File " + java_file + " contains undefined I18N key " + key);
                    }
                    used.remove(key);
                }
            });
        });
        used.forEach((key) -> {
            System.err.println("Unused I18N key " + key);
        });

    }
    /**
     * Prints each source line that contains .getArg.
     */
    public void scanForGetArgs(String path_to_source) {
        forEachFile(path_to_source, ".java", (java_file) -> {
            String text = readFile(java_file);
            int lines[] = new int[1];
            forEachLineDo(text, (line) -> {
                if (line.contains(".getArg")) {
                    System.out.println(line);
                }
            });
        });
    }

    /**
     * Runs the key check and then the .getArg listing on fixed project paths.
     */
    public void run() {
        checkI18N("/Users/jdoe/tallaVanProject/src/tallaVan/strings.properties", "/Users/jdoe/tallaVanProject/src");
        scanForGetArgs("/Users/jdoe/tallaVanProject/src");
    }

    public static void main(String args[]) {
        new I18n().run();
    }
}
