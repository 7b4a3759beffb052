/*
 * Empty interface; AdManager stores an instance of it and casts it to Activity whenever it logs.
 */
package net.lannetec.solitaire.ads;

public interface AdListener {

}
