package flowsupport;

/**
 * Marker values of the bundled flow code.
 */
public final class Sentinels {
   /** Stands for "no value yet"; it equals nothing else. */
   public static final Object NO_VALUE = new Object();

   private Sentinels() {
   }
}
