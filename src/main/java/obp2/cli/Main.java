/*
 * Checks a labelled transition model, read from a text file, and reports the result. With a
 * property automaton and no -d, it looks for accepting cycles in the product of model and
 * property; otherwise it looks for deadlocks in the model alone. The verification status goes to
 * standard error, and on a violation a witness goes to standard output as text or bytes. run
 * returns the exit code instead of ending the process, so it can be called directly.
 */
package obp2.cli;

import java.io.IOException;

import obp2.core.execution.Execution;
import obp2.language.buchikripke.runtime.KripkeBuchiLanguageModule;
import obp2.language.lts.runtime.LTSLanguageModule;
import obp2.runtime.core.ILanguageModule;

public class Main {
    public static void main(String[] args) throws Exception {
        System.exit(run(args));
    }

    /**
     * Returns 2 for a usage or read error and 0 otherwise, whether the check is satisfied or
     * violated.
     */
    static int run(String[] args) throws Exception {
        String property = null;
        String type = "states";
        String model = null;
        boolean checkForDeadlocks = false;
        boolean onlyKripke = false;
        boolean binary = false;

        // Options may come in any order. Any argument that is not a recognised option becomes the
        // model, so the last such argument wins, and a trailing -p or -t with no value after it is
        // itself taken as the model.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-d")) {
                checkForDeadlocks = true;
            }
            else if (args[i].equals("-k")) {
                onlyKripke = true;
            }
            else if (args[i].equals("-b")) {
                binary = true;
            }
            else if (args[i].equals("-p") && i + 1 < args.length) {
                property = args[++i];
            }
            else if (args[i].equals("-t") && i + 1 < args.length) {
                type = args[++i];
            }
            else {
                model = args[i];
            }
        }

        // An unknown -t value leaves the extractor null, which is reported below as a usage error.
        CounterExampleExtractor extractor = type.equals("states") ? new CounterExampleOnlyStates(property, checkForDeadlocks, onlyKripke)
                : type.equals("actions") ? new CounterExampleOnlyActions(property, checkForDeadlocks, onlyKripke)
                : type.equals("both") ? new CounterExampleStatesAndActions(property, checkForDeadlocks, onlyKripke)
                : null;
        if (model == null || extractor == null) {
            System.err.println("usage: obp2.cli.Main [-d] [-p property.lts] [-k] [-t states|actions|both] [-b] model.lts");
            return 2;
        }

        Execution execution;
        try {
            ILanguageModule kripke = new LTSLanguageModule(model);
            // -d takes precedence: with it the property file is never opened, and only the model
            // is checked for deadlocks.
            if (property != null && !checkForDeadlocks) {
                KripkeBuchiLanguageModule product = new KripkeBuchiLanguageModule(kripke, new LTSLanguageModule(property));
                execution = new Execution(product).checkAcceptingCycles(product::isAccepting);
            }
            else {
                execution = new Execution(kripke.getTransitionRelation()).checkDeadlocks();
            }
        }
        catch (IOException ioe) {
            System.err.println("cannot read " + ioe.getMessage());
            return 2;
        }

        // Keeping the status on standard error leaves standard output for the witness alone, which
        // matters for the binary form.
        System.err.println("verification status: " + execution.verificationStatus());
        if (execution.verificationStatus() == Execution.VerificationStatus.VIOLATED) {
            extractor.buildCounterExample(execution);
            if (binary) {
                extractor.toBinaryCounterExample(System.out);
            }
            else {
                extractor.toStringCounterExample(System.out);
            }
        }
        return 0;
    }
}
