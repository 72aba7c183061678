/*
 * Stand-in for the MultiME runtime, which is outside code that no registry serves. It holds only
 * the member that unnamed.Url calls, and records each class name it is told of, in order.
 */
package multime;

import java.util.Vector;

public final class MultiME {

    public static final Vector loaded = new Vector();

    public static void classLoaded(String name) {
        loaded.addElement(name);
    }
}
