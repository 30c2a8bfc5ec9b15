/*
 * Callback for swipe flips, with one method for each direction.
 */
package com.privirix.margaritareminder.Core.UI;

public interface IFlipOn {
    public void flipOnRight();
    public void flipOnLeft();
}
