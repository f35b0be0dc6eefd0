/*
 * Runs the command-line entry point on example model and property files and captures its standard
 * output and error. The tests check the witness printed in each trace format, the binary layout,
 * the verification status and usage errors. Some tests write small property automata to temporary
 * files to probe acceptance and guards.
 */
package obp2.cli;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import obp2.core.execution.Execution;
import obp2.language.lts.runtime.LTSLanguageModule;

public class MainTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    int exitCode;

    /**
     * Swaps in capturing streams and restores the originals in finally, so a failing run does not
     * leave System.out redirected for later tests. out and err start empty in each test because
     * JUnit creates a fresh instance per test.
     */
    String run(String... args) throws Exception {
        PrintStream stdout = System.out;
        PrintStream stderr = System.err;
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
        try {
            exitCode = Main.run(args);
        }
        finally {
            System.setOut(stdout);
            System.setErr(stderr);
        }
        return out.toString();
    }

    /**
     * The folder rule deletes the temporary file after the test.
     */
    String property(String text) throws Exception {
        File file = folder.newFile();
        Files.writeString(file.toPath(), text);
        return file.getPath();
    }

    @Test
    public void deadlockWitnessAsStates() throws Exception {
        // The search reaches error, which has no outgoing transition, after idle and busy.
        assertEquals("The [STATE-based] witness trace is: \nidle\nbusy\nerror\n\n", this.run("-d", "examples/model.lts"));
        assertTrue(err.toString().contains("verification status: VIOLATED"));
    }

    @Test
    public void propertyWitnessAsActionsEndsInAStutteringCycle() throws Exception {
        // The last line is the one-step cycle appended to the prefix: the model is stuck in error
        // and stutters while the property loops under guard true.
        assertEquals("The [ACTION-based] witness trace is: \nKripkeBuchi[start, true]\nKripkeBuchi[fail, true]\n"
                + "KripkeBuchi[Stuttering, error]\nKripkeBuchi[Stuttering, true]\n\n",
                this.run("-p", "examples/never-error.lts", "-t", "actions", "examples/model.lts"));
    }

    @Test
    public void deadlockWitnessAsStatesAndActions() throws Exception {
        assertEquals("The [STATE_ACTION-based] witness trace is: \nidle\nstart\nbusy\nfail\nerror\n\n",
                this.run("-d", "-t", "both", "examples/model.lts"));
    }

    @Test
    public void onlyTheModelsPartOfAPropertyWitness() throws Exception {
        // With -k only the model half of each product step is printed, so each of the two
        // stuttering steps appears as Stuttering followed by error.
        assertEquals("The [STATE_ACTION-based] witness trace is: \nidle\nstart\nbusy\nfail\nerror\nStuttering\nerror\nStuttering\nerror\n\n",
                this.run("-p", "examples/never-error.lts", "-t", "both", "-k", "examples/model.lts"));
    }

    @Test
    public void binaryWitnessIsACountThenLengthPrefixedBuffers() throws Exception {
        this.run("-d", "-b", "examples/model.lts");
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
        // The witness is written as a count of three states, then each state as a length-prefixed
        // buffer; only the first two are read back.
        assertEquals(3, stream.readInt());
        assertArrayEquals("idle".getBytes(), stream.readNBytes(stream.readInt()));
        assertArrayEquals("busy".getBytes(), stream.readNBytes(stream.readInt()));
    }

    @Test
    public void modelActionsInBinaryAreCountedWithoutStuttering() throws Exception {
        this.run("-p", "examples/never-error.lts", "-t", "actions", "-k", "-b", "examples/model.lts");
        // The product witness has four steps, two of them stuttering; only the two model actions
        // are counted.
        assertEquals(2, new DataInputStream(new ByteArrayInputStream(out.toByteArray())).readInt());
    }

    @Test
    public void noWitnessPrintsNothing() throws Exception {
        // buildCounterExample returns the extractor, which lets the calls chain; an execution with
        // no witness steps prints nothing.
        new CounterExampleOnlyStates(null, true, false).buildCounterExample(
                new Execution(new LTSLanguageModule("examples/error-only-after-busy.lts")).checkDeadlocks()).toStringCounterExample(new PrintStream(out));
        assertEquals("", out.toString());
    }

    @Test
    public void satisfiedPropertyHasNoWitness() throws Exception {
        // A satisfied check never reaches the extractor, so standard output stays empty.
        assertEquals("", this.run("-p", "examples/error-only-after-busy.lts", "examples/model.lts"));
        assertTrue(err.toString().contains("verification status: SATISFIED"));
    }

    @Test
    public void wrongWitnessTypeIsAUsageMistake() throws Exception {
        this.run("-t", "wrong", "examples/model.lts");
        assertEquals(2, exitCode);
        assertTrue(err.toString().startsWith("usage: "));
    }

    @Test
    public void acceptingStateOnNoCycleIsNoViolation() throws Exception {
        // accept has no outgoing transition, so no cycle passes through it, and the check is
        // satisfied even though busy leads there.
        this.run("-p", this.property("init true init\ninit busy accept\n"), "examples/model.lts");
        assertTrue(err.toString().contains("verification status: SATISFIED"));
    }

    @Test
    public void negatedGuardHoldsOnOtherStates() throws Exception {
        // On idle the guard !idle fails, but once the model leaves idle the property can enter
        // accept. Its true self-loop then keeps it accepting on any later model cycle, including a
        // stutter in a deadlock.
        this.run("-p", this.property("init true init\ninit !idle accept\naccept true accept\n"), "examples/model.lts");
        assertTrue(err.toString().contains("verification status: VIOLATED"));
    }
}
