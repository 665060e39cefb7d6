// Stand-in for daimajia SwipeLayout (com.daimajia.swipelayout:library), whose AAR is built on the old support
// library and cannot be linked here: keeps which rows are open and, in single mode, closes the others.
package com.daimajia.swipe.implments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tracks which adapter positions are open and which swipe layouts have been bound. bind attaches
 * one State listener per layout, kept as a tag under the layout's resource id, then opens or
 * closes the layout from openPositions. In Single mode, opening a row clears the other positions,
 * and starting a swipe closes every other shown layout.
 */
public class SwipeItemRecyclerMangerImpl {
    private final RecyclerView.Adapter<?> adapter;
    private final Set<Integer> openPositions = new HashSet<>();
    private final Set<SwipeLayout> shownLayouts = new HashSet<>();
    private Attributes.Mode mode = Attributes.Mode.Single;

    public SwipeItemRecyclerMangerImpl(RecyclerView.Adapter<?> adapter) {
        if (!(adapter instanceof SwipeAdapterInterface)) {
            throw new IllegalArgumentException("adapter should implement the SwipeAdapterInterface");
        }
        this.adapter = adapter;
    }

    /** Binds the row's swipe layout: restores its open state and follows its opening and closing. */
    public void bind(View view, final int position) {
        int resId = ((SwipeAdapterInterface) adapter).getSwipeLayoutResourceId(position);
        SwipeLayout layout = view.findViewById(resId);
        if (layout == null) {
            throw new IllegalStateException("can not find SwipeLayout in target view");
        }
        Object tag = layout.getTag(resId);
        State state;
        if (tag instanceof State) {
            state = (State) tag;
            state.position = position;
        } else {
            state = new State(position);
            layout.addSwipeListener(state);
            layout.setTag(resId, state);
            shownLayouts.add(layout);
        }
        if (openPositions.contains(position)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
    }

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
        openPositions.clear();
        shownLayouts.clear();
    }

    public Attributes.Mode getMode() {
        return mode;
    }

    public void openItem(int position) {
        if (mode == Attributes.Mode.Single) {
            openPositions.clear();
        }
        openPositions.add(position);
        adapter.notifyDataSetChanged();
    }

    public void closeItem(int position) {
        openPositions.remove(position);
        adapter.notifyDataSetChanged();
    }

    public void closeAllExcept(SwipeLayout layout) {
        for (SwipeLayout s : shownLayouts) {
            if (s != layout) {
                s.close();
            }
        }
    }

    public void closeAllItems() {
        openPositions.clear();
        for (SwipeLayout s : shownLayouts) {
            s.close();
        }
    }

    public List<Integer> getOpenItems() {
        return new ArrayList<>(openPositions);
    }

    public List<SwipeLayout> getOpenLayouts() {
        return new ArrayList<>(shownLayouts);
    }

    public void removeShownLayouts(SwipeLayout layout) {
        shownLayouts.remove(layout);
    }

    public boolean isOpen(int position) {
        return openPositions.contains(position);
    }

    private class State implements SwipeLayout.SwipeListener {
        int position;

        State(int position) {
            this.position = position;
        }

        @Override
        public void onStartOpen(SwipeLayout layout) {
            if (mode == Attributes.Mode.Single) {
                closeAllExcept(layout);
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            if (mode == Attributes.Mode.Single) {
                openPositions.clear();
            }
            openPositions.add(position);
        }

        @Override
        public void onStartClose(SwipeLayout layout) {
        }

        @Override
        public void onClose(SwipeLayout layout) {
            openPositions.remove(position);
        }

        @Override
        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
        }

        @Override
        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
        }
    }
}
