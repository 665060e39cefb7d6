// Stand-in for daimajia SwipeLayout (com.daimajia.swipelayout:library), whose AAR is built on the old support
// library and cannot be linked here: what the adapters give the item manager.
package com.daimajia.swipe.interfaces;

public interface SwipeAdapterInterface {
    int getSwipeLayoutResourceId(int position);

    void notifyDatasetChanged();
}
