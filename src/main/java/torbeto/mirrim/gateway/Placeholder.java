/*
 * Concrete class with only a no-argument constructor and no state.
 */
package torbeto.mirrim.gateway;

public class Placeholder {

    public Placeholder() {
        super();
    }

}
