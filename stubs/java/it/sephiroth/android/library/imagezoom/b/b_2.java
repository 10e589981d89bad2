// Stand-in for the interface that a_2.java (first commit) implements; it declares nothing, as
// nothing calls any member through it.
package it.sephiroth.android.library.imagezoom.b;

public interface b_2 {
}
