/*
 * Mutable int value with a done flag that starts false.
 */
package app.bubble;

public class IndexedFlag{

    public       int     value;
    public       boolean done = false;

    public IndexedFlag(final int value){
        this.value = value;
    }
}
