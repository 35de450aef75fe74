/*
 * Stand-in for the Fabric loader's launch: the java agent (-javaagent:stubs.jar) that sets up
 * mixin weaving before the game's first class loads.
 */
package standin;

import java.lang.instrument.Instrumentation;

public final class Agent {
    public static void premain(String args, Instrumentation inst) throws ReflectiveOperationException {
        Loader.weave(inst);
    }
}
