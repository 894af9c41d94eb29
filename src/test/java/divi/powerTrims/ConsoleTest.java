package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.console.Console;

/** Base of the tests: the built plug-in loaded by the console host as a server would load it. */
public abstract class ConsoleTest {
    /**
     * Each test gets a fresh data directory, so config edits never carry over between tests.
     */
    @TempDir
    protected Path data;
    protected Console console;

    /** Whether the WorldGuard stand-in is loaded before the plug-in. */
    protected boolean worldGuard() {
        return false;
    }

    @BeforeEach
    void startServer() throws Exception {
        // The plug-in is loaded from target/classes, so the tests need compiled classes first.
        console = Console.start(Path.of("target/classes"), data, worldGuard());
    }

    @AfterEach
    void stopServer() {
        console.stop();
    }

    /** Runs console lines in order and returns everything they printed. */
    protected String run(String... lines) {
        StringBuilder out = new StringBuilder();
        // Every line's output ends with a newline, so the output of consecutive lines can be
        // matched as one string.
        for (String line : lines) out.append(console.exec(line)).append('\n');
        return out.toString();
    }

    /** Applies text replacements (regex, first match) to the data dir's config.yml and reloads; returns what the reload printed. */
    protected String editConfig(String... regexAndReplacement) throws Exception {
        Path file = data.resolve("config.yml");
        String text = Files.readString(file);
        // Arguments come in pattern and replacement pairs; an odd count throws on the missing
        // replacement.
        for (int i = 0; i < regexAndReplacement.length; i += 2) {
            String edited = text.replaceFirst(regexAndReplacement[i], regexAndReplacement[i + 1]);
            // A pattern that matches nothing fails the test, instead of leaving the config
            // unchanged.
            assertFalse(edited.equals(text), regexAndReplacement[i]);
            text = edited;
        }
        Files.writeString(file, text);
        return run("cmd console pt reload");
    }
}
